/*
 * Holds one url and is valid when NonEmptyChecker accepts it; no URL pattern is applied, unlike in
 * ApplyQoSResponse.
 */
package com.netease.uuromsdk.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.uuromsdk.utils.NonEmptyChecker;

public class HostResponse extends UUNetworkResponse {
  @Expose
  @SerializedName(value = "url")
  public String url;

  @Override
  public boolean isValid() {
    if (!NonEmptyChecker.allNonEmpty(url)) {
      return false;
    }
    return true;
  }
}
