/*
 * Holds a server entry from JSON with an address, an integer key and a port map. isValid both
 * checks the entry and puts an empty map in place of a null port map, so later readers can use the
 * map directly.
 */
package com.netease.uuromsdk.model;

import base.common.core.data.json.JsonFormatter;
import base.common.core.data.json.Validatable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;
import com.netease.uuromsdk.utils.ErrorReporter;
import com.netease.uuromsdk.utils.FeedbackLogger;

import java.util.HashMap;
import java.util.Map;

public class SNIServer implements Validatable {
  public SNIServer() {}

  public SNIServer(String ip) {
    this.ip = ip;
    key = 0;
    portMap = new HashMap<>();
  }

  @Expose
  @SerializedName(value = "sni_ip")
  public String ip;

  @Expose
  @SerializedName(value = "obfs_key")
  public int key;

  @Expose
  @SerializedName(value = "port_map")
  public Map<String, Integer> portMap;

  @Override
  public boolean isValid() {
    if (!ValidationUtils.allStringsNotEmpty(ip)) {
      return false;
    }

    if (portMap == null) {
      portMap = new HashMap<>();
    }

    // Every key must parse as an int: "443" passes, while "abc" or the out-of-range "9999999999"
    // is reported, logged and rejected. Values are not checked, and an empty map passes.
    try {
      for (String s : portMap.keySet()) {
        Integer.parseInt(s);
      }
    } catch (NumberFormatException e) {
      ErrorReporter.report(e);
      FeedbackLogger.getInstance().logError("DATA", "SNIServer不合法: " + new JsonFormatter().format(this));
      return false;
    }

    return true;
  }
}
