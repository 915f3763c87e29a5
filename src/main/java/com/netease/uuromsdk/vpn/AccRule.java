/*
 * Per-game acceleration rule whose @Expose fields Gson reads and writes under their serialized
 * names. It holds routes, route domains and hosts, the TCP encryption and dual channel switches,
 * and the runtime figures beginTime, accPercent, lossRate and ping.
 */
package com.netease.uuromsdk.vpn;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.uuromsdk.model.Host;
import com.netease.uuromsdk.model.Route;
import com.netease.uuromsdk.model.RouteDomain;

import java.util.List;

/**
 * There is no no-arg constructor, so Gson creates instances without running the field
 * initializers; a JSON without beginTime yields 0, not -1.
 */
public class AccRule {

    @Expose
    @SerializedName("gid")
    public String gid;

    @Expose
    @SerializedName("route")
    public List<Route> routes;

    @Expose
    @SerializedName("route_domains")
    public List<RouteDomain> routeDomains;

    @Expose
    @SerializedName("hosts")
    public List<Host> hosts;

    @Expose
    @SerializedName("enable_tcp_encryption")
    public boolean enableTcpEncryption;

    @Expose
    @SerializedName("dual_channel")
    public boolean dualChannel;

    /**
     * Stays -1 until the first main link login. MainLinkCallback sets it once and reads it to
     * decide when error 7 gives up.
     */
    @Expose
    @SerializedName("beginTime")
    public long beginTime = -1;

    @Expose
    @SerializedName("accPercent")
    public int accPercent = 80;

    /**
     * lossRate and ping start at -1 until a value is set; accPercent starts at 80.
     */
    @Expose
    @SerializedName("lossRate")
    public int lossRate = -1;

    @Expose
    @SerializedName("ping")
    public int ping = -1;

    /**
     * The runtime figures are not parameters, so here they keep their field defaults.
     */
    public AccRule(String gid, List<Route> routes, List<RouteDomain> routeDomains, List<Host> hosts, boolean enableTcpEncryption, boolean dualChannel) {
        this.gid = gid;
        this.routes = routes;
        this.routeDomains = routeDomains;
        this.hosts = hosts;
        this.enableTcpEncryption = enableTcpEncryption;
        this.dualChannel = dualChannel;
    }

}
