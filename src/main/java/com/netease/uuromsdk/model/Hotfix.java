/*
 * Holds a URL, code, name and MD5 string, and checks the strings.
 */
package com.netease.uuromsdk.model;

import base.common.core.data.json.Validatable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;

public class Hotfix implements Validatable {
    @Expose
    @SerializedName("url")
    public String url;

    @Expose
    @SerializedName("code")
    public int code;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("md5")
    public String md5;


    /**
     * Checks only url, md5 and name, so a zero or negative code still passes.
     */
    @Override
    public boolean isValid() {
        return ValidationUtils.allStringsNotEmpty(url, md5, name);
    }
}
