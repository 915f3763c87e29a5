package com.netease.ps.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 helpers returning lowercase hex. Every variant returns null when the platform offers no MD5
 * digest.
 */
public class MD5Utils {
    /**
     * Compares two MD5 digests.
     *
     * @param digest the expected digest
     * @param file the calculated file
     * @return true if the passed in MD5 digest matches the calculated digest
     */
    public static boolean checkMD5(final String digest, final File file) throws IOException {
        // An empty or null digest, or a null file, gives false without reading the file.
        if (!ValidationUtils.allStringsNotEmpty(digest) || file == null) {
            Logger.log("MD5 string empty or updateFile null");
            return false;
        }
        final String calculatedDigest = md5(file);
        if (calculatedDigest == null) {
            Logger.log("calculatedDigest null");
            return false;
        }
        Logger.log("Calculated digest: " + calculatedDigest);
        Logger.log("Provided digest: " + digest);
        // Case-insensitive, so uppercase expected digests match too.
        return calculatedDigest.equalsIgnoreCase(digest);
    }

    /**
     * convert a byte array array to a string.
     *
     * @param raw raw byte[] to be converted
     * @return hex string which represent the byte[] injected
     */
    private static String convertByteDigestToString(final byte[] raw) {
        if (raw == null) {
            return null;
        }
        final StringBuilder hexString = new StringBuilder();
        for (byte aRaw : raw) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so each
            // byte gives exactly two: 0x0A becomes "10a", then "0a".
            hexString.append(Integer.toString((aRaw & 0xFF) + 0x100, 16).substring(1));
        }
        return hexString.toString();
    }

    /**
     * get MD5 MessageDigest,which can be used to digest byte[]
     *
     * @return MD5 MessageDigest
     */
    private static MessageDigest getMD5MessageDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Logger.log("Exception while getting digest: " + e.toString());
            return null;
        }
    }

    /**
     * get MD5 digest for the given updateFile.
     *
     * @param file the updateFile to be digested
     * @return hex string for the updateFile MD5
     */
    public static String md5(final File file) throws IOException {
        final MessageDigest messageDigest = getMD5MessageDigest();
        if (messageDigest == null) {
            return null;
        }

        final FileInputStream fis = new FileInputStream(file);
        byte[] buffer;
        try {
            // Tries a 10 MiB buffer first; on OutOfMemoryError it requests a GC and falls back to
            // 10 KiB.
            buffer = new byte[1024 * 1024 * 10];
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            buffer = new byte[1024 * 10];
        }
        try {
            int length;
            while ((length = fis.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, length);
            }
            // Convert the byte to hex format
            return String.format("%32s", new BigInteger(1, messageDigest.digest()).toString(16)).replace(' ', '0');
        } finally {
            fis.close();
        }
    }

    /**
     * returns the MD5 digest (32 characters) for the given cleartext.
     *
     * @param clearText clearText to be digested
     * @return the MD5 digest for the given cleartext.
     */
    public static String md5(final String clearText) {
        final MessageDigest messageDigest = getMD5MessageDigest();
        if (messageDigest == null) {
            return null;
        }
        // Convert the byte to hex format
        final byte[] clearTextBytes = clearText.getBytes();
        messageDigest.update(clearTextBytes, 0, clearTextBytes.length);
        String digest = new BigInteger(1, messageDigest.digest()).toString(16);
        // Same zero padding to 32 characters as the file variant.
        while (digest.length() < 32) {
            digest = "0" + digest;
        }
        return digest;
    }

    /**
     * Hex of md5Bytes, two digits per byte; null when MD5 is unavailable.
     */
    public static String md5(final byte[] raw) {
        return convertByteDigestToString(md5Bytes(raw));
    }

    public static byte[] md5Bytes(final byte[] clearTextBytes) {
        final MessageDigest messageDigest = getMD5MessageDigest();
        if (messageDigest == null) {
            return null;
        }
        messageDigest.reset();
        messageDigest.update(clearTextBytes);
        return messageDigest.digest();
    }
}
