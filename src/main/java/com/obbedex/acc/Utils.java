/*
 * Keeps process-wide static state for an app manager: per-package lists of user ids that have a
 * package installed or running, a single shared preferences handle, and a weak handle to the one
 * dialog on screen. Writers of the two package maps lock on the map they change, and readers
 * either return copies or answer yes/no questions. Removing an installed entry also clears the
 * running entry for the same user. Other helpers load app names and icons through the package
 * manager, and start apps either directly for user 0 or through the multi-app manager for other
 * users.
 */
package com.obbedex.acc;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.obbedex.acc.ui.AccDialog;
import com.obbedex.acc.util.MultiDisplayUtils;
import com.obbedex.acc.util.multiManager.MultiAppManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Utils {
  /**
   * Stays null until setMultiAppManager is called; until then, launches for positive user ids do
   * nothing.
   */
  public static MultiAppManager multiAppManager;
  /**
   * Held weakly so that a dismissed dialog can be collected; every check must handle both a null
   * reference and a cleared one.
   */
  private static WeakReference<AccDialog> sDialogRef;
  /**
   * Volatile so that the double-checked lazy set-up in getPreferences publishes a fully built
   * instance to other threads.
   */
  private static volatile SharedPreferences sPreferences;
  
  public static final HashMap<String, ArrayList<Integer>> sRunningPkgMap = new HashMap<>();
  
  public static final HashMap<String, ArrayList<Integer>> sInstalledPkgMap = new HashMap<>();
  
  public static final String PF_FILE = "config";
  
  /**
   * Keeps each list free of duplicates and sorted ascending, so adding user 10 and then user 0
   * stores [0, 10]. The put is needed when the list was just created.
   */
  public static void addInstalledApp(String packageName, int userId) {
    synchronized (sInstalledPkgMap) {
      ArrayList<Integer> userIds = sInstalledPkgMap.get(packageName);
      if (userIds == null)
        userIds = new ArrayList<>();
      if (!userIds.contains(userId)) {
        userIds.add(userId);
        Collections.sort(userIds);
      } 
      sInstalledPkgMap.put(packageName, userIds);
    } 
  }
  
  public static Drawable getAppIconDrawable(Context context, PackageInfo packageInfo) {
    if (context == null || packageInfo == null)
      return null; 
    try {
      PackageManager packageManager = context.getPackageManager();
      if (packageManager == null)
        return null; 
      return packageInfo.applicationInfo.loadIcon(packageManager);
    } catch (Exception exception) {
      exception.printStackTrace();
      return null;
    } 
  }
  
  /**
   * Returns null when the package context cannot be created or when the application has no icon
   * resource, which is icon id 0.
   */
  public static Uri getAppIconUri(Context context, PackageInfo packageInfo) {
    Context packageContext;
    try {
      packageContext = context.createPackageContext(packageInfo.packageName, 0);
    } catch (PackageManager.NameNotFoundException exception) {
      exception.printStackTrace();
      packageContext = null;
    } 
    Resources resources = (packageContext != null) ? packageContext.getResources() : null;
    if (resources == null || packageInfo.applicationInfo.icon == 0)
      return null; 
    // Each path() call replaces the previous one, so the resulting path is the icon id.
    return new Uri.Builder().scheme("android.resource").authority(packageInfo.packageName)
      .path(resources.getResourceTypeName(packageInfo.applicationInfo.icon))
      .path(resources.getResourceEntryName(packageInfo.applicationInfo.icon))
      .path(String.valueOf(packageInfo.applicationInfo.icon)).build();
  }
  
  /**
   * Reads the package info as the lowest secondary user that has the package, if any. For example,
   * with users [0, 10] it uses the default lookup, and with [10, 11] it looks up user 10.
   */
  public static String getAppName(Context context, String packageName) {
    if (context == null || packageName == null)
      return null; 
    try {
      PackageManager packageManager = context.getPackageManager();
      if (packageManager != null) {
        int firstUser = getFirstMultiInstalledUser(packageName);
        PackageInfo packageInfo = (firstUser > 0)
          ? PackageUtils.getPackageInfoByUser(packageManager, packageName, firstUser)
          : packageManager.getPackageInfo(packageName, 0);
        return getAppName(context, packageInfo);
      } 
      return null;
    } catch (Exception exception) {
      exception.printStackTrace();
      return null;
    } 
  }
  
  /**
   * Returns 0 if the package is installed for user 0 (or not known), otherwise the lowest positive user id.
   */
  public static int getFirstMultiInstalledUser(String packageName) {
    if (packageName == null)
      return 0; 
    synchronized (sInstalledPkgMap) {
      ArrayList<Integer> userIds = sInstalledPkgMap.get(packageName);
      if (userIds != null && !userIds.isEmpty()) {
        // Zero means no user found yet; negative ids are skipped. For example, [12, 10] gives 10,
        // and [-1] gives 0.
        int firstUser = 0;
        for (int user : userIds) {
          if (user == 0)
            return 0; 
          if (user >= 0 && (firstUser <= 0 || user < firstUser))
            firstUser = user; 
        } 
        return firstUser;
      } 
      return 0;
    } 
  }
  
  public static List<String> getInstalledPkgNames() {
    synchronized (sInstalledPkgMap) {
      try {
        // Returns a copy taken under the lock, so callers can iterate it while the map changes.
        return new ArrayList<>(sInstalledPkgMap.keySet());
      } catch (Exception exception) {
        exception.printStackTrace();
        return null;
      } 
    } 
  }
  
  /**
   * The context is used only on the first call; later calls return the cached instance whatever
   * context is passed.
   */
  public static SharedPreferences getPreferences(Context context) {
    if (sPreferences == null)
      synchronized (Utils.class) {
        if (sPreferences == null) {
          sPreferences = context.getSharedPreferences(PF_FILE, Context.MODE_PRIVATE);
        } 
      }  
    return sPreferences;
  }
  
  public static Set<String> getRunningPkgs() {
    synchronized (sRunningPkgMap) {
      return new HashSet<>(sRunningPkgMap.keySet());
    } 
  }
  
  public static void gotoVpnSettings(Context context) {
    try {
      Intent intent = new Intent("android.net.vpn.SETTINGS");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    } catch (ActivityNotFoundException activityNotFoundException) {
      activityNotFoundException.printStackTrace();
    } 
  }
  
  public static boolean hasAppInstalled(String packageName) {
    if (packageName == null)
      return false; 
    synchronized (sInstalledPkgMap) {
      ArrayList<Integer> userIds = sInstalledPkgMap.get(packageName);
      return userIds != null && !userIds.isEmpty();
    } 
  }
  
  public static boolean hasRunning(String packageName) {
    if (packageName == null)
      return false; 
    synchronized (sRunningPkgMap) {
      List<Integer> userIds = sRunningPkgMap.get(packageName);
      return userIds != null && !userIds.isEmpty();
    } 
  }
  
  public static void setMultiAppManager(Context context) {
    multiAppManager = new MultiAppManager(context);
  }
  
  public static boolean isAccDialogShowing() {
    if (sDialogRef == null)
      return false; 
    // The referent may already have been collected even though the reference object itself is
    // still set.
    AccDialog accDialog = sDialogRef.get();
    return (accDialog != null && accDialog.isShowing());
  }
  
  public static boolean isRunning(String packageName, int userId) {
    if (packageName == null)
      return false; 
    synchronized (sRunningPkgMap) {
      List<Integer> userIds = sRunningPkgMap.get(packageName);
      return userIds != null && userIds.contains(userId);
    } 
  }
  
  public static void launchPackage(Context context, String packageName) {
    if (context != null && packageName != null)
      launchPackage(context, packageName, 0); 
  }
  
  public static void putRunning(String packageName, int userId) {
    if (packageName == null)
      return; 
    synchronized (sRunningPkgMap) {
      ArrayList<Integer> userIds = sRunningPkgMap.get(packageName);
      if (userIds == null)
        userIds = new ArrayList<>();
      if (!userIds.contains(userId))
        userIds.add(userId); 
      sRunningPkgMap.put(packageName, userIds);
    } 
  }
  
  public static void removeInstalledApp(String packageName, int userId) {
    if (packageName == null)
      return; 
    synchronized (sInstalledPkgMap) {
      ArrayList<Integer> userIds = sInstalledPkgMap.get(packageName);
      if (userIds != null) {
        // Looks up the position first, because remove(int) takes an index and would not remove the
        // user id by value.
        int i = userIds.indexOf(userId);
        if (i >= 0) {
          userIds.remove(i);
          // Drops the key once no user is left, so that hasAppInstalled returns false for it.
          if (userIds.isEmpty()) {
            sInstalledPkgMap.remove(packageName);
          } else {
            sInstalledPkgMap.put(packageName, userIds);
          } 
        } 
      } 
    } 
    // Runs after the installed lock is released, so the two map locks are never held together.
    removeRunning(packageName, userId);
  }
  
  public static void removeRunning(String packageName, int userId) {
    if (packageName == null)
      return; 
    synchronized (sRunningPkgMap) {
      ArrayList<Integer> userIds = sRunningPkgMap.get(packageName);
      if (userIds != null) {
        int i = userIds.indexOf(userId);
        if (i >= 0)
          userIds.remove(i); 
        // Also removes a key whose list was already empty, even when the user was not in it.
        if (userIds.isEmpty()) {
          sRunningPkgMap.remove(packageName);
        } else {
          sRunningPkgMap.put(packageName, userIds);
        } 
      } 
    } 
  }
  
  /**
   * Returns true only when a new dialog was shown. It returns false when the current dialog is
   * still showing and focus has not moved to another display.
   */
  public static boolean showDialog(Context context) {
    AccDialog accDialog;
    Context focusContext = MultiDisplayUtils.getFocusDisplayContext(context);
    // When display focus has moved, the old dialog is dismissed so that the new one can open on
    // the focused display.
    if (MultiDisplayUtils.hasFocusChanged() && sDialogRef != null && sDialogRef.get() != null && sDialogRef
      .get().isShowing()) {
      sDialogRef.get().dismiss();
      sDialogRef = null;
    } 
    if (sDialogRef != null && sDialogRef.get() != null && sDialogRef
      .get().isShowing())
      return false; 
    // Falls back to the caller's context when no focused display context is available.
    if (focusContext != null)
      context = focusContext; 
    accDialog = new AccDialog(context);
    accDialog.show();
    sDialogRef = new WeakReference<>(accDialog);
    return true;
  }
  
  /**
   * Replaces the whole map with the given lists, sorting each one in place. The stored lists are
   * the caller's own objects, not copies, and packages mapped to null are skipped.
   */
  public static void updateInstalledPkgMap(HashMap<String, ArrayList<Integer>> pkgMap) {
    synchronized (sInstalledPkgMap) {
      sInstalledPkgMap.clear();
      for (String pkg : pkgMap.keySet()) {
        ArrayList<Integer> userIds = pkgMap.get(pkg);
        if (userIds != null) {
          Collections.sort(userIds);
          sInstalledPkgMap.put(pkg, userIds);
        } 
      } 
    } 
  }
  
  /**
   * User ids of 0 or below are started with the launch intent from this context's package manager.
   * Higher ids are passed to the multi-app manager. Any failure, including a missing launcher
   * activity, is logged and ignored.
   */
  public static void launchPackage(Context context, String packageName, int userId) {
    if (context == null || packageName == null)
      return; 
    try {
      if (userId <= 0) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
        } 
      } else {
        if (multiAppManager != null)
          multiAppManager.launchAppAsUser(packageName, userId); 
      } 
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    } 
  }
  
  /**
   * Returns null when the package manager, the application info or the label is missing.
   */
  public static String getAppName(Context context, PackageInfo packageInfo) {
    if (context == null || packageInfo == null)
      return null; 
    try {
      PackageManager packageManager = context.getPackageManager();
      if (packageManager != null) {
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        if (applicationInfo != null) {
          CharSequence charSequence = packageManager.getApplicationLabel(applicationInfo);
          if (charSequence != null)
            return charSequence.toString(); 
        } 
        return null;
      } 
      return null;
    } catch (Exception exception) {
      exception.printStackTrace();
      return null;
    } 
  }
  
}
