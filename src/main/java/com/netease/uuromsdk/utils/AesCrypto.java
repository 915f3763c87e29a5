/*
 * AES helpers. Every method derives a 16-byte key from a string through getAesKey, then runs AES
 * in ECB mode with PKCS7 padding. decryptBase64 and decrypt both expect Base64 (NO_WRAP)
 * ciphertext, one as a String and one as bytes. encrypt produces Base64 bytes, so its output can
 * go straight back into decrypt with the same key string.
 */
package com.netease.uuromsdk.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本类用来提供AES加密、解密功能
 */
public class AesCrypto {
    /**
     * Keys shorter than 16 bytes are replaced by their 16-byte MD5 digest, and longer keys are cut
     * to their first 16 bytes. So two 20-byte keys that differ only in their last four bytes give
     * the same AES-128 key. The bytes come from the platform default charset.
     */
    private static SecretKeySpec getAesKey(String key) throws NoSuchAlgorithmException {
        byte[] seed = key.getBytes();
        if(seed.length<16) {
            MessageDigest alg = MessageDigest.getInstance("MD5");
            alg.update(seed);
            seed = alg.digest();
        }
        byte[] enCodeFormat = new byte[16];
        System.arraycopy(seed, 0, enCodeFormat, 0, enCodeFormat.length);
        return new SecretKeySpec(enCodeFormat, "AES");
    }

    /**
     * Same decryption as decrypt, but it starts from a Base64 String. A wrong key or damaged
     * ciphertext usually surfaces as BadPaddingException from doFinal.
     */
    public static byte[] decryptBase64(String source, String key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // key
        SecretKeySpec keySpec = getAesKey(key);
        // base64 decode
        byte[] sourceBuf = Base64.decode(source, Base64.NO_WRAP);


        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");// 创建密码器
        cipher.init(Cipher.DECRYPT_MODE, keySpec);// 初始化
        return cipher.doFinal(sourceBuf);
    }

    /**
     * 解密
     *
     * @param sourceBufBase64 Base64编码的密文
     * @param key 密钥
     * @return 明文
     */
    public static byte[] decrypt(byte[] sourceBufBase64, String key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = getAesKey(key);
        // base64 decode
        byte[] sourceBuf = Base64.decode(sourceBufBase64,Base64.NO_WRAP);


        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");// 创建密码器
        cipher.init(Cipher.DECRYPT_MODE, keySpec);// 初始化
        return cipher.doFinal(sourceBuf);
    }

    /**
     * 加密
     *
     * @param sourceBuf 明文
     * @param key 密钥
     * @return Base64编码的密文
     */
    public static byte[] encrypt(byte[] sourceBuf, String key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = getAesKey(key);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");// 创建密码器
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);// 初始化
        byte[] bytes = cipher.doFinal(sourceBuf);
        return Base64.encode(bytes, Base64.NO_WRAP);
    }
}
