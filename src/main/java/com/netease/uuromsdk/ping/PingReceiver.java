/*
 * Runs the receive side of a ping run on its own thread, matching each 4-byte reply on the shared
 * socket to its send time by the sequence inside and to its target by source address and port. For
 * each match it records the round-trip time and posts progress. It stops when every expected reply
 * has arrived or the run is stopped. A receive timeout or the sender closing the socket ends it
 * early, giving results from what arrived or an error if nothing did.
 */
package com.netease.uuromsdk.ping;

import com.netease.uuromsdk.utils.ErrorReporter;
import com.netease.uuromsdk.utils.FeedbackLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

class PingReceiver extends Thread {

    final Pinger pinger;

    PingReceiver(Pinger pinger) {
        this.pinger = pinger;
    }

    @Override
    public void run() {
        super.run();

        setPriority(Thread.MAX_PRIORITY);

        byte[] recvBuf = new byte[pinger.packetSize];
        DatagramPacket recvDatagram = new DatagramPacket(recvBuf, recvBuf.length);

        try {
            // The run's socket: once the sender closes it, receive ends with a SocketException.
            DatagramSocket socket = pinger.getSocket();

            // Expected replies are the distinct targets times pingCount, e.g. 3 targets and 5
            // rounds give 15.
            while (pinger.getReceivedCount() != pinger.rttsByTarget.size() * pinger.pingCount && pinger.running) {
                socket.receive(recvDatagram);
                byte[] bytes = recvDatagram.getData();

                try {
                    int seq = pinger.bytesToInt(bytes);
                    final Long sendTime = pinger.getSendTime(seq);

                    // Replies whose sequence was never sent in this run are ignored.
                    if (sendTime == null) {
                        continue;
                    }
                    InetAddress address = recvDatagram.getAddress();

                    // Convert an IPv4-compatible IPv6 address back into its dotted IPv4 form
                    if(address instanceof Inet6Address && ((Inet6Address) address).isIPv4CompatibleAddress()) {
                        String host = address.getHostAddress();
                        String[] split = host.split(":");
                        // Each group is padded to its four hex digits, e.g. "a00" and "1" give 0a000001.
                        String substring = String.format("%4s%4s", split[split.length-2], split[split.length-1]).replace(' ', '0');
                        StringBuilder sb = new StringBuilder();
                        // Each pair of hex digits becomes one decimal octet, so 0a000001 yields
                        // 10.0.0.1.
                        for(int i = 0; i < substring.length(); i+=2) {
                            sb.append(Integer.parseInt(substring.substring(i, i + 2), 16));
                            sb.append('.');
                        }
                        sb.deleteCharAt(sb.length()-1);

                        address = InetAddress.getByName(sb.toString());
                    }
                    // The lookup key is built with no account, matching the keys addTarget stores;
                    // replies from an unknown address or port are dropped.
                    final AbstractPinger.PingTarget target = new AbstractPinger.PingTarget(address, recvDatagram.getPort());
                    final ArrayList<Long> list = pinger.rttsByTarget.get(target);
                    if(list == null) {
                        continue;
                    }
                    list.add(System.currentTimeMillis() - sendTime);
                    // With 15 expected replies and 6 recorded, progress is 6*100/15 = 40.
                    int progress = pinger.getReceivedCount() * 100 / (pinger.rttsByTarget.size() * pinger.pingCount);
                    pinger.postProgress(progress);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ErrorReporter.report(new Exception("Ping receive content decoded as Long failed from " + recvDatagram.getAddress()));
                    FeedbackLogger.getInstance().logError("BOOST", "测速回包格式化失败 => " + e.getMessage() + ", IP: " + recvDatagram.getAddress());
                }

            }

            if(pinger.isRunning())
                pinger.computeResults();
            pinger.stop();
        } catch (IOException e) {
            // Either the receive timed out or the socket was closed, so what has been collected is
            // final; results are computed before stop because stop clears the samples.
            if(e instanceof SocketTimeoutException || e instanceof SocketException) {
                if(pinger.getReceivedCount() == 0)
                    pinger.postError(e);
                else
                    pinger.computeResults();
                pinger.stop();

            }else {
                pinger.postError(e);
            }
        }
    }
}
