/*
 * Reacts to network-change broadcasts. It logs the mobile, Wi-Fi and VPN states, then posts a
 * NetworkStateChangedEvent with the current connectivity on the default EventBus.
 */
package com.netease.uuromsdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.ps.framework.utils.NetworkChecker;
import com.netease.uuromsdk.event.NetworkStateChangedEvent;

import org.greenrobot.eventbus.EventBus;

final class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A recorded ReceiverRegistry.lastIntent causes exactly one broadcast to be skipped: the
        // field is cleared and nothing is logged or posted.
        if (ReceiverRegistry.lastIntent != null) {
            // 已记录Intent时清空并跳过本次回调
            ReceiverRegistry.lastIntent = null;
            return;
        }

        String mobile = NetworkUtils.getMobileNetworkType();
        String wifi = NetworkUtils.getWifiState();
        String connected = NetworkUtils.getVpnState();
        FeedbackLogger.getInstance().logError("DATA", "检测到网络切换(mobile: " + mobile + ", wifi: " + wifi + ", vpn: " + connected + ")");

        EventBus.getDefault().post(new NetworkStateChangedEvent(NetworkChecker.isConnected(context)));
    }
}
