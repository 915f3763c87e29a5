/*
 * Holds ping, loss, load and isp integers and a load threshold, and normalizes them during
 * validation.
 */
package com.netease.uuromsdk.model;

import base.common.core.data.json.Validatable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Config implements Validatable {
    @Expose
    @SerializedName("ping")
    public int ping;

    @Expose
    @SerializedName("loss")
    public int loss;

    @Expose
    @SerializedName("load")
    public int load;

    @Expose
    @SerializedName("isp")
    public int isp;

    @Expose
    @SerializedName("load_threshold")
    public float loadThreshold;


    /**
     * Clamps each negative field to 0 and then accepts only a threshold below 1; for example, -0.2
     * becomes 0 and passes, while 1.0 fails.
     */
    @Override
    public boolean isValid() {
        if (ping < 0) {
            ping = 0;
        }

        if (loss < 0) {
            loss = 0;
        }

        if (load < 0) {
            load = 0;
        }

        if (isp < 0) {
            isp = 0;
        }

        if (loadThreshold < 0) {
            loadThreshold = 0;
        }

        return !(loadThreshold >= 1);
    }

    /**
     * Holds only the string constant CONTENT.
     */
    public static class Column {
        public static final String CONTENT = "content";

    }
}
