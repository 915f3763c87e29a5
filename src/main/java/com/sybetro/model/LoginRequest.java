/*
 * Serves as the Gson body for a login call, where each @Expose field is written under its
 * @SerializedName key. Construction fills several fields in: the platform name, the SDK level, the
 * first supported ABI, and the app version and channel read from the DividerConfig.ErrorReporter
 * providers. @Keep preserves the field names that this reflection depends on.
 */
package com.sybetro.model;

import android.os.Build;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
final class LoginRequest {
    @Expose
    @SerializedName(value = "username")
    String username;

    @Expose
    @SerializedName(value = "password")
    String password;

    @Expose
    @SerializedName(value = "game_id")
    String gid;

    @Expose
    @SerializedName(value = "brand")
    String brand;

    @Expose
    @SerializedName(value = "session_id")
    @Nullable
    Long sessionId = null;

    @Expose
    @SerializedName(value = "extra_info")
    @Nullable
    ExtraInfo extra;

    @Expose
    @SerializedName(value = "tcp_proxy_encrypt_on")
    @Nullable
    Integer tcpEncrypt = null;

    @Expose
    @SerializedName(value = "dual_channel_on")
    @Nullable
    Integer dualChannel = null;

    @Expose
    @SerializedName(value = "tcpip_over_udp")
    @Nullable
    Integer tcpIpOverUdp = null;

    @Expose
    @SerializedName(value = "system_type")
    String systemType = "android";

    /**
     * The SDK level is sent as a string, so SDK_INT 33 becomes "33".
     */
    @Expose
    @SerializedName(value = "system_version")
    String systemVersion = String.valueOf(Build.VERSION.SDK_INT);

    @Expose
    @SerializedName(value = "app_version")
    String appVersion = String.valueOf(DividerConfig.ErrorReporter.getProviders().getAppVersionCode().invoke());

    @Expose
    @SerializedName(value = "channel")
    String channel = DividerConfig.ErrorReporter.getProviders().getChannel().invoke();

    /**
     * Element zero of SUPPORTED_ABIS is the device's most preferred ABI.
     */
    @Expose
    @SerializedName(value = "abi")
    String abi = Build.SUPPORTED_ABIS[0];

    @Expose
    @SerializedName(value = "network_stack")
    String networkStack = "system";

    /**
     * pseudo_boost defaults to 0, while mtu below starts as null.
     */
    @Expose
    @SerializedName(value = "pseudo_boost")
    Integer pseudoBoost = 0;

    @Expose
    @SerializedName(value = "mtu")
    Integer mtu = null;
}
