/*
 * Holds a JSON-bound setting with an on/off flag, a time threshold and a crash count limit.
 */
package com.netease.uuromsdk.model;

import base.common.core.data.json.Validatable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReinstallConfig implements Validatable {
    @Expose
    @SerializedName("enable")
    public boolean enable;
    @Expose
    @SerializedName("time_threshold")
    public long timeThreshold;
    @Expose
    @SerializedName("crash_count_limit")
    public int crashCountLimit;

    @Override
    public boolean isValid() {
        // enable is not checked; missing keys leave both numbers at 0, which fails. For example,
        // {"time_threshold":1,"crash_count_limit":3} passes.
        return timeThreshold > 0 && crashCountLimit > 0;
    }
}
