/*
 * Holds a single token and is valid only when ValidationUtils.allStringsNotEmpty accepts it.
 */
package com.netease.uuromsdk.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;

public class FpTokenResponse extends UUNetworkResponse {
  @Expose
  @SerializedName("token")
  public String token;

  @Override
  public boolean isValid() {
    return ValidationUtils.allStringsNotEmpty(token);
  }
}
