/*
 * Forwards a TranslucentActivity result to kit.onVpnPermissionResult. It adds the Context captured
 * at construction, because the callback itself supplies only the request and result codes.
 */
package com.netease.uuromsdk;

import android.content.Context;

import com.netease.uuromsdk.activity.TranslucentActivity;

class ActivityResultForwarder implements TranslucentActivity.ActivityResultListener {
    final UUKit kit;
    final Context context;

    ActivityResultForwarder(UUKit kit, Context context) {
        this.kit = kit;
        this.context = context;
    }

    @Override
    public void onResponse(int requestCode, int resultCode) {
        kit.onVpnPermissionResult(context, requestCode, resultCode);
    }
}
