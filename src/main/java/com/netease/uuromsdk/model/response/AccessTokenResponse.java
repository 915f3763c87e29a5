/*
 * Holds an access token and its expired_in value. isValid always returns true, so callers must
 * check both fields themselves.
 */
package com.netease.uuromsdk.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccessTokenResponse extends UUNetworkResponse {
  @Expose
  @SerializedName(value = "access_token")
  public String accessToken;

  @Expose
  @SerializedName(value = "expired_in")
  public int expiredin;

  @Override
  public boolean isValid() {
    return true;
  }
}
