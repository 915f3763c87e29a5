/*
 * Runs the accelerator dialog's data flow. start() may launch a check of all installed packages,
 * then always posts a load of the accelerated-app list. Between onDialogStart and onDialogStop, a
 * local broadcast receiver reloads that list whenever the all-running action arrives.
 * queryRunningByInstalled builds, in the background, a map of installed packages to whether each
 * is running and hands it to the dialog. The dialog, its context and the current receiver are the
 * state shared by these calls. Each onDialogStart should be paired with an onDialogStop.
 */
package com.obbedex.acc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obbedex.acc.task.LoadAccAppsTask;
import com.obbedex.acc.task.SwitchAccTask;
import com.obbedex.acc.ui.AccDialog;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AccPresenter {

    AccDialog dialog;
    /**
     * Taken from the dialog in the constructor and used for the local broadcast registrations.
     */
    Context context;
    private static final int LIMIT = 50;
    BroadcastReceiver receiver;

    public AccPresenter(AccDialog dialog, Handler handler) {
        this.dialog = dialog;
        this.context = dialog.getContext();
    }

    public void onDialogStart() {
        // Drops any earlier registration first, so calling onDialogStart twice leaves one receiver
        // and one reload per broadcast, not two.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Loads with the dialog's current context, not the context passed to onReceive.
                LoadAccAppsTask.post(dialog.getContext(), dialog);
            }
        };
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.registerReceiver(receiver, new IntentFilter("com.obbedex.acc.action.ACC_ALL_RUNNING"));
    }

    public void onDialogStop() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            // Cleared so that a second stop, or the next start, skips unregistering.
            receiver = null;
        }
    }

    public void queryRunningByInstalled() {
        new QueryInstalledAppsTask(dialog).execute();
    }

    public void start() {
        // The check is given no package set, so it scans every installed package; run() only
        // enqueues a network call, so this line does not block.
        if (AccMsgHandler.isAccServiceAvaiable(context)) {
            new CheckGamesAccTask(dialog.getContext(), null).run();
        }
        // Posted whether or not the check ran, so the list loads from stored data without waiting
        // for the server's answer.
        LoadAccAppsTask.post(dialog.getContext(), dialog);
    }

    public void switchAcc(Context context,String pkg, boolean acc,long timeForStart) {
        SwitchAccTask.post(context,pkg, acc,timeForStart);
    }

    /**
     * Holds the dialog only weakly, so the background work does not keep a closed dialog in
     * memory; the PackageManager is fetched on the calling thread in the constructor.
     */
    private static class QueryInstalledAppsTask extends AsyncTask<Void, Void, Map<String, Boolean>> {
        WeakReference<AccDialog> dialogRef;
        PackageManager packageManager;

        QueryInstalledAppsTask(AccDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
            packageManager = dialog.getContext().getPackageManager();
        }

        @Override
        protected Map<String, Boolean> doInBackground(Void... voids) {
            Map<String, Boolean> map = new ArrayMap<>(3);
            for (PackageInfo packageInfo : PackageUtils.getPackagesByAllUser(packageManager)) {
                // Every installed package starts as not running.
                map.put(packageInfo.packageName, false);
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Boolean> packages) {
            super.onPostExecute(packages);
            AccDialog dialog = dialogRef.get();
            // Results are dropped if the dialog was collected or is no longer showing.
            if (dialog != null && dialog.isShowing()) {
                for (String pkg : Utils.getRunningPkgs()) {
                    // Only running packages that are also installed are marked: installed {a, b}
                    // and running {b, c} give {a=false, b=true}, and c is ignored.
                    if (packages.containsKey(pkg)) {
                        packages.put(pkg, true);
                    }
                }
                dialog.setInstalledMap(packages);
            }
        }
    }
}
