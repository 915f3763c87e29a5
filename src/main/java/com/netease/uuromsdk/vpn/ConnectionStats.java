/*
 * Mutable counters for one remote endpoint, filled in by the divider thread.
 */
package com.netease.uuromsdk.vpn;

import java.util.ArrayList;
import java.util.List;

/**
 * Traffic seen by the divider thread for one remote host, port and protocol: connection count,
 * bytes, and the domains resolved to that host.
 */
public class ConnectionStats {
    public String host;
    public int port;
    public int uid;
    public String packageName;
    public int protocol;
    /**
     * bytes and count start at zero; the fields are public and are changed in place.
     */
    public long bytes;
    public int count;
    /**
     * Starts empty; being a list, it can hold the same domain more than once.
     */
    public List<String> hosts = new ArrayList<>();

    ConnectionStats(String host, int port, int uid, String packageName, int protocol) {
        this.host = host;
        this.port = port;
        this.uid = uid;
        this.packageName = packageName;
        this.protocol = protocol;
    }
}
