/*
 * Routes incoming broadcasts by their action. Some actions are handled inline by helper tasks or a
 * re-broadcast, and others only build an Intent aimed at AccService. The switch never starts the
 * service itself: one check after it starts that Intent, and only when AccControl.getAccState
 * returns 0. On boot, TipsConfigFetcher and a PackageSyncTask given a null package set run before
 * the service Intent is built.
 */
package com.obbedex.acc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obbedex.acc.data.AppData;

import java.util.Set;

public class AccMsgReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("AccService", "AccMsgReceiver: " + action);
        // A broadcast with no action matches no case, so it is ignored.
        if (action == null) {
            return;
        }
        Intent service = null;
        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED:
                new TipsConfigFetcher(context).run();
                new PackageSyncTask(context, null).run();
                service = new Intent(context, AccService.class);
                service.setAction(action);
                break;
            case Intent.ACTION_PACKAGE_ADDED:
                // EXTRA_REPLACING is true when an update replaces an installed package, so only
                // fresh installs are synced, each as a one-package set.
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    String pkg = intent.getData().getSchemeSpecificPart();
                    Set<String> pkgSet = new android.support.v4.util.ArraySet<>();
                    pkgSet.add(pkg);
                    new PackageSyncTask(context, pkgSet).run();
                }
                break;
            case "com.obbedex.action.OPERATE_APP":
                int state = intent.getIntExtra("app_state", 0);
                // A missing app_state extra reads as 0. Any state other than these three does
                // nothing.
                if (state == AppData.STATE_DOWNLOADABLE || state == AppData.STATE_UPGRADEABLE) {
                    Intent intent2 = new Intent("com.obbedex.action.INSTALL_APP");
                    // Setting the package limits the forwarded broadcast to this app, and it
                    // carries every original extra.
                    intent2.setPackage(context.getPackageName());
                    intent2.putExtras(intent);
                    context.sendBroadcast(intent2);
                } else if (state == AppData.STATE_INSTALLED) {
                    AppHelper.launchApp(context, intent.getStringExtra("pkg"));
                }
                break;
            case "nemu.intent.action.NEW_TASK":
                String pkg = intent.getData().getSchemeSpecificPart();
                // Only the pending bookkeeping depends on isMarkerKey; the service Intent is built
                // either way.
                if (!AppHelper.isMarkerKey(intent.getStringExtra("app_name"))) {
                    AppHelper.addPending(pkg);
                }
                service = new Intent(context, AccService.class);
                service.setAction(action);
                service.setData(intent.getData());
                service.putExtras(intent);
                break;
            case "nemu.intent.action.ACCELERATE":
                AccMsgHandler.handleAccMsg(context, intent);
                break;
            case "nemu.intent.action.SHOW_ACCELERATOR_PANEL":
                service = new Intent(context, AccService.class);
                service.setAction(action);
                service.putExtras(intent);
                break;
            case "uu.intent.action.STOP_ACCELERATE":
                // Unlike NEW_TASK, the package here comes from the package_name extra, not from
                // the data URI.
                pkg = intent.getStringExtra("package_name");
                if (!AppHelper.isMarkerKey(intent.getStringExtra("app_name"))) {
                    AppHelper.removePending(pkg);
                }
                break;
        }
        if (service != null && AccControl.getAccState(context) == 0) {
            context.startService(service);
        }
    }
}
