/*
 * Reports whether an upgrade is needed, with its payload in so. When upgrade_needed is false, so
 * is ignored; when it is true, so must be valid.
 */
package com.netease.uuromsdk.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;
import com.netease.uuromsdk.model.Hotfix;

public class HotfixResponse extends UUNetworkResponse {
  @Expose
  @SerializedName("upgrade_needed")
  public boolean upgrade_needed;

  @Expose
  @SerializedName("so")
  public Hotfix so;

  @Override
  public boolean isValid() {
    return !upgrade_needed || ValidationUtils.isValid(so);
  }

}
