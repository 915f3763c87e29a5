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

/**
 * Static registries keyed by package name, each mapping to the user ids that have the package
 * installed or running. Each map is guarded by synchronizing on the map itself.
 */
public class Utils {
  public static MultiAppManager multiAppManager;
  private static WeakReference<AccDialog> sDialogRef;
  private static volatile SharedPreferences sPreferences;
  
  public static final HashMap<String, ArrayList<Integer>> sRunningPkgMap = new HashMap<>();
  
  public static final HashMap<String, ArrayList<Integer>> sInstalledPkgMap = new HashMap<>();
  
  public static final String PF_FILE = "config";
  
  public static void addInstalledApp(String paramString, int paramInt) {
    synchronized (sInstalledPkgMap) {
      ArrayList<Integer> arrayList = (ArrayList)sInstalledPkgMap.get(paramString);
      ArrayList<Integer> arrayList1 = arrayList;
      if (arrayList == null)
        arrayList1 = new ArrayList(); 
      // Duplicate user ids are ignored, and the list is kept sorted ascending, so adding 2 to [0,
      // 5] gives [0, 2, 5].
      if (!arrayList1.contains(Integer.valueOf(paramInt))) {
        arrayList1.add(Integer.valueOf(paramInt));
        Collections.sort(arrayList1);
      } 
      sInstalledPkgMap.put(paramString, arrayList1);
      return;
    } 
  }
  
  public static Drawable getAppIconDrawable(Context paramContext, PackageInfo paramPackageInfo) {
    if (paramContext == null || paramPackageInfo == null)
      return null; 
    try {
      PackageManager packageManager = paramContext.getPackageManager();
      if (packageManager == null)
        return null; 
      return paramPackageInfo.applicationInfo.loadIcon(packageManager);
    } catch (Exception exception) {
      exception.printStackTrace();
      return null;
    } 
  }
  
  public static Uri getAppIconUri(Context paramContext, PackageInfo paramPackageInfo) {
    Context packageContext;
    try {
      packageContext = paramContext.createPackageContext(paramPackageInfo.packageName, 0);
    } catch (PackageManager.NameNotFoundException exception) {
      exception.printStackTrace();
      packageContext = null;
    } 
    Resources resources = (packageContext != null) ? packageContext.getResources() : null;
    if (resources == null || paramPackageInfo.applicationInfo.icon == 0)
      return null; 
    // Each path() call replaces the previous one, so the resulting path is the icon id.
    return new Uri.Builder().scheme("android.resource").authority(paramPackageInfo.packageName)
      .path(resources.getResourceTypeName(paramPackageInfo.applicationInfo.icon))
      .path(resources.getResourceEntryName(paramPackageInfo.applicationInfo.icon))
      .path(String.valueOf(paramPackageInfo.applicationInfo.icon)).build();
  }
  
