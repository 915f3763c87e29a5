/*
 * In the background, narrows the packages AppHelper marks as pending to installed user packages,
 * enables their switches through PackageSwitchDao and then sends a local ACC_ALL_RUNNING
 * broadcast. Only the application context is kept, so the task holds no caller's activity.
 */
package com.obbedex.acc;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obbedex.acc.persistence.PackageSwitchDao;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PackageFilterTask extends AsyncTask<Void, Void, Void> {

    private Context appContext;

    public PackageFilterTask(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Set<String> accelerating = AppHelper.getPendingPackages();
        PackageManager pm = appContext.getPackageManager();
        List<PackageInfo> packages = PackageFilter.getUserPackages(pm);
        Set<String> ids = new HashSet<>();
        // A null package list leaves ids empty, so retainAll empties the pending set and no
        // package is enabled.
        if (packages != null) {
            for (PackageInfo p : packages) {
                ids.add(p.packageName);
            }
        }
        accelerating.retainAll(ids);
        ContentResolver resolver = appContext.getContentResolver();
        PackageSwitchDao.enablePackages(resolver, accelerating);
        // The broadcast is sent even when no package was enabled.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.obbedex.acc.action.ACC_ALL_RUNNING"));
        return null;
    }
}
