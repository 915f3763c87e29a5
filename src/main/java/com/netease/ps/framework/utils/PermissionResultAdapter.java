/*
 * Adapts the multi-permission result listener to a single-permission callback. It looks up one
 * permission in the result map and calls onGranted or onDenied, and it forwards onCancel. A null
 * callback turns every event into a no-op.
 */
package com.netease.ps.framework.utils;

import android.content.pm.PackageManager;

import java.util.Map;

final class PermissionResultAdapter implements PermissionUtils.PermissionRequestListener {
    final PermissionUtils.PermissionCallback callback;
    final String permission;

    PermissionResultAdapter(PermissionUtils.PermissionCallback callback, String permission) {
        this.callback = callback;
        this.permission = permission;
    }


    @Override
    public void onCancel() {
        if (null != callback) {
            callback.onCancel();
        }
    }

    @Override
    public void onResult(Map<String, Integer> permissionMap) {
        Integer grantResult = permissionMap.get(permission);
        // Any recorded value other than PERMISSION_DENIED counts as granted, while a permission
        // missing from the map counts as denied.
        if (null != grantResult && grantResult != PackageManager.PERMISSION_DENIED) {
            if (null != callback) {
                callback.onGranted();
            }
        } else {
            if (null != callback) {
                callback.onDenied();
            }
        }
    }
}
