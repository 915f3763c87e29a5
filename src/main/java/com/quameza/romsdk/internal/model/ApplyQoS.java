/*
 * Gson model of a QoS request carrying a list of server targets, a phone value and a private IP,
 * with toString giving its serialized form.
 */
package com.quameza.romsdk.internal.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ps.framework.network.GsonHelper;

import java.util.ArrayList;

public class ApplyQoS {
    @Expose
    @SerializedName("server")
    public ArrayList<QoSTarget> server;
    @Expose
    @SerializedName("phone")
    public String phone;

    /**
     * Maps the JSON key "private_ip" to this field.
     */
    @Expose
    @SerializedName("private_ip")
    public String privateIP;

    /**
     * Delegates to GsonHelper.dump, creating a new helper on every call.
     */
    @NonNull
    @Override
    public String toString() {
        return new GsonHelper().dump(this);
    }
}
