package com.netease.uuromsdk.vpn;

import com.netease.ps.framework.utils.Logger;
import com.netease.uuromsdk.common.SdkConfig;

/**
 * Heartbeat. On a successful send it reposts itself after SdkConfig.keepAliveDuration. On failure it
 * hands over to reconnect() and does not repost.
 */
class HeartbeatTask implements Runnable {
    final MainLink owner;

    HeartbeatTask(MainLink owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        //若停止
        if (!owner.running) {
            Logger.log("heart beat canceled, mRunning = false");
            return;
        }
        //若失败
        if (!owner.send(owner.buildTimestampPacket())) {
            // A failed send means no socket, a closed socket or a write error (see send()).
            Logger.log("keep alive failed");
            owner.reconnect();
            //若成功
        } else {
            Logger.log("keep alive success");
            //再次反复
            if (owner.handler != null) {
                owner.handler.postDelayed(this, SdkConfig.keepAliveDuration);
            }
        }
    }
}
