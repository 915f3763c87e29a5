/*
 * Acts as an invisible relay: it starts a given intent for a result and hands the request and
 * result codes to a listener, then closes. The listener is held in a static field set by launch,
 * so a later launch replaces it for any relay still waiting.
 */
package com.netease.uuromsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.uuromsdk.utils.FeedbackLogger;

public class TranslucentActivity extends Activity {

    private static ActivityResultListener mActivityResultListener;
    public static final int REQUEST_VPN_PERMISSION = 100001;

    /**
     * 接收被转发页面的返回结果
     */
    public interface ActivityResultListener {
        void onResponse(int requestCode, int resultCode);
    }

    public static void launch(Context context, Intent intent, ActivityResultListener activityResultListener) {
        mActivityResultListener = activityResultListener;
        Intent i = new Intent(context, TranslucentActivity.class);
        i.putExtra("intent", intent);
        // This flag is needed because the context passed in may not be an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        FeedbackLogger.getInstance().logInfo("BOOST", "加速详情：检查回调");
        if (mActivityResultListener != null) {
            mActivityResultListener.onResponse(requestCode, resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent().getParcelableExtra("intent");
        // A recreated instance is still waiting for the screen it forwarded to.
        if (savedInstanceState == null) {
            startActivityForResult(i, REQUEST_VPN_PERMISSION);
        }
    }
}
