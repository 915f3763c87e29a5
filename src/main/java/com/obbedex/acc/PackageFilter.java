/*
 * Narrows the installed package list to apps that are neither system apps nor updates of system
 * apps.
 */
package com.obbedex.acc;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PackageFilter {

    /**
     * A null or empty list from the package manager is returned as is, so callers must handle
     * null.
     */
    public static List<PackageInfo> getUserPackages(PackageManager packageManager) {
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        if (packageInfos == null || packageInfos.isEmpty()) {
            return packageInfos;
        }

        return filterUserPackages(packageInfos);
    }

    public static List<PackageInfo> filterUserPackages(List<PackageInfo> packageInfos) {
        Iterator<PackageInfo> packageInfoIterator = packageInfos.iterator();
        int count = packageInfos.size();
        // The input list is left unchanged; kept entries go into a new list presized to the input
        // length.
        List<PackageInfo> userPackageInfos = new ArrayList<>(count);

        PackageInfo info;
        while (packageInfoIterator.hasNext()) {
            info = packageInfoIterator.next();
            if (!isSystemPackage(info)) {
                userPackageInfos.add(info);
            }
        }

        return userPackageInfos;
    }

    /**
     * Expects applicationInfo to be set; either system flag alone is enough to count the package
     * as a system one.
     */
    public static boolean isSystemPackage(PackageInfo pkgInfo) {
        return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ||
               ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }
}
