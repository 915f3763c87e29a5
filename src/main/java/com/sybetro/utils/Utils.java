/*
 * Gathers static helpers that reach the Application context through reflection on ActivityThread,
 * look up PackageInfo, and produce MD5 hex digests. The package lookups return null when the
 * package manager reports NameNotFoundException. A failure to obtain the context is rethrown as
 * IllegalStateException, which every lookup here inherits.
 */
package com.sybetro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.ps.framework.utils.MD5Utils;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@Keep
public class Utils {
    @SuppressLint("PrivateApi")
    @Keep
    public static Context getContext() {
        try {
            // currentApplication is static, so the later invoke passes null as the receiver.
            @SuppressLint("PrivateApi") final Class<?> atClazz = Class.forName("android.app.ActivityThread");
            final Method mtCurApp = atClazz.getMethod("currentApplication");
            return (Context) mtCurApp.invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("Get context from activity thread failed", e);
        }
    }

    /**
     * Looks up this app's own package with the given flags, and returns null if the lookup reports
     * NameNotFoundException.
     */
    @Keep
    private static PackageInfo getPackageInfo(int flags) {

        PackageInfo pinfo = null;
        try {
            Context ctx = getContext();
            String packageName = ctx.getPackageName();
            PackageManager pm = ctx.getPackageManager();
            pinfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pinfo;
    }

    @Nullable
    public static PackageInfo getPackageInfo(String packageName, int flags) {
        PackageManager pm = getContext().getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return info;
    }

    @SuppressLint("PackageManagerGetSignatures")
    @Nullable
    public static String getSignatureMD5(String packageName) {
        Context context = getContext();
        try {
            // Only the first signing certificate is hashed, and MD5Utils.md5 formats the digest.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                return MD5Utils.md5(packageInfo.signatures[0].toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public static PackageInfo getVendingPackageInfo() {
        // Returns null when the com.android.vending package is not installed.
        return getPackageInfo("com.android.vending", 0);
    }

    @Nullable
    static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create zero-padded hex string
            BigInteger bi = new BigInteger(1, messageDigest);
            String outText = bi.toString(16);
            return String.format("%32s", outText).replace(' ', '0');

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Keep
    @Nullable
    static String md5(byte[] data) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e("Divider2", "Exception while getting digest: " + e.getMessage());
            return null;
        }
        digest.update(data);
        final byte[] md5sum = digest.digest();
        final BigInteger bigInt = new BigInteger(1, md5sum);
        // Produces the same hex as the String overload, except in uppercase, and a missing
        // algorithm is logged rather than printed.
        return String.format("%32s", bigInt.toString(16)).replace(' ', '0').toUpperCase();
    }
}
