/*
 * Turns incoming broadcasts into abstract callbacks that a subclass implements. Most package names
 * come from the data URI's scheme-specific part. Others come from an extra, depending on the
 * action. The user id is read once from the "user_id" extra and passed only to the callbacks that
 * take it. Package add and remove events from the system are always reported for user 0. An action
 * with no matching case is ignored.
 */
package com.obbedex.acc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public abstract class AppReceiver extends BroadcastReceiver {

    public static final String ACTION_UPDATE_INSTALLATION = "com.obbedex.ACTION_UPDATE_INSTALLATION";
    public static final String ACTION_ADD_INSTALLATION = "com.obbedex.ACTION_ADD_INSTALLATION";
    public static final String ACTION_REMOVE_INSTALLATION = "com.obbedex.ACTION_REMOVE_INSTALLATION";
    public static final String ACTION_MOUSE_RIGHT_CLICK = "com.netease.nemu_vapi_android.action.VMOUSE_RCLICK";
    public static final String ACTION_INSTALL_APP = "com.obbedex.action.INSTALL_APP";

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // Broadcasts without an action are dropped before any extras are read.
        if (intentAction == null) {
            return;
        }

        // Defaults to 0 when the extra is missing.
        int userId = intent.getIntExtra("user_id", 0);
        String packageName;
        String appName;

        switch (intentAction) {
            // The real event is carried in a nested action extra; only added and removed are
            // forwarded, and other nested values do nothing.
            case "nemu.intent.action.PACKAGE_OCCUR_ON_NOT_DEVICE_OWNER_USER":
                Uri uri = intent.getData();
                if (uri == null) {
                    return;
                }
                // For a URI such as "package:com.example.game" this yields "com.example.game".
                packageName = uri.getSchemeSpecificPart();
                String packageOccurAction = intent.getStringExtra("nemu.intent.extra.package.occur.ACTION");
                switch (packageOccurAction) {
                    case Intent.ACTION_PACKAGE_ADDED:
                        onPackageAdded(packageName, userId);
                        break;
                    case Intent.ACTION_PACKAGE_REMOVED:
                        onPackageRemoved(packageName, userId);
                        break;
                }
                break;
            case Intent.ACTION_PACKAGE_ADDED:
                uri = intent.getData();
                if (uri == null) {
                    return;
                }
                packageName = uri.getSchemeSpecificPart();
                onPackageAdded(packageName, 0);
                break;
            // Listens for the fully-removed broadcast, which the platform does not send when a
            // package is replaced by an update.
            case Intent.ACTION_PACKAGE_FULLY_REMOVED:
                uri = intent.getData();
                if (uri == null) {
                    return;
                }
                packageName = uri.getSchemeSpecificPart();
                onPackageRemoved(packageName, 0);
                break;
            case ACTION_REMOVE_INSTALLATION:
                PackageManager packageManager = context.getPackageManager();
                packageName = intent.getStringExtra(Extras.EXTRA_PACKAGE);
                PackageInfo packageInfo = null;
                // A missing package throws, is logged and leaves packageInfo null; that null is
                // the "not installed" signal checked below.
                try {
                    packageInfo = packageManager.getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // still installed: ignore; otherwise report it like a download state change
                if (packageInfo != null) {
                    return;
                }
            case ACTION_ADD_INSTALLATION:
            case ACTION_UPDATE_INSTALLATION:// download action
                // Read again here, because the remove case falls through with the same extra.
                packageName = intent.getStringExtra(Extras.EXTRA_PACKAGE);
                String title = intent.getStringExtra(Extras.EXTRA_TITLE);

                // State, progress and download id become 0 when the sender leaves them out.
                int state = intent.getIntExtra(Extras.EXTRA_STATE, 0);
                int progress = intent.getIntExtra(Extras.EXTRA_PROGRESS, 0);
                long downloadId = intent.getLongExtra(Extras.EXTRA_DOWNLOAD_ID, 0);
                String filePath = intent.getStringExtra(Extras.EXTRA_FILE_PATH);
                // Passes the intent's own action, so the subclass can tell add, update and a
                // not-installed remove apart.
                onDownloadStateChanged(intent.getAction(), title, packageName, state, progress, downloadId,
                        filePath);
                break;
            case ACTION_MOUSE_RIGHT_CLICK:
                // Both coordinates become -1 when absent.
                int x = intent.getIntExtra("x", -1);
                int y = intent.getIntExtra("y", -1);
                onMouseRightClick(x, y);
                break;
            case ACTION_INSTALL_APP:
                // Reads the "pkg" extra, a different key from the "package" extra used by the
                // download actions.
                packageName = intent.getStringExtra(Extras.EXTRA_PKG);
                int appState = intent.getIntExtra(Extras.EXTRA_APP_STATE, 0);
                installApp(packageName, appState, userId);
                break;
            case "nemu.intent.action.NEW_TASK":
                uri = intent.getData();
                appName = intent.getStringExtra("app_name");
                // A new-task broadcast without data is ignored.
                if (uri != null) {
                    packageName = uri.getSchemeSpecificPart();
                    onNewTask(packageName, appName, userId);
                }
                break;
            // Sent by CheckGamesAccTask to this app for each game the server returns on a check of
            // specific packages.
            case "com.obbedex.acc.ACTION_ADD_ACC_PACKAGE":
                uri = intent.getData();
                packageName = null;
                if (uri != null) {
                    packageName = uri.getSchemeSpecificPart();
                    addAccPackage(packageName);
                }
                break;
            // The companion broadcast for games the server marks as enabled by default; it is sent
            // after the plain add broadcasts.
            case "com.obbedex.acc.ACTION_ADD_ACC_PACKAGE_DEFAULT":
                Log.d("CheckGamesAccTask", "onReceive: ACTION_ADD_ACC_PACKAGE_DEFAULT");
                uri = intent.getData();
                packageName = null;
                if (uri != null) {
                    packageName = uri.getSchemeSpecificPart();
                    addAccPackageDefault(packageName);
                }

                break;
            case "uu.intent.action.STOP_ACCELERATE":
                // Unlike most cases, the package name comes from the "package_name" extra and not
                // from the data URI.
                packageName = intent.getStringExtra("package_name");
                appName = intent.getStringExtra("app_name");
                onStopAccelerate(packageName, appName, userId);
                break;
        }
    }

    protected abstract void installApp(String packageName, int appState, int userId);

    /**
     * Receives the add, update and remove-installation actions with their raw extras.
     */
    protected abstract void onDownloadStateChanged(String action, String title, String packageName, int state, int progress, long
            downloadId, String filePath);

    /**
     * 包安装
     */
    protected abstract void onPackageAdded(String packageName, int userId);

    /**
     * 包卸载
     */
    protected abstract void onPackageRemoved(String packageName, int userId);

    /**
     * 右键
     */
    protected abstract void onMouseRightClick(int x, int y);

    protected abstract void addAccPackage(final String p);

    protected abstract void addAccPackageDefault(final String p);

    /**
     * pkg 新任务
     */
    protected abstract void onNewTask(String packageName, String appName, int userId);

    /**
     * 停止加速pkg
     */
    protected abstract void onStopAccelerate(String packageName, String appName, int userId);
}