  public static String getAppName(Context paramContext, String paramString) {
    if (paramContext == null || paramString == null)
      return null; 
    try {
      PackageManager packageManager = paramContext.getPackageManager();
      if (packageManager != null) {
        // A positive user means the package is not installed for user 0, so its info is looked up
        // in that user's profile instead.
        int firstUser = getFirstMultiInstalledUser(paramString);
        PackageInfo packageInfo = (firstUser > 0)
          ? PackageUtils.getPackageInfoByUser(packageManager, paramString, firstUser)
          : packageManager.getPackageInfo(paramString, 0);
        return getAppName(paramContext, packageInfo);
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
  public static int getFirstMultiInstalledUser(String paramString) {
    if (paramString == null)
      return 0; 
    synchronized (sInstalledPkgMap) {
      ArrayList<Integer> arrayList = (ArrayList)sInstalledPkgMap.get(paramString);
      if (arrayList != null && !arrayList.isEmpty()) {
        int firstUser = 0;
        for (Integer integer : arrayList) {
          if (integer.intValue() == 0)
            return 0; 
          // Negative ids are skipped. For [3, 1, 5] this yields 1, and a list holding only
          // negatives yields 0.
          if (integer.intValue() >= 0 && (firstUser <= 0 || integer.intValue() < firstUser))
            firstUser = integer.intValue(); 
        } 
        return firstUser;
      } 
      return 0;
    } 
  }
  
  public static List<String> getInstalledPkgNames() {
    synchronized (sInstalledPkgMap) {
      try {
        // Returns a copy, so callers can iterate it without holding the lock.
        return new ArrayList<>(sInstalledPkgMap.keySet());
      } catch (Exception exception) {
        exception.printStackTrace();
        return null;
      } 
    } 
  }
  
  public static SharedPreferences getPreferences(Context paramContext) {
    // Double-checked locking, which relies on the field being volatile. Only the first caller's
    // context is used, and later contexts are ignored.
    if (sPreferences == null)
      synchronized (Utils.class) {
        if (sPreferences == null) {
          // Same name as PF_FILE. Mode 0 is MODE_PRIVATE.
          SharedPreferences sharedPreferences = paramContext.getSharedPreferences("config", 0);
          sPreferences = sharedPreferences;
        } 
      }  
    return sPreferences;
  }
  
  public static Set<String> getRunningPkgs() {
    synchronized (sRunningPkgMap) {
      // Returns a copy, so callers can iterate it without holding the lock.
      return new HashSet<>(sRunningPkgMap.keySet());
    } 
  }
  
  public static void gotoVpnSettings(Context paramContext) {
    try {
      Intent intent = new Intent("android.net.vpn.SETTINGS");
      // FLAG_ACTIVITY_NEW_TASK, needed when the context is not an activity. A missing settings
      // screen is only logged.
      intent.addFlags(268435456);
      paramContext.startActivity(intent);
      return;
    } catch (ActivityNotFoundException activityNotFoundException) {
      activityNotFoundException.printStackTrace();
      return;
    } 
  }
  
  public static boolean hasAppInstalled(String paramString) {
    if (paramString == null)
      return false; 
    synchronized (sInstalledPkgMap) {
      ArrayList<Integer> arrayList = (ArrayList)sInstalledPkgMap.get(paramString);
      // True if the package is installed for any user.
      if (arrayList != null && !arrayList.isEmpty()) {
        boolean bool = true;
        return bool;
      } 
      boolean bool = false;
      return bool;
    } 
  }
  
  public static boolean hasRunning(String paramString) {
    if (paramString == null)
      return false; 
    synchronized (sRunningPkgMap) {
      List list = (List)sRunningPkgMap.get(paramString);
      if (list != null && !list.isEmpty()) {
        boolean bool = true;
        return bool;
      } 
      boolean bool = false;
      return bool;
    } 
  }
  
  public static void setMultiAppManager(Context paramContext) {
    multiAppManager = new MultiAppManager(paramContext);
  }
  
  public static boolean isAccDialogShowing() {
    if (sDialogRef == null)
      return false; 
    AccDialog accDialog = sDialogRef.get();
    return (accDialog != null && accDialog.isShowing());
  }
  
  public static boolean isRunning(String paramString, int paramInt) {
    if (paramString == null)
      return false; 
    synchronized (sRunningPkgMap) {
      List list = (List)sRunningPkgMap.get(paramString);
      if (list != null && list.contains(Integer.valueOf(paramInt))) {
        boolean bool = true;
        return bool;
      } 
      boolean bool = false;
      return bool;
    } 
  }
  
  public static void launchPackage(Context paramContext, String paramString) {
    // Always launches as user 0.
    if (paramContext != null && paramString != null)
      launchPackage(paramContext, paramString, 0); 
  }
  
  public static void putRunning(String paramString, int paramInt) {
    if (paramString == null)
      return; 
    synchronized (sRunningPkgMap) {
      ArrayList<Integer> arrayList1 = (ArrayList)sRunningPkgMap.get(paramString);
      ArrayList<Integer> arrayList = arrayList1;
      if (arrayList1 == null)
        arrayList = new ArrayList(); 
      // Running users are kept free of duplicates but are not sorted.
      if (!arrayList.contains(Integer.valueOf(paramInt)))
        arrayList.add(Integer.valueOf(paramInt)); 
      sRunningPkgMap.put(paramString, arrayList);
      return;
    } 
  }
  
  public static void removeInstalledApp(String paramString, int paramInt) {
    if (paramString == null)
      return; 
    synchronized (sInstalledPkgMap) {
      ArrayList<Integer> arrayList = (ArrayList)sInstalledPkgMap.get(paramString);
      if (arrayList != null) {
        int i = arrayList.indexOf(Integer.valueOf(paramInt));
        if (i >= 0) {
          arrayList.remove(i);
          // Empty entries are dropped so that hasAppInstalled and getInstalledPkgNames stop
          // reporting the package.
          if (arrayList.isEmpty()) {
            sInstalledPkgMap.remove(paramString);
          } else {
            sInstalledPkgMap.put(paramString, arrayList);
          } 
        } 
      } 
    } 
    // Runs after the installed lock is released, so the two map locks are never held together.
    removeRunning(paramString, paramInt);
  }
  
  public static void removeRunning(String paramString, int paramInt) {
    if (paramString == null)
      return; 
    synchronized (sRunningPkgMap) {
      ArrayList<Integer> arrayList = (ArrayList)sRunningPkgMap.get(paramString);
      if (arrayList != null) {
        int i = arrayList.indexOf(Integer.valueOf(paramInt));
        if (i >= 0)
          arrayList.remove(i); 
        // An empty list is removed even when the user was not in it.
        if (arrayList.isEmpty()) {
          sRunningPkgMap.remove(paramString);
        } else {
          sRunningPkgMap.put(paramString, arrayList);
        } 
      } 
      return;
    } 
  }
  
  public static boolean showDialog(Context paramContext) {
    AccDialog accDialog;
    Context context = MultiDisplayUtils.getFocusDisplayContext(paramContext);
    // After the focused display changes, the open dialog is closed so a new one can appear on the
    // newly focused display.
    if (MultiDisplayUtils.hasFocusChanged() && sDialogRef != null && sDialogRef.get() != null && ((AccDialog)sDialogRef
      .get()).isShowing()) {
      ((AccDialog)sDialogRef.get()).dismiss();
      sDialogRef = null;
    } 
    // Only one dialog is shown at a time. A second call while it is showing returns false.
    if (sDialogRef != null && sDialogRef.get() != null && ((AccDialog)sDialogRef
      .get()).isShowing())
      return false; 
    // Falls back to the given context when no focused-display context is available.
    if (context != null)
      paramContext = context; 
    accDialog = new AccDialog(paramContext);
    accDialog.show();
    // Held weakly so this static field does not keep a dismissed dialog alive.
    sDialogRef = new WeakReference<>(accDialog);
    return true;
  }
  
  public static void updateInstalledPkgMap(HashMap<String, ArrayList<Integer>> paramHashMap) {
    synchronized (sInstalledPkgMap) {
      // Replaces the whole registry. The caller's lists are sorted in place and stored without
      // copying, and null lists are skipped.
      sInstalledPkgMap.clear();
      for (String str : paramHashMap.keySet()) {
        ArrayList<Integer> arrayList = (ArrayList)paramHashMap.get(str);
        if (arrayList != null) {
          Collections.sort(arrayList);
          sInstalledPkgMap.put(str, arrayList);
        } 
      } 
      return;
    } 
  }
  
  public static void launchPackage(Context paramContext, String paramString, int paramInt) {
    if (paramContext == null || paramString == null)
      return; 
    try {
      // A user of 0 or below starts the launcher intent in the current user. A package without a
      // launch intent does nothing.
      if (paramInt <= 0) {
        Intent intent = paramContext.getPackageManager().getLaunchIntentForPackage(paramString);
        if (intent != null) {
          intent.addFlags(268435456);
          paramContext.startActivity(intent);
        } 
      } else {
        // Positive users need the manager, and the launch is silently skipped if
        // setMultiAppManager has not run.
        if (multiAppManager != null)
          multiAppManager.launchAppAsUser(paramString, paramInt); 
      } 
      return;
    } catch (Throwable throwable) {
      throwable.printStackTrace();
      return;
    } 
  }
  
  public static String getAppName(Context paramContext, PackageInfo paramPackageInfo) {
    if (paramContext == null || paramPackageInfo == null)
      return null; 
    try {
      PackageManager packageManager = paramContext.getPackageManager();
      if (packageManager != null) {
        ApplicationInfo applicationInfo = paramPackageInfo.applicationInfo;
        if (applicationInfo != null) {
          // Returns null when the package info carries no application info.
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
