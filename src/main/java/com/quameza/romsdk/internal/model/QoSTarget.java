/*
 * Plain Gson holder for a target's ping, loss, ip and deviation; missing numbers stay 0 and
 * nothing is validated.
 */
package com.quameza.romsdk.internal.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QoSTarget {
    @SerializedName("ping")
    @Expose
    public int ping;

    @SerializedName("loss")
    @Expose
    public int loss;

    @SerializedName("ip")
    @Expose
    public String ip;

    @SerializedName("deviation")
    @Expose
    public int deviation;
}
