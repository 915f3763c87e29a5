/*
 * Lists installed non-system packages for each Android user and records which users hold each
 * package. getPackagesByAllUser combines the public PackageManager query with hidden per-user
 * methods, reached by reflection, for user ids 10 through 100. It drops packages flagged as system
 * or updated system apps, and passes a map from package name to user ids to
 * Utils.updateInstalledPkgMap. Reflection failures are printed and become null results instead of
 * exceptions.
 */
package com.obbedex.acc;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Package utils.
 */
public class PackageUtils {
    /**
     * BASE is the user id recorded for packages from getInstalledPackages. START and END bound the
     * inclusive range of extra user ids probed, 91 in all.
     */
    public static final int BASE_MULTI_USER_ID = 0;
    public static final int START_MULTI_USER_ID = 10;
    public static final int END_MULTI_USER_ID = 100;

    /**
     * Returns null for a null manager, a null or empty name, a negative user id, a missing package
     * or any reflection failure. User 0 uses the public getPackageInfo. Other users need
     * getPackageInfoAsUser, which is looked up on the manager's runtime class.
     */
    public static PackageInfo getPackageInfoByUser(PackageManager pm, String packageName, int userId) {
        if (pm == null || packageName == null || packageName.isEmpty() || (userId < 0))
            return null;
        try {
            if (userId == 0)
                return pm.getPackageInfo(packageName, 0);
            Method getPackageInfoMethod = pm.getClass().getMethod("getPackageInfoAsUser", String.class, int.class, int.class);
            Object obj = getPackageInfoMethod.invoke(pm, packageName, 0, userId);
            if (obj instanceof PackageInfo) {
                return (PackageInfo) obj;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps input order. Every element and its applicationInfo must be non-null, because
     * isSystemPackage reads the flags directly.
     */
    public static List<PackageInfo> filterUserPackages(List<PackageInfo> list) {
        Iterator<PackageInfo> iterator = list.iterator();
        int size = list.size();
        List<PackageInfo> resInstalledPackages = new ArrayList<>(size);
        while (iterator.hasNext()) {
            PackageInfo info =  iterator.next();
            if (!isSystemPackage(info))
                resInstalledPackages.add(info);
        }
        return resInstalledPackages;
    }

    @NonNull
    public static List<PackageInfo> getPackagesByAllUser(PackageManager pm) {
        final HashMap<String, ArrayList<Integer>> installedPkgMap = new HashMap<>();
        List<PackageInfo> packages = new ArrayList<>();
        List<String> names = new ArrayList<>();
        try {
            List<PackageInfo> list = PackageUtils.getUserPackages(pm);
            if (list != null) {
                String packageName;
                for (PackageInfo value : list) {
                    if (value == null)
                        continue;
                    packageName = value.packageName;
                    if ((packageName != null) && (!names.contains(packageName))) {
                        putNewInstalledPkg(installedPkgMap, packageName, BASE_MULTI_USER_ID);
                        packages.add(value);
                        names.add(packageName);
                    }
                }
            }
            for (int userId = START_MULTI_USER_ID; userId <= END_MULTI_USER_ID; ++userId) {
                List<PackageInfo> userPackageInfos = getPackagesByUser(pm, userId);
                if (userPackageInfos == null)
                    continue;
                for (PackageInfo value : userPackageInfos) {
                    if (value == null)
                        continue;
                    if (isSystemPackage(value))
                        continue;
                    String packageName = value.packageName;
                    // The user id is recorded before the duplicate check, so the map collects
                    // every user while the list keeps only the first PackageInfo seen. For
                    // example, a package held by users 0 and 10 gives one list entry and the map
                    // value [0, 10].
                    putNewInstalledPkg(installedPkgMap, packageName, userId);
                    if ((packageName != null)
                            &&
                            (!names.contains(packageName))) {
                        packages.add(value);
                        names.add(packageName);
                    }
                }
            }
            Utils.updateInstalledPkgMap(installedPkgMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packages;
    }


    /**
     * Returns null when pm is null or reflection fails. It returns an empty list when the hidden
     * call yields anything other than a List.
     */
    public static List<PackageInfo> getPackagesByUser(PackageManager pm, int userId) {
        if (pm == null)
            return null;
        try {
            Method getInstalledPackagesMethod = pm.getClass().getMethod("getInstalledPackagesAsUser", int.class, int.class);
            Object obj = getInstalledPackagesMethod.invoke(pm, PackageManager.GET_META_DATA, userId);
            List<PackageInfo> result = new ArrayList<>();
            if (obj instanceof List<?>) {
                for (Object value : ((List<?>) obj)) {
                    if (value instanceof PackageInfo) {
                        PackageInfo info = (PackageInfo) value;
                        if (isSystemPackage(info))
                            continue;
                        result.add(info);
                    }
                }
            }
            return result;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<PackageInfo> getUserPackages(PackageManager pm) {
        // A null or empty list is passed back unchanged, so callers must handle null.
        List<PackageInfo> list = pm.getInstalledPackages(0);
        if (list == null || list.isEmpty())
            return list;
        return filterUserPackages(list);
    }

    public static boolean isSystemPackage(PackageInfo pInfo) {
        int flag =  pInfo.applicationInfo.flags;
        // An updated system app counts as system as well, so a preinstalled package that was
        // updated is still excluded.
        return (flag & ApplicationInfo.FLAG_SYSTEM) != 0 || (flag & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /**
     * Appends userId to the package's list at most once, in call order. A null map or name does
     * nothing, and the list is stored only when an id is added.
     */
    public static void putNewInstalledPkg(HashMap<String, ArrayList<Integer>> installedPkgMap, String packageName, int userId) {
        if (installedPkgMap == null)
            return;
        if (packageName == null)
            return;
        ArrayList<Integer> userIds = installedPkgMap.get(packageName);
        if (userIds == null) {
            userIds = new ArrayList<>();
        }
        if (!userIds.contains(userId)) {
            userIds.add(userId);
            installedPkgMap.put(packageName, userIds);
        }
    }

}
