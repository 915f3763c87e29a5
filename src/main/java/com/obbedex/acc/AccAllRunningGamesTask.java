/*
 * Off the main thread, enables acceleration for each running package that also appears in
 * PackageUtils.getPackagesByAllUser, then sends ACTION_ACC_ALL_RUNNING as a local broadcast. The
 * context is held weakly, so if it has been collected the task returns without doing anything.
 */
package com.obbedex.acc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obbedex.acc.persistence.AccSwitch;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccAllRunningGamesTask extends AsyncTask<Void, Void, Set<String>>{

    public static final String ACTION_ACC_ALL_RUNNING = "com.obbedex.acc.action.ACC_ALL_RUNNING";
    final private WeakReference<Context> reference;

    public AccAllRunningGamesTask(Context context) {
        reference = new WeakReference<>(context);
    }

    @Override
    protected Set<String> doInBackground(Void... voids) {
        Context ctx = reference.get();
        if (ctx == null) {
            return null;
        }

        Set<String> running = Utils.getRunningPkgs();
        List<PackageInfo> installed = PackageUtils.getPackagesByAllUser(ctx.getPackageManager());

        Set<String> installedNames = new HashSet<>();
        for (PackageInfo info : installed) {
            installedNames.add(info.packageName);
        }
        // Drops running names missing from the installed list, so enableAllAccs only gets
        // installed packages; this changes the set returned by getRunningPkgs in place.
        running.retainAll(installedNames);

        AccSwitch.enableAllAccs(ctx.getContentResolver(), running);

        Intent intent = new Intent(ACTION_ACC_ALL_RUNNING);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        // The result is always null; the broadcast, not onPostExecute, signals completion.
        return null;
    }
}
