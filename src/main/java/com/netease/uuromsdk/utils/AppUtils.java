/*
 * Looks up this app's own PackageInfo with the given flags, using the context held by AppContext.
 * If the package is not found, it prints the trace and returns null.
 */
package com.netease.uuromsdk.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {
    static public PackageInfo getPackageInfo(int flags) {
        try {
            PackageManager pm = AppContext.getContext().getPackageManager();
            String packageName = AppContext.getContext().getPackageName();
            return pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
