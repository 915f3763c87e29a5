/*
 * Reacts to VPN service lifecycle callbacks. On start it begins the scheduler and a foreground
 * notification, on stop it ends both, and on close it passes the close code to the RomSdkKit
 * singleton.
 */
package com.quameza.romsdk.internal.vpn

import com.quameza.romsdk.RomSdkKit
import com.sybetro.model.ServiceCloseCode
import util.AppContextHolder
import util.ForegroundNotifier
import util.Scheduler
import vpn.VpnServiceListener

public class RomSdkVpnService : VpnServiceListener() {
    override fun onServiceStarted() {
        // 600000 ms = 10 minutes
        Scheduler.start(600000L)
        ForegroundNotifier.start(AppContextHolder.get())
    }

    override fun onStateChanged() {
    }

    override fun onConfigChanged() {
    }

    override fun onServiceError(e: Exception) {
    }

    override fun onServiceStopped(force: Boolean) {
        // Undoes both steps taken in onServiceStarted.
        Scheduler.stop()
        ForegroundNotifier.stop(AppContextHolder.get())
    }

    override fun onServiceClosed(code: ServiceCloseCode) {
        RomSdkKit.getInstance().onVpnServiceClosed(code)
    }

}
