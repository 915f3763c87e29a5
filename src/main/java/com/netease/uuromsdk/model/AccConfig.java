/*
 * Holds an mtu, a DNS string and a keep-alive duration read through Gson, and checks them.
 */
package com.netease.uuromsdk.model;

import base.common.core.data.json.Validatable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;

public class AccConfig implements Validatable {
    @Expose
    @SerializedName("mtu")
    public int mtu;

    @Expose
    @SerializedName("route_domain_dns")
    public String routeDomainDns;

    @Expose
    @SerializedName("keep_alive_duration")
    public int keepAliveDuration;


    /**
     * Valid only when mtu and keepAliveDuration are positive and routeDomainDns is non-empty;
     * unlike several other models here, it changes no field.
     */
    @Override
    public boolean isValid() {
        return mtu > 0 && keepAliveDuration > 0 && ValidationUtils.allStringsNotEmpty(routeDomainDns);
    }
}
