/*
 * Dialog button handler that ignores which button was pressed and forwards every click straight to
 * the stored listener's onCancel.
 */
package com.netease.ps.framework.utils;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final PermissionUtils.PermissionRequestListener callback;

    CancelClickListener(PermissionUtils.PermissionRequestListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onCancel();
    }
}
