/*
 * Positive-button handler for the permission rationale dialog. On click it launches
 * RequestPermissionActivity with the stored activity, permission list and listener. The request
 * therefore starts only after the user accepts the rationale.
 */
package com.netease.ps.framework.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.uuromsdk.activity.RequestPermissionActivity;

final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final String[] permissions;
    final PermissionUtils.PermissionRequestListener callback;

    PermissionDialogClickListener(Activity activity, String[] permissions, PermissionUtils.PermissionRequestListener callback) {
        this.activity = activity;
        this.permissions = permissions;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RequestPermissionActivity.launch(activity, permissions, callback);
    }
}
