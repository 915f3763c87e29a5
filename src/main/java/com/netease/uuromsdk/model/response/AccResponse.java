/*
 * Carries the acceleration data: nodes, hosts, routes, config and domain rules. isValid drops
 * invalid acc and hosts entries in place, so callers see only the entries that survive. route,
 * config and routeDomains must each pass as a whole, or the response is rejected.
 */
package com.netease.uuromsdk.model.response;

import base.common.core.data.json.JsonFormatter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;
import com.netease.uuromsdk.model.Acc;
import com.netease.uuromsdk.model.AccConfig;
import com.netease.uuromsdk.model.Host;
import com.netease.uuromsdk.model.Route;
import com.netease.uuromsdk.model.RouteDomain;
import com.netease.uuromsdk.utils.FeedbackLogger;

import java.util.ArrayList;
import java.util.List;

public class AccResponse extends UUNetworkResponse {
  @Expose
  @SerializedName("acc")
  public List<Acc> acc;

  @Expose
  @SerializedName("hosts")
  public List<Host> hosts;

  @Expose
  @SerializedName("route")
  public ArrayList<Route> route;

  @Expose
  @SerializedName("config")
  public AccConfig config;

  @Expose
  @SerializedName(value = "route_domains")
  public ArrayList<RouteDomain> routeDomains;

  @Override
  public boolean isValid() {
    acc = ValidationUtils.removeInvalid(acc);
    hosts = ValidationUtils.removeInvalid(hosts);

    // Emptiness is tested after filtering, so a list whose entries were all invalid is rejected
    // just like an empty one.
    if (acc.isEmpty()) {
      FeedbackLogger.getInstance().logError("DATA", "加速节点列表为空");
      return false;
    }

    if (!ValidationUtils.allValid(route)) {
      return false;
    }

    if (!ValidationUtils.isValid(config)) {
      FeedbackLogger.getInstance().logError("DATA", "节点配置不合法: " + new JsonFormatter().format(config));
      return false;
    }

    // A missing routeDomains becomes an empty list and is accepted, whereas route gets no such
    // default.
    if (routeDomains == null) {
      routeDomains = new ArrayList<>();
    }
    if (!ValidationUtils.allValid(routeDomains)) {
      FeedbackLogger.getInstance().logError("DATA", "routeDomains列表不合法: " + new JsonFormatter().format(routeDomains));
      return false;
    }
    return true;
  }
}
