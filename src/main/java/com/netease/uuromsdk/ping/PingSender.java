/*
 * Sends the probes of one run on its own thread. It resets sequence numbers, configures the shared
 * socket and optionally binds it to the pinger's Network. It then sends pingCount rounds with one
 * probe per distinct target, pausing between batches. The receiver is started just before the
 * first send, after that probe's send time is recorded. Once sending is done the thread waits one
 * timeout for late replies and closes the socket, which ends the receiver's blocking receive.
 */
package com.netease.uuromsdk.ping;

import android.annotation.TargetApi;
import android.net.Network;
import android.os.Build;

import com.netease.ps.framework.utils.DeviceUtils;
import com.netease.uuromsdk.utils.ErrorReporter;
import com.netease.uuromsdk.vpn.ProxyManage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ConcurrentModificationException;
import java.util.Set;

class PingSender extends Thread {

    final Pinger pinger;

    PingSender(Pinger pinger) {
        this.pinger = pinger;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public void run() {
        super.run();

        setPriority(Thread.MAX_PRIORITY);

        try {
            DatagramSocket s;
            pinger.clearSendTimes();
            s = pinger.configureSocket(pinger.timeoutMs, 2 * 1024 * 1024, 2 * 1024 * 1024);

            ProxyManage.protect(s);
            if(DeviceUtils.isAtLeastLollipopMr1()){
                // network is held as Object and is bound only when it is an android.net.Network on
                // API 22 or newer; a bind failure is reported and ends the run through postError.
                if(pinger.network instanceof Network){
                    try {
                        ((Network) pinger.network).bindSocket(s);
                    } catch (Exception exception) {
                        ErrorReporter.report(exception);
                        throw exception;
                    }
                }
            }
            // Iterating the map keys sends once per address and port even if addTarget was given
            // duplicates.
            Set<Pinger.PingTarget> targets = pinger.rttsByTarget.keySet();
            final byte[] buf = new byte[pinger.packetSize];
            DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length);
            int batchCount = 0;
            for (int i = 0; i < pinger.pingCount && pinger.running; i++) {
                for(Pinger.PingTarget target : targets) {
                    if(!pinger.running)
                        break;

                    int seq = pinger.nextSequence();
                    pinger.intToBytes(seq, buf);

                    datagramPacket.setAddress(target.address);
                    datagramPacket.setPort(target.port);
                    datagramPacket.setData(buf);
                    datagramPacket.setLength(buf.length);

                    if(!pinger.receiverStarted) {
                        pinger.startReceiver();
                    }

                    // A failed send is only printed; its sequence gets no reply, so it counts as
                    // lost.
                    try {
                        s.send(datagramPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    batchCount ++;
                    // E.g. with batchSize 35 and 175 probes, the thread sleeps after the 35th,
                    // 70th, 105th, 140th and 175th send.
                    if(batchCount >= pinger.batchSize) {
                        batchCount = 0;
                        if(!pinger.noBatchDelay) {
                            try {
                                Thread.sleep(pinger.batchIntervalMs);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                ErrorReporter.report(e);
                            }
                        }
                    }
                }
            }
            try {
                Thread.sleep(pinger.timeoutMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            s.close();
        } catch (IOException | ConcurrentModificationException e) {
            e.printStackTrace();
            pinger.postError(e);
        }
    }
}
