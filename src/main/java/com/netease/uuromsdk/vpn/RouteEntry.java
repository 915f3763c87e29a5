package com.netease.uuromsdk.vpn;

import com.netease.uuromsdk.utils.ObjectUtils;

/**
 * Route record. matches() compares every field except dataSize, so entries that differ only in
 * dataSize count as matching.
 */
public class RouteEntry {
    public String host;
    public int port;
    public String sourceAddress;
    public int sourcePort;
    public int ipVersion;
    public int protocol;
    public int dataSize;
    public boolean enabled;

    RouteEntry(String host, int port, String sourceAddress, int sourcePort, int ipVersion, int protocol, int dataSize, boolean enabled) {
        this.host = host;
        this.port = port;
        this.sourceAddress = sourceAddress;
        this.sourcePort = sourcePort;
        this.ipVersion = ipVersion;
        this.protocol = protocol;
        this.dataSize = dataSize;
        this.enabled = enabled;
    }

    /**
     * dataSize is left out on purpose: the caller's dataSize plays no part in the result.
     */
    boolean matches(String host, int port, String sourceAddress, int sourcePort, int ipVersion, int protocol, boolean enabled) {
        return ObjectUtils.objectsEqual(this.host, host)
                && ObjectUtils.objectsEqual(this.sourceAddress, sourceAddress)
                && this.port == port
                && this.sourcePort == sourcePort
                && this.ipVersion == ipVersion
                && this.protocol == protocol
                && this.enabled == enabled;
    }
}
