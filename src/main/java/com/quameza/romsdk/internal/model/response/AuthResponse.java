/*
 * Holds an authorization code and an account name, plus a sessionId that has no Gson annotations,
 * unlike the other two fields. isValid requires all three to pass ValidateUtils.
 */
package com.quameza.romsdk.internal.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ps.framework.utils.ValidateUtils;

public class AuthResponse extends NetworkResponse {
    @Expose
    @SerializedName("gacc_code")
    public String gaccCode;

    @Expose
    @SerializedName("account")
    public String account;

    public String sessionId;
    @Override
    public boolean isValid() {
        return ValidateUtils.isValid(gaccCode,sessionId,account);
    }
}
