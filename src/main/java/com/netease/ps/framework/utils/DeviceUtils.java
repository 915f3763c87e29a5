package com.netease.ps.framework.utils;

import android.os.Build;

/**
 * What the running Android version and device support.
 */
public class DeviceUtils {
    public static boolean isAtLeastLollipopMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /** VpnService.Builder.allowFamily needs API 21. */
    public static boolean supportsAllowFamily() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** ConnectivityManager.requestNetwork needs API 21. */
    public static boolean isNetworkRequestSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Network.bindSocket(FileDescriptor) needs API 23. */
    public static boolean isSocketBindingSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** ConnectivityManager.TYPE_VPN needs API 21. */
    public static boolean isVpnQuerySupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
