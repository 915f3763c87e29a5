/*
 * Holds the account and code returned by authentication, plus a session id.
 */
package com.netease.uuromsdk.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;

public class AuthResponse extends UUNetworkResponse {
  @Expose
  @SerializedName(value = "account")
  public String account;

  @Expose
  @SerializedName(value = "gacc_code")
  public String gaccCode;

  public String sessionId;

  @Override
  public boolean isValid() {
    return ValidationUtils.allStringsNotEmpty(
        gaccCode,
        sessionId,
        account
    );
  }

}
