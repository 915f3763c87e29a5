/*
 * Turns the speed-test results started by PrivateIpCheckTask into an ApplyQoS request. The request
 * carries the task's privateIp and one QoSTarget per pinged server, and it is submitted with no
 * phone number. A ping error only reports a failed status.
 */
package com.netease.uuromsdk.utils;

import com.netease.uuromsdk.model.ApplyQoS;
import com.netease.uuromsdk.model.QoSTarget;
import com.netease.uuromsdk.ping.AbstractPinger;

import java.util.ArrayList;
import java.util.List;

class QoSProbeCallback implements AbstractPinger.PingListener {
    final PrivateIpCheckTask task;

    QoSProbeCallback(PrivateIpCheckTask task) {
        this.task = task;
    }

    @Override
    public void onError(Throwable t) {
        t.printStackTrace();
        QoSHelper.reportQoSStatus(task.context, "QoS failed", "Speed test failed");
    }

    @Override
    public void onProgress(int percent) {
    }

    @Override
    public void onResult(List<AbstractPinger.PingResult> results) {
        ArrayList<QoSTarget> pings = new ArrayList<>();
        for (AbstractPinger.PingResult result : results) {
            QoSTarget ping = new QoSTarget();
            ping.ip = result.target.address.getHostAddress();
            ping.deviation = result.jitter;
            // The loss rate is a fraction scaled to a whole percent by truncation: 0.125 gives 12.
            ping.loss = (int) (result.lossRate * 100);
            ping.ping = result.avgTime;
            pings.add(ping);
        }
        // With no results nothing is sent and no status is reported.
        if (pings.isEmpty()) {
            return;
        }

        ApplyQoS request = new ApplyQoS();
        request.privateIP = task.privateIp;
        request.server = pings;

        QoSHelper.applyQoS(task.context, request, null);
    }
}
