package com.netease.uuromsdk.vpn;

import com.netease.uuromsdk.utils.ObjectUtils;

/**
 * Route record. matches() compares every field except level, so entries that differ only in level
 * count as matching.
 */
public class RouteEntry {
    public String host;
    public int port;
    public String user;
    public int type;
    public int mode;
    public int flags;
    public int level;
    public boolean enabled;

    RouteEntry(String host, int port, String user, int type, int mode, int flags, int level, boolean enabled) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.type = type;
        this.mode = mode;
        this.flags = flags;
        this.level = level;
        this.enabled = enabled;
    }

    /**
     * level is left out on purpose: the caller's level plays no part in the result.
     */
    boolean matches(String host, int port, String user, int type, int mode, int flags, boolean enabled) {
        return ObjectUtils.objectsEqual(this.host, host)
                && ObjectUtils.objectsEqual(this.user, user)
                && this.port == port
                && this.type == type
                && this.mode == mode
                && this.flags == flags
                && this.enabled == enabled;
    }
}
