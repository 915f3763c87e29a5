/*
 * Holds per-address ping, loss and deviation figures parsed from JSON, and builds a log object
 * from them. The class does not implement Validatable.
 */
package com.netease.uuromsdk.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QoSTarget {
    @Expose
    @SerializedName("ip")
    public String ip;

    @Expose
    @SerializedName("ping")
    public int ping;

    @Expose
    @SerializedName("loss")
    public int loss;

    @Expose
    @SerializedName("deviation")
    public int deviation;

    /**
     * Copies the three metrics into a new JsonObject and leaves out ip.
     */
    public JsonObject toLogObject() {
        JsonObject obj = new JsonObject();
        obj.addProperty("ping", ping);
        obj.addProperty("loss", loss);
        obj.addProperty("deviation", deviation);
        return obj;
    }
}
