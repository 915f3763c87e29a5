/*
 * Holds a domain regex from JSON with two acceleration flags, and tests host names against it.
 */
package com.netease.uuromsdk.model;

import base.common.core.data.json.Validatable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RouteDomain implements Validatable {
  @Expose
  @SerializedName(value = "domain")
  public String domain;

  @Expose
  @SerializedName(value = "acc_traffic")
  public boolean accTraffic;

  @Expose
  @SerializedName(value = "acc_dns")
  public boolean accDNS;

  private Pattern mDomainPattern;

  @Override
  public boolean isValid() {
    // Only checks that domain is non-empty; whether it compiles is found out later, in match.
    return ValidationUtils.allStringsNotEmpty(domain);
  }

  public boolean match(String host) {
    // domain is compiled as a regex once and cached. An invalid pattern is replaced by one that
    // matches no host.
    if (mDomainPattern == null) {
      try {
        mDomainPattern = Pattern.compile(domain);
      } catch (PatternSyntaxException exception) {
        exception.printStackTrace();
        mDomainPattern = Pattern.compile("(?!)");
      }
    }

    // find() matches anywhere in the host, so an unanchored domain abc also matches host xabcx.
    return mDomainPattern.matcher(host).find();
  }
}
