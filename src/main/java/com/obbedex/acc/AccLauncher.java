/*
 * Routes a tap on an app entry either to a launch, when the app is installed, or to the store app,
 * when it is not. Both store broadcasts are explicit and aimed at the store package. One hands
 * over the app's metadata for installation. The other lists package names to query.
 */
package com.obbedex.acc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import com.obbedex.acc.data.AppData;

/**
 * Starts accelerated launches and sends package broadcasts to the store app.
 */
public class AccLauncher {

    public static void dispatchAction(Context context, int status, boolean switchState,
                                      String packageName, String appLabel,
                                      AppData app, String callingApp) {
        // Only the installed state launches. Any other status goes to the store hand-off, which is
        // skipped when app is null.
        if (AppData.STATE_INSTALLED == status) {
            if (switchState) {
                Intent intent = new Intent(context, AccService.class);
                intent.setAction("nemu.intent.action.ACTION_ACC_LAUNCH");
                // The package travels as a package: URI in the intent data, e.g.
                // package:com.example.game, rather than as an extra.
                intent.setData(Uri.parse("package:" + packageName));
                context.startService(intent);
            } else {
                AppHelper.launchApp(context, packageName);
            }

            String pkg = context.getPackageName();
            // Boost-frame tracking is reported only when the caller is this app itself, so
            // launches requested for other callers are not tracked.
            if (pkg.equals(callingApp)) {
                TrackingReporter.reportBoostFrame(context, appLabel, switchState);
            }
        } else if (app != null) {
            // hand the app over to the store
            Intent intent = new Intent("com.obbedex.ACTION_CLICK_INSTALLATION");
            putStoreExtras(app, intent);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Sends the package names of the list to the store app.
     */
    public static void sendQueryBroadcast(Context context, List<AppData> list) {
        // An empty list still sends the broadcast, carrying an empty array.
        final int size = list.size();
        String[] pkgs = new String[size];
        for (int i = 0; i < size; i++) {
            pkgs[i] = list.get(i).getPackageName();
        }
        Intent intent = new Intent("com.obbedex.ACTION_QUERY_APPS");
        intent.setPackage("com.obbedex.store");
        intent.putExtra("pkgs", pkgs);
        context.sendBroadcast(intent);
    }

    /**
     * Store extras filled from the getters as named, for example download_id from getDownloadId()
     * and file_path from getFilePath().
     */
    private static void putStoreExtras(AppData app, Intent appUpdateIntent) {
        // setPackage makes the broadcast explicit, so only the store package receives it;
        // dispatchAction's install broadcast gets its target only from this line.
        appUpdateIntent.setPackage("com.obbedex.store");
        appUpdateIntent.putExtra("module", "MuMu加速");
        appUpdateIntent.putExtra("package", app.getPackageName());
        appUpdateIntent.putExtra("title", app.getName());
        appUpdateIntent.putExtra("icon_url", app.getIconUrl());
        appUpdateIntent.putExtra("download_id", app.getDownloadId());
        appUpdateIntent.putExtra("download_url", app.getDownloadUrl());
        appUpdateIntent.putExtra("file_path", app.getFilePath());
        appUpdateIntent.putExtra("state", app.getState());
    }
}
