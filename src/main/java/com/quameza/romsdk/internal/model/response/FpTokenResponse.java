/*
 * Carries a single token string, and the response is valid when that token passes ValidateUtils.
 */
package com.quameza.romsdk.internal.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ps.framework.utils.ValidateUtils;

public class FpTokenResponse extends NetworkResponse {
    @Expose
    @SerializedName("token")
    public String token;
    @Override
    public boolean isValid() {
        return ValidateUtils.isValid(token);
    }
}
