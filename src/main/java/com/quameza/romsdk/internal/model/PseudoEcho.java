/*
 * Maps an ip and port from JSON; isValid() rejects an empty ip or a port of zero or less, so an
 * absent port, left at 0, fails.
 */
package com.quameza.romsdk.internal.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ps.framework.network.Validatable;
import com.ps.framework.utils.ValidateUtils;

/**
 * Echo地址
 *
 */
public class PseudoEcho implements Validatable {
    @SerializedName("ip")
    @Expose
    public String ip;
    @SerializedName("port")
    @Expose
    public int port;

    @Override
    public boolean isValid() {
        return ValidateUtils.isValid(ip) && port > 0;
    }
}
