/*
 * Each check compares the running SDK_INT with a fixed API level: 16, 21 and 23. Each returns true
 * at that level or above.
 */
package com.ps.framework.utils;

import android.os.Build;

/**
 * Whether the running Android version is at least a given API level.
 */
public class VersionUtils {
    public static boolean v16AndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean v21AndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean v23AndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
