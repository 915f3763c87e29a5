/*
 * Static helpers shared across the app: a lock-guarded set of package names marked pending,
 * launching apps and the VPN settings screen, building icon resource URIs, and one lazily created
 * "config" preferences file that holds the saved app list. savePackageNames writes each app as one
 * "@@@@"-joined string into the "pkg_names" set, and loadPackageMap splits those strings back into
 * a package-to-{name, icon} map, so the two must agree on that format.
 */
package com.obbedex.acc;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;

import com.obbedex.acc.data.AppData;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppHelper {

	/**
	 * Every method in this class locks on this set itself, so other code that touches the public
	 * field directly should take the same lock.
	 */
	public static Set<String> pendingPackages= new ArraySet<String>(20);
	private static volatile SharedPreferences prefs;

	public static void launchApp(Context context, String packageName) {
		Intent launchIntent = context.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		if (launchIntent != null) {
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				// If the launch intent no longer resolves, the launch is dropped without any
				// report.
				context.startActivity(launchIntent);
			} catch (ActivityNotFoundException ex) {
			}
		}
	}

	public static Set<String> getPendingPackages() {
		synchronized (pendingPackages) {
			// Returns a copy taken under the lock, so callers can iterate it while other threads
			// add or remove entries.
			return new ArraySet<String>(pendingPackages);
		}

	}

	public static void addPending(String packageName) {
		synchronized (pendingPackages) {
			pendingPackages.add(packageName);
		}

	}

	public static void removePending(String packageName) {
		synchronized (pendingPackages) {
			pendingPackages.remove(packageName);
		}

	}

	public static boolean isPending(String packageName) {
		synchronized (pendingPackages) {
			return pendingPackages.contains(packageName);
		}

	}
	

	/**
	 * Returns null when the package cannot be found or declares no icon.
	 */
	public static Uri getPackageIconUri(Context context, PackageInfo info) {
		Context curContext = null;
		Uri iconUri = null;
		try {
			// createPackageContext fails for an uninstalled package; the exception is logged and
			// the method goes on to return null.
			curContext = context.createPackageContext(info.packageName, 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		Resources res = null;
		if (curContext != null) {
			res = curContext.getResources();
		}
		// An icon id of 0 means the package declares no icon.
		if (res != null && info.applicationInfo.icon != 0) {
			iconUri = new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
					.authority(info.packageName)
					.path(res.getResourceTypeName(info.applicationInfo.icon))
					.path(res.getResourceEntryName(info.applicationInfo.icon))
					.path(String.valueOf(info.applicationInfo.icon)).build();
		}
		return iconUri;
	}
	
	public static void openVpnSettings(Context context){
		try{
			Intent intent = new Intent("android.net.vpn.SETTINGS");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}catch(ActivityNotFoundException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Double-checked locking on the volatile field: the first caller's context creates the
	 * instance, and every later call returns it whatever context is passed.
	 */
	public static SharedPreferences getPrefs(Context context){
		if(prefs==null){
			synchronized (AppHelper.class) {
				if(prefs==null){
					prefs = context.getSharedPreferences("config",
							Context.MODE_PRIVATE);
				}
			}
		}
		return prefs;
	}

	public static boolean isMarkerKey(String key) {
		return key!=null&&key.startsWith("#N");
	}

	public static Map<String,String[]> loadPackageMap(Context context){
		Set<String> names = getPrefs(context).
				getStringSet("pkg_names", null);
		if(names!=null){
			Map<String,String[]> nameMap = new ArrayMap<String,String[]>(names.size());
			String[] segs;
			for(String nameStr:names){
				segs = nameStr.split("@@@@");
				String packageName=null;
				String appName=null;
				String iconPath=null;
				int len = segs.length;
				// Cases fall through on purpose: three segments fill icon, name and package, two
				// fill name and package, and one fills only the package. For example,
				// "a@@@@b@@@@c" gives package a, name b and icon c; any other count leaves the
				// name null.
				switch(len){
				case 3:iconPath=segs[2];
				case 2:appName=segs[1];
				case 1:packageName=segs[0];
				}
				// Entries without a name are skipped, including those with more than three
				// segments and those whose empty trailing name was dropped by split.
				if(appName!=null){
					nameMap.put(packageName,new String[]{appName,iconPath});
				}
			}
			return nameMap;
		}
		return null;
		
	}
	
	public static void savePackageNames(Context context,List<AppData> apps){
		Set<String> nameSet = new ArraySet<String>(apps.size());
		for(AppData aInfo:apps){
			// A null icon URL is concatenated as the text "null" and comes back from
			// loadPackageMap as that string.
			nameSet.add(aInfo.getPackageName()+"@@@@"+
					aInfo.getName()+"@@@@"+aInfo.getIconUrl());
		}
		// The whole stored set is replaced, and commit writes synchronously before returning.
		getPrefs(context).edit()
		.putStringSet("pkg_names", nameSet).commit();
	}
	
}
