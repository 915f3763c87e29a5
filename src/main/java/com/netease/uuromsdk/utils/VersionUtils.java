/*
 * True when the device's API level is 29 (Android 10, Q) or higher.
 */
package com.netease.uuromsdk.utils;

public class VersionUtils {
    public static boolean isAndroid10OrLater()
    {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q;
    }
}
