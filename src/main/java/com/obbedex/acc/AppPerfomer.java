/*
 * Acts on a click on an app entry. An installed app is started either through AccService with the
 * acceleration launch action and a package URI, or directly. Any other state forwards an install
 * request to the store package as a broadcast. queryAppStates sends the store a list of package
 * names so it can report their states.
 */
package com.obbedex.acc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.obbedex.acc.data.AppData;

import java.util.List;

public class AppPerfomer {
    public static final String PACKAGE_MUMU_STORE = "com.obbedex.store";
    public static final String EXTRA_PKGS = "pkgs";
    /**
     * 安装
     */
    public static final String ACTION_CLICK_INSTALLATION = "com.obbedex.ACTION_CLICK_INSTALLATION";
    /**
     * 通知商店查询安卓包状态
     */
    public static final String ACTION_QUERY_APPS = "com.obbedex.ACTION_QUERY_APPS";

    public static void onAppClick(Context context, int code, boolean acceleratePkg, String pkg, String name,
                                  AppData app, String ownerPackage) {

        if (AppData.STATE_INSTALLED == code) {
            if (acceleratePkg) {
                Intent intent = new Intent(context, AccService.class);
                intent.setAction("nemu.intent.action.ACTION_ACC_LAUNCH");
                intent.setData(Uri.parse("package:" + pkg));
                // From Android O on, a service started from the background has to be started as a
                // foreground service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            } else {
                Utils.launchPackage(context, pkg);
            }
            // The launch is tracked only when the owner package equals this app's own package
            // name.
            if (context.getPackageName().equals(ownerPackage)) {
                TrackHelper.trackLaunchAppInDialog(context, name, acceleratePkg);
            }
        } else {
            // A non-installed entry with no app data does nothing.
            if (app == null) {
                return;
            }
            Intent intent = new Intent(ACTION_CLICK_INSTALLATION);
            fillIntent(app, intent);
            context.sendBroadcast(intent);
        }
    }

    private static void fillIntent(AppData app, Intent intent) {
        // Limits the broadcast to the store package, so only it receives the install request.
        intent.setPackage(PACKAGE_MUMU_STORE);
        intent.putExtra(Extras.EXTRA_MODULE, Extras.MODULE);
        intent.putExtra(Extras.EXTRA_PACKAGE, app.getPackageName());
        intent.putExtra(Extras.EXTRA_TITLE, app.getName());
        intent.putExtra(Extras.EXTRA_ICON_URL, app.getIconUrl());
        intent.putExtra(Extras.EXTRA_DOWNLOAD_ID, app.getDownloadId());
        intent.putExtra(Extras.EXTRA_DOWNLOAD_URL, app.getDownloadUrl());
        intent.putExtra(Extras.EXTRA_FILE_PATH, app.getFilePath());
        intent.putExtra(Extras.EXTRA_STATE, app.getState());
    }

    public static void queryAppStates(Context context, List<AppData> accAppDataList) {
        // Names keep the list's order; an empty list still sends a broadcast with an empty array.
        String[] pkgs = new String[accAppDataList.size()];
        for (int i = 0; i < pkgs.length; i++) {
            pkgs[i] = accAppDataList.get(i).getPackageName();
        }
        Intent intent = new Intent(ACTION_QUERY_APPS);
        intent.setPackage(PACKAGE_MUMU_STORE);
        intent.putExtra(EXTRA_PKGS, pkgs);
        context.sendBroadcast(intent);
    }
}
