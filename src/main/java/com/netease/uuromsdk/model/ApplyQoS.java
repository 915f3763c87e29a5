/*
 * Groups a private IP, a phone string and a list of QoSTarget entries under Gson field names.
 */
package com.netease.uuromsdk.model;

import base.common.core.data.json.JsonFormatter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ApplyQoS {
    @Expose
    @SerializedName("private_ip")
    public String privateIP;

    @Expose
    @SerializedName("phone")
    public String phone;

    @Expose
    @SerializedName("server")
    public ArrayList<QoSTarget> server;


    /**
     * Renders the object as JSON through JsonFormatter, so logging it shows its serialized form.
     */
    @Override
    public String toString() {
        return new JsonFormatter().toJson(this);
    }
}
