/*
 * Static checks of Build.VERSION.SDK_INT and Build.MANUFACTURER that callers test before using
 * newer platform APIs or device-specific paths. Several methods test the same level:
 * supportsAllowFamily, isNetworkRequestSupported, isVpnQuerySupported, isLollipopOrAbove and
 * supportsStatusBarColor all return true from API 21.
 */
package com.netease.ps.framework.utils;

import android.os.Build;

/**
 * What the running Android version and device support.
 */
public class DeviceUtils {
    /**
     * True from API 22.
     */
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

    /**
     * Compares ignoring case, so any capitalisation of the manufacturer string matches; a null
     * MANUFACTURER gives false.
     */
    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** ConnectivityManager.TYPE_VPN needs API 21. */
    public static boolean isVpnQuerySupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * True from API 16; isJellyBeanMr2OrAbove needs API 18.
     */
    public static boolean isJellyBeanOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isJellyBeanMr2OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Window.setStatusBarColor needs API 21. */
    public static boolean supportsStatusBarColor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Before API 17 every public method of a JavaScript interface object is reachable from a page. */
    public static boolean isJsInterfaceRemovalNeeded() {
        // Reversed test: true only below API 17, unlike every other check here.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
