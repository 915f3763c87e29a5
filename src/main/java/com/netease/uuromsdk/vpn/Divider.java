package com.netease.uuromsdk.vpn;

import java.net.DatagramSocket;
import java.net.Socket;

/**
 * Divider state callbacks and socket protection.
 */

public interface Divider {
    void onClosed();

    /**
     * Each protect call returns whether protection succeeded.
     */
    boolean protectFd(int fd);

    boolean protectDatagram(DatagramSocket socket);

    boolean protectSocket(Socket socket);

    void start();

    /**
     * Stops the VPN without waiting for the divider to report closed.
     */
    void stop();

    boolean isRunning();
}
