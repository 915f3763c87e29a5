/*
 * Binds a list of keys to one string value from JSON and checks that both are filled in.
 */
package com.netease.uuromsdk.model;

import base.common.core.data.json.Validatable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;

import java.util.ArrayList;

public class OperatorIp implements Validatable {
    @Expose
    @SerializedName("key")
    public ArrayList<String> key;
    @Expose
    @SerializedName("value")
    public String value;

    @Override
    public boolean isValid() {
        // A missing key list is replaced with an empty list, so after isValid runs key is never
        // null.
        if (key == null) key = new ArrayList<>();
        return ValidationUtils.allStringsNotEmpty(value) && ValidationUtils.allNotEmpty(key);
    }
}
