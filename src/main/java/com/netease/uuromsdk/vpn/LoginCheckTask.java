/*
 * Runnable that reads the owner MainLink's running, sessionId and initThread fields when it runs
 * and may call reconnect.
 */
package com.netease.uuromsdk.vpn;

import com.netease.ps.framework.utils.Logger;

/**
 * One-shot check posted 5 s after the login send. If no session id has arrived by then (still -1
 * or -2), the link is rebuilt.
 */
class LoginCheckTask implements Runnable {
    /**
     * The owner's fields are read at run time, not captured when the task is posted.
     */
    final MainLink owner;

    LoginCheckTask(MainLink owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        //若停止
        if (!owner.running) {
            Logger.log("heart beat canceled, mRunning = false");
            return;
        }
        // No session assigned yet: login did not complete
        if (owner.sessionId == -1 || owner.sessionId == -2) {
            // reconnect() and disconnect() null initThread, so a check left over from a torn-down
            // attempt does nothing.
            if (owner.initThread != null) {
                owner.reconnect();
            }
        }
    }
}
