/*
 * Handles the keep-alive broadcast. Each delivery logs a QoS keep-alive entry and then calls
 * QoSHelper.refreshQoS with the context that received it.
 */
package com.netease.uuromsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.uuromsdk.utils.FeedbackLogger;
import com.netease.uuromsdk.utils.QoSHelper;

/**
 * QoS保活的BroadcastReceiver
 */
public class QoSKeepAliveReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        FeedbackLogger.getInstance().logInfo("DATA", "QoS保活");
        QoSHelper.refreshQoS(context);
    }
}
