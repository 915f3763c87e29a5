/*
 * Holds one route rule, an address and mask plus an is_vpn flag, set from JSON or the constructor.
 * isValid checks the two strings and logs the rule when they fail. shouldRoute and shouldNotRoute
 * test an address against a Subnet built lazily from ip and mask, and isVpn decides which of them
 * answers true.
 */
package com.netease.uuromsdk.model;

import base.common.core.data.json.JsonFormatter;
import base.common.core.data.json.Validatable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;
import com.netease.uuromsdk.utils.FeedbackLogger;
import com.netease.uuromsdk.utils.Patterns;
import com.netease.uuromsdk.vpn.Subnet;

public class Route implements Validatable {
  public Route(String ip, String mask, boolean isVpn) {
    this.ip = ip;
    this.mask = mask;
    this.isVpn = isVpn;
  }

  @Expose
  @SerializedName(value = "ip")
  public String ip;

  @Expose
  @SerializedName(value = "mask")
  public String mask;

  @Expose
  @SerializedName(value = "is_vpn")
  public boolean isVpn;

  private Subnet mSubnet;

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || Route.class != obj.getClass()) return false;

    Route route = (Route) obj;
    return isVpn == route.isVpn
        && ip.equals(route.ip)
        && mask.equals(route.mask);
  }

  @Override
  public int hashCode() {
    int result = ip.hashCode();
    result = 31 * result + mask.hashCode();
    result = 31 * result + (isVpn ? 1 : 0);
    return result;
  }

  @Override
  public boolean isValid() {
    if (ValidationUtils.allStringsNotEmpty(
        ip,
        mask)
        && (ROUTE_ZERO.equals(ip) || Patterns.IP_PATTERN.matcher(ip).find())
        && (ROUTE_ZERO.equals(mask) || Patterns.IP_PATTERN.matcher(mask).find())) {
      return true;
    }
    FeedbackLogger.getInstance().logError("DATA", "路由数据不合法: " + new JsonFormatter().format(this));
    return false;
  }

  // 判断ip应该直接走流量，false不在子网内或者走vpn通道
  public boolean shouldNotRoute(String ip) {
    // If the Subnet constructor throws NumberFormatException, mSubnet stays null, so every later
    // call parses again and answers false.
    if (mSubnet == null) {
      try {
        mSubnet = new Subnet(this.ip, this.mask);
      } catch (NumberFormatException e) {
        e.printStackTrace();
        return false;
      }
    }
    return mSubnet.contains(ip) && !isVpn;
  }

  // 判断ip应该进vpn通道，false不在子网内或者不进vpn通道
  public boolean shouldRoute(String ip) {
    if (mSubnet == null) {
      try {
        mSubnet = new Subnet(this.ip, this.mask);
      } catch (NumberFormatException e) {
        e.printStackTrace();
        return false;
      }
    }
    return mSubnet.contains(ip) && isVpn;
  }

  @Override
  public String toString() {
    return ip + "/" + mask + "(" + isVpn + ")";
  }

  private static final String ROUTE_ZERO = "0.0.0.0";
}
