/*
 * Implements Divider over an UUVpnService. Socket protection goes to service.protect. start, stop
 * and onClosed set the service's dividerRunning flag, which isRunning() reads. onClosed and stop
 * both clear it and call checkAndCloseVpn.
 */
package com.netease.uuromsdk.vpn;

import com.netease.uuromsdk.event.DividerRunningResult;
import com.netease.uuromsdk.utils.FeedbackLogger;

import org.greenrobot.eventbus.EventBus;

import java.net.DatagramSocket;
import java.net.Socket;

class VpnDividerImpl implements Divider {
    final UUVpnService service;

    VpnDividerImpl(UUVpnService service) {
        this.service = service;
    }

    @Override
    public void onClosed() {
        FeedbackLogger.getInstance().logInfo("BOOST", "divider\u5df2\u5173\u95ed");
        service.dividerRunning = false;
        service.checkAndCloseVpn();
    }

    @Override
    public boolean protectFd(int fd) {
        return service.protect(fd);
    }

    @Override
    public boolean protectDatagram(DatagramSocket socket) {
        return service.protect(socket);
    }

    @Override
    public boolean protectSocket(Socket socket) {
        return service.protect(socket);
    }

    @Override
    public void start() {
        service.dividerRunning = true;
        // Subscribers on the default EventBus learn that the divider is running.
        EventBus.getDefault().post(new DividerRunningResult(true));
        // When the start did not come from the user, the boost cache is restored and isFromUser is
        // set, so this runs at most once until the flag is cleared again.
        if (!service.isFromUser) {
            service.isFromUser = true;
            ProxyManage.restoreBoostCache();
        }
    }

    @Override
    public void stop() {
        // Forced stop: the divider counts as stopped whatever the engine says.
        service.dividerRunning = false;
        service.checkAndCloseVpn();
    }

    @Override
    public boolean isRunning() {
        return service.dividerRunning;
    }
}
