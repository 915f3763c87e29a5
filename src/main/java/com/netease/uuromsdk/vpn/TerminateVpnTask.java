/*
 * Waits one second; if UUVpnService still reports running, it logs an error and calls
 * ProxyManage.terminate().
 */
package com.netease.uuromsdk.vpn;

import com.netease.uuromsdk.utils.FeedbackLogger;

final class TerminateVpnTask implements Runnable {
    @Override
    public void run() {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
        }
        if (UUVpnService.isServiceRunning()) {
            FeedbackLogger.getInstance().logError("BOOST", "\u6b63\u5e38\u505c\u6b62\u52a0\u901f\u5931\u8d25\uff0ckill \u6389vpnservice");
            ProxyManage.terminate();
        }
    }
}
