/*
 * Carries one URL and is valid when that URL passes ValidateUtils; status is not consulted.
 */
package com.quameza.romsdk.internal.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ps.framework.utils.ValidateUtils;

public class HostResponse extends NetworkResponse {
    @Expose
    @SerializedName("url")
    public String url;

    @Override
    public boolean isValid() {
        return ValidateUtils.isValid(url);
    }
}
