/*
 * Ping listener that walks the results one by one and copies each into QoSTarget fields. The host
 * address becomes ip, jitter becomes deviation and average time becomes ping. Loss becomes a
 * truncated percent, so 0.999 gives 99. Errors are printed and progress is ignored.
 */
package com.netease.uuromsdk.utils;

import com.netease.uuromsdk.model.QoSTarget;
import com.netease.uuromsdk.ping.AbstractPinger;

import java.util.List;

final class SpeedTestLogCallback implements AbstractPinger.PingListener {
    @Override
    public void onError(Throwable t) {
        t.printStackTrace();
    }

    @Override
    public void onProgress(int percent) {
    }

    @Override
    public void onResult(List<AbstractPinger.PingResult> results) {
        for (AbstractPinger.PingResult result : results) {
            QoSTarget target = new QoSTarget();
            target.ip = result.target.address.getHostAddress();
            target.deviation = result.jitter;
            target.loss = (int) (result.lossRate * 100);
            target.ping = result.avgTime;
        }
    }
}
