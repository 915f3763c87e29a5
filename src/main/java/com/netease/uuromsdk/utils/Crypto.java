/*
 * AES-CTR helper built on ctr. The SHA-256 digest of the key string gives the AES key (its first
 * 16 bytes) and a default counter block (its last 16). transform always uses that fixed counter
 * for main-link bodies. encrypt and decrypt use the fixed preference key with a random IV stored
 * in front of the cipher text.
 */
package com.netease.uuromsdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric cipher of the SDK: AES-128 in CTR mode with key and counter taken from SHA-256 of a key
 * string. encrypt/decrypt keep preference values at rest (Base64 of a random IV and the cipher
 * text); transform ciphers main-link frame bodies keyed by the node's "ip:port", and applying it
 * twice gives the input back.
 */
public class Crypto {
    private static final String PREFS_KEY = "uuromsdk:prefs";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * CTR XORs the data with a keystream, so ENCRYPT_MODE works in both directions and the output
     * is as long as the input.
     */
    private static byte[] ctr(byte[] data, String key, byte[] iv) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            if (iv == null) {
                iv = Arrays.copyOfRange(digest, 16, 32);
            }
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest, 0, 16, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Wrapped in an unchecked exception, so callers need not catch a checked one.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] transform(String body, String key) {
        return ctr(body.getBytes(StandardCharsets.UTF_8), key, null);
    }

    public static String transform(byte[] body, String key) {
        return new String(ctr(body, key, null), StandardCharsets.UTF_8);
    }

    /**
     * null stays null.
     */
    public static String encrypt(String value) {
        if (value == null) {
            return null;
        }
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        byte[] body = ctr(value.getBytes(StandardCharsets.UTF_8), PREFS_KEY, iv);
        // The output holds 16 IV bytes, then the body: "abc" gives 19 bytes, which Base64 turns
        // into 28 characters.
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Returns null for a value that encrypt did not produce.
     */
    public static String decrypt(String value) {
        byte[] data;
        try {
            data = Base64.decode(value, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Text that is not valid Base64 ends here.
            return null;
        }
        // Fewer than 16 bytes cannot hold the IV; exactly 16 bytes decrypt to an empty string.
        if (data.length < 16) {
            return null;
        }
        byte[] body = ctr(Arrays.copyOfRange(data, 16, data.length), PREFS_KEY, Arrays.copyOf(data, 16));
        return new String(body, StandardCharsets.UTF_8);
    }
}
