/*
 * A plain holder for one user's VIP state, with every field set by the constructor and left
 * public; status is required to be non-null.
 */
package com.quameza.romsdk.model;

import androidx.annotation.NonNull;

import com.quameza.romsdk.RomSdkCode;

public class PaymentInfo {

  public PaymentInfo(String userId, boolean isVip, @NonNull RomSdkCode.VipStatus status, long expire, String tips) {
    this.userId = userId;
    this.isVip = isVip;
    this.status = status;
    this.expire = expire;
    this.tips = tips;
  }

  /**
   * 用户的UID
   */
  public String userId;

  /**
   * 是否为VIP用户
   */
  public boolean isVip;

  /**
   * VIP到期时间
   */
  public long expire;

  /**
   * VIP状态
   */
  @NonNull
  public RomSdkCode.VipStatus status;

  /**
   * VIP描述
   */
  public String tips;
}
