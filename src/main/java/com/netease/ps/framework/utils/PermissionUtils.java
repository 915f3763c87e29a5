package com.netease.ps.framework.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;

import com.netease.uuromsdk.activity.RequestPermissionActivity;

/**
 * Support permission getter operation {@link PermissionUtils#requestPermission}
 * Support permission request operation {@link PermissionUtils#requestPermissions}
 */
public class PermissionUtils {
    public interface PermissionRequestListener extends RequestPermissionActivity.PermissionsResultListener {
        void onCancel();
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();

        void onCancel();
    }

    /**
     * Request permissions and use callback to return the Grant Results.
     *
     * @param activity the activity used to request
     * @param permissions the permissions to be requested
     * @param listener callback to be invoked when the grant results are returned
     */
    public static void requestPermissions(Activity activity, String[] permissions, PermissionRequestListener listener,
            String rationale, String okText, String cancelText) {
        // At most one rationale dialog. The first permission needing a rationale shows it and ends
        // the scan; the dialog then requests all permissions, not just that one.
        boolean rationaleShown = false;
        for (String permissionToCheck : permissions) {
            // Rationales exist only from API 23 (M). Below that, rationaleShown stays false and the
            // request launches directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && activity.shouldShowRequestPermissionRationale(permissionToCheck)) {
                rationaleShown = true;
                new AlertDialog.Builder(activity)
                        .setMessage(rationale)
                        .setPositiveButton(okText, new PermissionDialogClickListener(activity, permissions, listener))
                        .setNegativeButton(cancelText, new CancelClickListener(listener))
                        .setCancelable(false)
                        .show();
                break;
            }
        }

        // With no rationale shown, the request starts at once.
        if (!rationaleShown) {
            RequestPermissionActivity.launch(activity, permissions, listener);
        }
    }

    /**
     * Request permission and use permission callback to return the grantResult.
     *
     * @param activity activity to be used to request permission
     * @param permission the permission name to be requested
     * @param listener callback to be invoked when the grant result is returned
     */
    public static void requestPermission(Activity activity, String permission, PermissionCallback listener,
            String rationale, String okText, String cancelText) {
        // Wraps the single permission in an array; the adapter maps the result back to granted or
        // denied for it.
        requestPermissions(activity, new String[]{permission}, new PermissionResultAdapter(listener, permission),
                rationale, okText, cancelText);
    }
}
