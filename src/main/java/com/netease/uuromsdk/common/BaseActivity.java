/*
 * Abstract base activity: subclasses supply a root view, and volley requests are sent through the
 * shared RequestSender.
 */
package com.netease.uuromsdk.common;

import android.app.Activity;
import android.view.View;

import com.android.volley.Request;

import vendor.net.http.request.dispatch.RequestSender;

/**
 * Base of the SDK's screens: the activity itself, its root view, and the requests it sends.
 */
public abstract class BaseActivity extends Activity {
    public Activity getActivity() {
        return this;
    }

    public abstract View getRootView();

    public void addRequest(Request<?> request) {
        // Each request goes to the RequestSender that getInstance returns for this activity.
        RequestSender.getInstance(this).send(request);
    }
}
