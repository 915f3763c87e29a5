/*
 * Holds tuning values for speed tests and for switching between Wi-Fi and cellular, bound from
 * JSON by Gson. Each field starts with a default in its initializer. Because the class has a
 * no-argument constructor, Gson keeps that default whenever the JSON leaves the key out.
 */
package com.netease.uuromsdk.model;

import base.common.core.data.json.Validatable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * isValid always returns true, so any parsed instance is accepted, including one that keeps every
 * default.
 */
public class NetworkSwitch implements Validatable {
    @Expose
    @SerializedName("speed_test_interval")
    public int speedTestInterval = 5000;
    @Expose
    @SerializedName("speed_test_timeout")
    public int speedTestTimeout = 1000;
    @Expose
    @SerializedName("speed_test_echo_times")
    public int speedTestEchoTimes = 10;
    @Expose
    @SerializedName("wifi_signal_strength")
    public int wifiSignalStrength = -80;
    @Expose
    @SerializedName("wifi2cellular_ping")
    public int wifi2cellularPing = 0;
    @Expose
    @SerializedName("wifi2cellular_ping_max")
    public int wifi2cellularPingMax = -1;
    @Expose
    @SerializedName("wifi2cellular_loss")
    public float wifi2cellularLoss = 0f;
    @Expose
    @SerializedName("wifi2cellular_loss_max")
    public float wifi2cellularLossMax = 0.2f;
    @Expose
    @SerializedName("wifi2cellular_deviation")
    public float wifi2cellularDeviation = -1f;
    @Expose
    @SerializedName("wifi2cellular_deviation_max")
    public float wifi2cellularDeviationMax = -1f;
    @Expose
    @SerializedName("cellular2wifi_ping")
    public int cellular2wifiPing = 0;
    @Expose
    @SerializedName("cellular2wifi_ping_max")
    public int cellular2wifiPingMax = -1;
    @Expose
    @SerializedName("cellular2wifi_loss")
    public float cellular2wifiLoss = 0f;
    @Expose
    @SerializedName("cellular2wifi_loss_max")
    public float cellular2wifiLossMax = 0.1f;
    @Expose
    @SerializedName("cellular2wifi_deviation")
    public float cellular2wifiDeviation = -1f;
    @Expose
    @SerializedName("cellular2wifi_deviation_max")
    public float cellular2wifiDeviationMax = -1f;
    @Expose
    @SerializedName("no_proxy_duration")
    public int noProxyDuration = 30000;

    @Override
    public boolean isValid() {
        return true;
    }
}
