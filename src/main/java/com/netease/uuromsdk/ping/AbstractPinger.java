/*
 * Holds the UDP probe machinery that the sender and receiver threads share: one datagram socket, a
 * table of send times keyed by sequence number, and big-endian conversion between a sequence
 * number and the 4-byte probe payload. The sender takes a sequence from nextSequence, which stamps
 * the current time, and encodes it into the packet. The receiver decodes the reply payload and
 * looks the time up again through getSendTime. The running flag is volatile so both threads see
 * shutdown, which also closes the socket to unblock a pending receive.
 */
package com.netease.uuromsdk.ping;

import android.util.SparseArray;

import com.netease.uuromsdk.model.Acc;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.List;

/**
 * ping core
 */
public abstract class AbstractPinger {

    /**
     * Maps sequence number to send time in milliseconds; it is guarded by this object's lock
     * through the synchronized accessors.
     */
    private SparseArray<Long> sendTimes;

    /**
     * Probe payload length: exactly one big-endian int carrying the sequence number.
     */
    final int packetSize = 4;

    private DatagramSocket socket;

    volatile boolean running = false;

    AbstractPinger() {
        sendTimes = new SparseArray<>();
    }

    public static class PingTarget {
        public InetAddress address;
        public int port;
        public Acc account;

        public PingTarget(InetAddress address, int port) {
            this.address = address;
            this.port = port;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Equality and hash both include account, so a target with an account never equals one
            // built from just address and port.
            if (o == null || PingTarget.class != o.getClass()) return false;

            PingTarget that = (PingTarget) o;

            if (port != that.port) return false;
            if (address != null ? !address.equals(that.address) : that.address != null) return false;
            return account != null ? account.equals(that.account) : that.account == null;

        }

        @Override
        public int hashCode() {
            int result = address != null ? address.hashCode() : 0;
            result = 31 * result + port;
            result = 31 * result + (account != null ? account.hashCode() : 0);
            return result;
        }
    }

    public static class PingResult {
        public int avgTime;
        public int minTime;
        public int maxTime;
        public float lossRate;
        public int jitter;
        public PingTarget target;
    }

    public interface PingListener {
        void onError(Throwable e);

        void onProgress(int progress);

        void onResult(List<PingResult> result);
    }

    /**
     * Reverse of intToBytes: reads bytes[0] as the most significant byte and masks each byte to
     * drop sign extension, so {0,0,1,2} gives 258.
     */
    int bytesToInt(byte[] bytes){
        int num = bytes[3] & 0xFF;
        num |= ((bytes[2] << 8) & 0xFF00);
        num |= ((bytes[1] << 16) & 0xFF0000);
        num |= ((bytes[0] << 24) & 0xFF000000);
        return num;
    }

    synchronized Long getSendTime(int seq) {
        return sendTimes.get(seq);
    }

    /**
     * Applies the timeout only when it is positive, leaving the current one otherwise; the buffer
     * sizes are passed through as given.
     */
    DatagramSocket configureSocket(int timeout, int sendBuffer,  int recvBuffer) throws SocketException {
        DatagramSocket s = getSocket();
        if (s != null) {
            if (timeout > 0) s.setSoTimeout(timeout);
            s.setSendBufferSize(sendBuffer);
            s.setReceiveBufferSize(recvBuffer);
        }
        return s;
    }

    synchronized void clearSendTimes() {
        sendTimes.clear();
    }

    void intToBytes(int value, byte[] bytes){
        bytes[0] = (byte) (value>>24);
        bytes[1] = (byte) (value>>16);
        bytes[2] = (byte) (value>>8);
        bytes[3] = (byte) (value);
    }

    /**
     * Sequences are the table size, so after clearSendTimes they run 0, 1, 2 and so on, and append
     * keeps the keys in ascending order.
     */
    synchronized int nextSequence() {
        long now = System.currentTimeMillis();
        int seq = sendTimes.size();
        sendTimes.append(seq, now);
        return seq;
    }

    /**
     * Created once per run and shared with the receiver, so replies arrive on the local port the
     * probes were sent from. A run after the socket was closed gets a new one.
     */
    DatagramSocket getSocket() throws SocketException {
        if (socket == null || socket.isClosed()) {
            synchronized (AbstractPinger.class) {
                if (socket == null || socket.isClosed()) {
                    socket = new DatagramSocket();
                }
            }
        }
        return socket;
    }

   synchronized void shutdown() {
        running = false;
        if (socket != null && !socket.isClosed()) socket.close();
    }

}
