/*
 * Models the acceleration configuration the server returns: node lists, routes, host and domain
 * rules, feature switches and multi-path settings. Gson fills the exposed fields, and the
 * no-argument constructor sets defaults that fields missing from the JSON keep. isValid both
 * checks and rewrites the object: it filters invalid entries out of several lists, fills null
 * collections, and may override blockDoT in debug builds, so run it before reading the fields.
 */
package com.quameza.romsdk.internal.model.response;

import androidx.annotation.Nullable;

import com.quameza.romsdk.internal.utils.DebugInfo;
import com.sybetro.model.AccNode;
import com.sybetro.model.BanItem;
import com.sybetro.model.GameSpeedNode;
import com.sybetro.model.HostNode;
import com.sybetro.model.MultiPathConfig;
import com.sybetro.model.NodeConfig;
import com.sybetro.model.PortBlackItem;
import com.sybetro.model.RouteDomain;
import com.sybetro.model.RouteNode;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ps.framework.network.GsonHelper;
import com.ps.framework.utils.ValidateUtils;

import util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccResponse extends NetworkResponse {

    /**
     * 不使用双路信道加速
     */
    public static final String DUAL_CHANNEL_OFF = "off";

    /**
     * TCP 和 UDP 均使用双路信道加速
     */
    public static final String DUAL_CHANNEL_TCP_AND_UDP = "tcp_and_udp";

    /**
     * 仅 UDP 使用双路信道加速
     */
    public static final String DUAL_CHANNEL_UDP = "udp";

    /**
     * Sets the switches to false, dual channel to off, and the ban list, ping map and port
     * blacklist to empty. multiPathAcc, multiPathConfig, gameRegionEcho and ping stay null when
     * the JSON leaves them out.
     */
    public AccResponse() {
        this.banlist = new ArrayList<BanItem>();
        this.processBoost = false;
        this.whiteListBoost = false;
        this.needCheckBackgroundApplication = false;
        this.pseudoBoost = false;
        this.enableMultiPathAcc = false;
        this.smartBoost = false;
        dualChannel = DUAL_CHANNEL_OFF;
        blockDoT = false;
        tProxyPings = new HashMap<>();
        portBlackList = new ArrayList<>();
    }
    @Expose
    @SerializedName("acc")
    public List<AccNode> acc;
    @Expose
    @SerializedName("hosts")
    public List<HostNode> hosts;
    @Expose
    @SerializedName("route")
    public ArrayList<RouteNode> route;
    @Expose
    @SerializedName("route_domains")
    public ArrayList<RouteDomain> routeDomains;
    @Expose
    @SerializedName("config")
    public NodeConfig config;
    @Expose
    @SerializedName("banlist")
    public List<BanItem> banlist;

    @Expose
    @SerializedName("process_boost")
    public boolean processBoost;

    @Expose
    @SerializedName("check_apk_signature")
    public boolean checkApkSignature;

    @Expose
    @SerializedName("white_list_boost")
    public boolean whiteListBoost;

    @Expose
    @SerializedName("need_check_background_application_v2")
    public boolean needCheckBackgroundApplication;

    @Expose
    @SerializedName("pseudo_boost_v2")
    public boolean pseudoBoost;

    /**
     * 多路径加速开关
     */
    @Expose
    @SerializedName("enable_multi_path_acc")
    public boolean enableMultiPathAcc;

    /**
     * 智能疏通开关
     */
    @Expose
    @SerializedName("smart_boost")
    public boolean smartBoost;

    /**
     * 多路加速集合
     */
    @Expose
    @SerializedName("multi_path_acc")
    @Nullable
    public ArrayList<List<AccNode>> multiPathAcc;

    /**
     * Meant to hold one of the DUAL_CHANNEL_ constants, but isValid does not check the value.
     */
    @Expose
    @SerializedName("dual_channel")
    public String dualChannel;

    @Expose
    @SerializedName("tcpip_over_udp_port_range")
    public List<Integer> tcpIpOverUdpPortRange;

    @Expose
    @SerializedName("block_dot")
    public boolean blockDoT;

    @Expose
    @SerializedName("net_to_ping_ips")
    public Map<String, List<String>> tProxyPings;

    /**
     * 多路加速配置
     */
    @Nullable
    @Expose
    @SerializedName("multi_path_config")
    public MultiPathConfig multiPathConfig;

    @Nullable
    @Expose
    @SerializedName("game_region_echo")
    public Map<String, GameSpeedNode> gameRegionEcho;

    @Nullable
    @Expose
    @SerializedName("game_ping")
    public GameSpeedNode ping;

    @Expose
    @SerializedName("port_blacklist")
    public List<PortBlackItem> portBlackList;

    /**
     * Runs its checks in a fixed order and returns false at the first one that fails. Every
     * failure is logged except an invalid route list. Once the required parts pass, optional parts
     * are cleaned rather than rejected. The exception is the game region speed nodes, where one
     * bad node fails the whole response.
     */
    @Override
    public boolean isValid() {
        // In debuggable builds a debug setting can force blockDoT on or off over the server value.
        // Any other mode value leaves the received value as it is.
        if (DebugInfo.sDebuggable){
            if (DebugInfo.sBlockDot == DebugInfo.BlockDotMode.OPEN.ordinal()){
                blockDoT = true;
            } else if (DebugInfo.sBlockDot == DebugInfo.BlockDotMode.CLOSE.ordinal()){
                blockDoT = false;
            }
        }
        // acc and hosts are replaced by lists filtered through ValidateUtils.removeInvalid before
        // any check, so the emptiness test below sees only the entries that survived.
        acc = ValidateUtils.removeInvalid(acc);
        hosts = ValidateUtils.removeInvalid(hosts);

        final String tag = "DATA";
        // Every failing branch that falls through to the final log assigns this. The success
        // branch returns before it is read.
        final String reason;

        final String prefix = "The node configuration is invalid: ";

        if (acc.isEmpty()) {
            reason = "Accelerator node list is empty";
        } else if (!ValidateUtils.isValid(route)) {
            return false;
        } else if (!ValidateUtils.isValid(config)) {
            reason = prefix + new GsonHelper().dump(config);
        } else if (!ValidateUtils.isValid(routeDomains == null ? routeDomains = new ArrayList<>() : routeDomains)) {
            reason = "routeDomains list is invalid: " + new GsonHelper().dump(routeDomains);
        } else {
            // When multi-path acceleration is on, each path group is replaced at the same index by
            // its copy filtered through removeInvalid.
            if(enableMultiPathAcc && multiPathAcc != null){
                String invalidMultiLine = "Invalid multiline boost node: ";
                for(int i = 0; i < multiPathAcc.size(); i++) {
                    multiPathAcc.set(i,ValidateUtils.removeInvalid(multiPathAcc.get(i), invalidMultiLine));
                }
            }

            // 多路加速配置无效时仅记录日志
            if(enableMultiPathAcc && null != multiPathConfig && !multiPathConfig.isValid()){
                Logger2.log(tag, "Multi-line boost configuration is invalid: " + new GsonHelper().dump(multiPathConfig));
            }

            // One invalid speed node rejects the whole response, unlike the lists above, which are
            // only filtered.
            if (gameRegionEcho != null) {
                for (GameSpeedNode gameRegionRealIpSpeed : gameRegionEcho.values()) {
                    if (!ValidateUtils.isValid(gameRegionRealIpSpeed)) {
                        Logger2.log(tag, "Invalid game area speed node: " + new GsonHelper().dump(gameRegionRealIpSpeed));
                        return false;
                    }
                }
            }

            // An explicit null in the JSON makes Gson overwrite the constructor's empty map, so
            // the map is recreated here before it is iterated.
            if(tProxyPings == null){
                tProxyPings = new HashMap<>();
            }
            // 移除空项
            Iterator<Map.Entry<String, List<String>>> iterator = tProxyPings.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String, List<String>> next = iterator.next();
                // For example, with {"a": [], "b": ["x"], null: ["y"]} only the "b" entry is kept.
                if(next.getKey() == null || next.getValue() == null || next.getValue().isEmpty()){
                    iterator.remove();
                }
            }

            // Invalid port blacklist entries are filtered out rather than failing the response.
            portBlackList = ValidateUtils.removeInvalid(portBlackList,"invalid port_blacklist:");

            return true;
        }

        Logger2.log(tag, reason);
        return false;
    }
}
