/*
 * Starts a QoS attempt. On a background thread it reads the device's local IP, and if that looks
 * like an IP address it pings up to four IPs from ProxyManage.getAccIPList. The results go to
 * QoSProbeCallback, which builds the apply request using privateIp. A missing or malformed IP
 * instead clears the QoS id and reports the failure.
 */
package com.netease.uuromsdk.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.uuromsdk.ping.AbstractPinger;
import com.netease.uuromsdk.ping.Pinger;
import com.netease.uuromsdk.vpn.ProxyManage;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

final class PrivateIpCheckTask extends AsyncTask<Void, Void, Boolean> {
    final Context context;
    String privateIp;

    PrivateIpCheckTask(Context c) {
        super();
        this.context = c;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        privateIp = QoSHelper.getLocalIpAddress();

        // find() accepts any string that contains an IP-shaped substring, not only a bare address.
        if (TextUtils.isEmpty(privateIp) || !Patterns.IP_ADDRESS.matcher(privateIp).find()) {
            new Exception("get private ip failed: " + privateIp).printStackTrace();
            QoSHelper.clearQosId(context);
            QoSHelper.reportQoSStatus(context, "QoS failed", "Get private ip failed");
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success == null || !success) {
            return;
        }
        startSpeedTest();
    }

    private void startSpeedTest() {
        List<String> ips = ProxyManage.getAccIPList();
        Pinger pinger = new Pinger();
        // At most four targets are pinged, each on port 9999. With six IPs only the first four are
        // pinged, and with zero none are added. An unknown host is reported and skipped, and the
        // run continues.
        final int count = Math.min(ips.size(), 4);
        for (int i = 0; i < count; i++) {
            try {
                AbstractPinger.PingTarget target = new AbstractPinger.PingTarget(InetAddress.getByName(ips.get(i)), 9999);
                pinger.addTarget(target);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                QoSHelper.reportQoSStatus(context, "QoS failed", "Speed test unknown host");
            }
        }
        // One run pings all the targets, and its results go in one QoS request.
        pinger.setListener(new QoSProbeCallback(this)).start();
    }
}
