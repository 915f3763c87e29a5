/*
 * Carries client configuration. isValid never rejects it and only repairs the two list fields.
 */
package com.netease.uuromsdk.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.uuromsdk.model.Config;

import java.util.ArrayList;
import java.util.List;

public class ConfigResponse extends UUNetworkResponse {
  @Expose
  @SerializedName(value = "domain_black_list")
  public ArrayList<String> domainBlackList = new ArrayList<>();

  @Expose
  @SerializedName(value = "enable_tcp_encryption")
  public boolean enableTcpEncryption;

  @Expose
  @SerializedName(value = "config")
  public Config config;

  @Expose
  @SerializedName(value = "account_limit_duration")
  public int accountLimitDuration = 600_000;

  @Expose
  @SerializedName(value = "disallowed_application")
  public List<String> disallowedApplications = new ArrayList<>();

  /**
   * Any list left null after deserialization is replaced with an empty one, so callers can iterate
   * without null checks.
   */
  @Override
  public boolean isValid() {
    if (domainBlackList == null) {
      domainBlackList = new ArrayList<>();
    }

    if (disallowedApplications == null) {
      disallowedApplications = new ArrayList<>();
    }

    return true;
  }

}
