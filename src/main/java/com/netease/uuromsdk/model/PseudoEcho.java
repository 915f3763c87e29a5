/*
 * Holds an IP and port parsed from JSON. It counts as valid only when the IP is non-empty and the
 * port is positive.
 */
package com.netease.uuromsdk.model;

import base.common.core.data.json.Validatable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;

public class PseudoEcho implements Validatable {
    @Expose
    @SerializedName("ip")
    public String ip;

    @Expose
    @SerializedName("port")
    public int port;

    @Override
    public boolean isValid() {
        // A missing port leaves the int at 0, so a JSON object with no "port" key fails this
        // check.
        return ValidationUtils.allStringsNotEmpty(ip) && port > 0;
    }
}
