/*
 * Turns incoming broadcasts into calls on abstract hooks that a subclass implements, one hook per
 * kind of event. onReceive switches on the intent action, takes the package name from either an
 * extra or the data URI depending on the action, and forwards whatever other extras that hook
 * needs. Intents with a null action or an action not in the switch are ignored.
 */
package com.obbedex.acc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public abstract class AppEventReceiver extends BroadcastReceiver {

    protected abstract void onPackageAdded(String packageName);

    protected abstract void onInstallStateChanged(String packageName, int state);

    protected abstract void onNewTaskStarted(String packageName, String appName);

    /**
     * Receives all three installation actions; the action string is passed through so the subclass
     * can tell add, update and remove apart.
     */
    protected abstract void onDownloadProgress(
        String action,
        String app,
        String packageName,
        int state,
        int progress,
        long downloadId,
        String path);

    protected abstract void onPackageRemoved(String packageName);

    protected abstract void onStopAccelerate(String packageName, String appName);

    protected abstract void onAccPackageAdded(String packageName);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "com.obbedex.ACTION_ADD_INSTALLATION":
                case "com.obbedex.ACTION_UPDATE_INSTALLATION":
                case "com.obbedex.ACTION_REMOVE_INSTALLATION":
                    {
                        // For these three actions the package name comes from the "package" extra
                        // rather than from the intent data.
                        String packageName = intent.getStringExtra("package");
                        // A remove event is forwarded only once the package manager no longer
                        // knows the package; NameNotFoundException is the expected outcome here,
                        // it leaves packageInfo null, and control then falls through to the
                        // progress call.
                        if ("com.obbedex.ACTION_REMOVE_INSTALLATION".equals(action)) {
                            PackageManager pm = context.getPackageManager();
                            PackageInfo packageInfo = null;
                            try {
                                packageInfo = pm.getPackageInfo(packageName, 0);
                            }
                            catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            if (packageInfo != null) {
                                // the package is still installed, so it is not reported as removed.
                                break;
                            }
                        }

                        String title = intent.getStringExtra("title");
                        // Missing numeric extras default to 0, so a remove intent carrying only a
                        // package name still reaches the hook with state, progress and download id
                        // all 0.
                        int state = intent.getIntExtra("state", 0);
                        int progress = intent.getIntExtra("progress", 0);
                        long downloadId = intent.getLongExtra("download_id", 0);
                        String path = intent.getStringExtra("file_path");
                        onDownloadProgress(intent.getAction(), title, packageName, state, progress, downloadId, path);
                    }
                    break;
                case Intent.ACTION_PACKAGE_ADDED:
                    // System package intents carry the name as a URI such as
                    // "package:com.example.game", whose scheme-specific part is
                    // "com.example.game"; a missing URI skips the hook.
                    Uri addedUri = intent.getData();
                    if (addedUri != null) {
                        onPackageAdded(addedUri.getSchemeSpecificPart());
                    }
                    break;
                case Intent.ACTION_PACKAGE_FULLY_REMOVED:
                    Uri removedUri = intent.getData();
                    if (removedUri != null) {
                        onPackageRemoved(removedUri.getSchemeSpecificPart());
                    }
                    break;
                case "com.obbedex.action.INSTALL_APP":
                    // This action uses its own extra keys, "pkg" and "app_state", and the state
                    // defaults to 0.
                    onInstallStateChanged(intent.getStringExtra("pkg"), intent.getIntExtra("app_state", 0));
                    break;
                case "nemu.intent.action.NEW_TASK":
                    Uri data = intent.getData();
                    if (data != null) {
                        onNewTaskStarted(data.getSchemeSpecificPart(), intent.getStringExtra("app_name"));
                    }
                    break;
                case "uu.intent.action.STOP_ACCELERATE":
                    onStopAccelerate(intent.getStringExtra("package_name"), intent.getStringExtra("app_name"));
                    break;
                case "com.obbedex.acc.ACTION_ADD_ACC_PACKAGE":
                    // PackageSyncTask sends this action for each package the server lists, with
                    // the same "package:" data URI form.
                    Uri accAddedUri = intent.getData();
                    if (accAddedUri != null) {
                        onAccPackageAdded(accAddedUri.getSchemeSpecificPart());
                    }
                    break;
            }
        }
    }
}
