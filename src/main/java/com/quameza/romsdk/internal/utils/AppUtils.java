/*
 * Static helpers that query the package manager of the application context held by
 * AppContextHolder. They return the host app's own PackageInfo, the MD5 of a package's first
 * signing certificate, and the names of all installed applications. Lookup failures are logged and
 * turned into null or a partial list. On API 30 and up, a missing package-query grant is raised as
 * SecurityException instead.
 */
package com.quameza.romsdk.internal.utils;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.quameza.romsdk.internal.permission.PermissionRecorder;
import com.ps.framework.utils.MD5Utils;
import com.ps.framework.utils.VersionUtils;

import util.AppContextHolder;
import util.Logger2;

import java.util.ArrayList;
import java.util.List;

@Keep
public class AppUtils {

  @Keep
  public static PackageInfo getPackageInfo(int flags) {
    try {
      String packageName = AppContextHolder.getContext().getPackageName();
      return AppContextHolder.getPackageManager().getPackageInfo(packageName, flags);
    } catch (PackageManager.NameNotFoundException e) {
      Logger2.error("DATA", e.getMessage());
      return null;
    }
  }

  @SuppressLint("PackageManagerGetSignatures")
  @Nullable
  public static String getSignatureMD5(String pkg) {
    try {
      PackageInfo packageInfo = AppContextHolder.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
      if (packageInfo != null) {
        // Only the first signature entry is hashed, so a package signed with several certificates
        // is identified by that one.
        return MD5Utils.md5(packageInfo.signatures[0].toByteArray());
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // Reached when the package is not installed or no PackageInfo came back.
    return null;
  }

  /**
   * 遍历应用程序列表
   */
  public synchronized static List<String> loadInstalledApplication() {
    Log.d("AppUtils", "loadInstalledApplication() called");
    final PackageManager packageManager = AppContextHolder.getPackageManager();
    List<String> packageNameList = new ArrayList<>();
    // 在 API 30+ 存在app缺少 queryAllPackages 权限时无法获取完整的 app 列表风险
    if (VersionUtils.v30AndAbove()) {
      // The grant is checked through PermissionRecorder.isGranted, and the exception reaches the
      // caller instead of a possibly short list.
      if (!PermissionRecorder.isGranted(AppContextHolder.getContext(), "android.permission.QUERY_ALL_PACKAGES")) {
        throw new SecurityException("Permission denied (missing QUERY_ALL_PACKAGES permission?)");
      }
    }
    try {
      // 获取 user app + system app 列表
      final List<ApplicationInfo> applications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
      for (ApplicationInfo info : applications) {
        packageNameList.add(info.packageName);
      }
    } catch (RuntimeException e) {
      // A runtime failure from the query is logged, and the names collected before it are still
      // returned.
      Logger2.error("DATA", e.getMessage());
    }
    return packageNameList;
  }
}
