/*
 * Runnable that simply calls ProxyManage.stopVPN() when run.
 */
package com.netease.uuromsdk.vpn;

final class StopVpnTask implements Runnable {
    @Override
    public void run() {
        ProxyManage.stopVPN();
    }
}
