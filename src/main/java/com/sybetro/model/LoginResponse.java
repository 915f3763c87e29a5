/*
 * Serves as the Gson target for the login reply. When a key is absent, the primitive fields keep 0
 * (or the zero char) and encryptMethod stays null.
 */
package com.sybetro.model;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
final class LoginResponse {
    @Expose
    @SerializedName(value = "result")
    int result;
    @Expose
    @SerializedName(value = "error_code")
    int errorCode;
    @Expose
    @SerializedName(value = "session_id")
    long sessionId;
    @Expose
    @Nullable
    @SerializedName(value = "encrypt_method")
    String encryptMethod;
    @Expose
    @SerializedName(value = "encrypt_key")
    char encryptKey;
    @Expose
    @SerializedName(value = "dual_channel_on")
    int dualChannel;
    @Expose
    @SerializedName(value = "tcpip_over_udp")
    int tcpipOverUdp;
    @Expose
    @SerializedName(value = "mtu")
    int mtu;
}
