/*
 * Holds the outcome of a QoS request and accepts it only when the fields its qos_result needs are
 * present: the result code decides whether server, id, availableDuration or url are required.
 */
package com.netease.uuromsdk.model.response;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;
import com.netease.uuromsdk.utils.Patterns;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ApplyQoSResponse extends UUNetworkResponse {
  public static final String RESULT_NO_NEEDED = "no_needed";
  public static final String RESULT_SUCCESS = "success";
  public static final String RESULT_IP_NOT_SUPPORT = "ip_not_support";
  public static final String RESULT_FAILED = "failed";
  public static final String RESULT_PHONE_NEEDED = "phone_needed";

  @Expose
  @SerializedName(value = "public_ip")
  public String publicIP;

  @Expose
  @SerializedName(value = "qos_result")
  public String qosResult;

  @Expose
  @SerializedName(value = "server")
  public List<String> server;

  @Expose
  @SerializedName(value = "id")
  public String id;

  @Expose
  @SerializedName(value = "available_duration")
  public long availableDuration;

  @Expose
  @SerializedName(value = "url")
  public String url;

  @Override
  public boolean isValid() {
    // Checking membership first also keeps a null qosResult away from the string switch below,
    // which would throw on null.
    if (!RESULTS.contains(qosResult)) {
      return false;
    }

    if (!ValidationUtils.allStringsNotEmpty(publicIP)
        || !Patterns.IP_PATTERN.matcher(publicIP).find()) {
      return false;
    }

    switch (qosResult) {
      case RESULT_NO_NEEDED:
        break;
      case RESULT_SUCCESS:
        // For example, an empty id or a duration of 0 rejects a success result.
        if (!ValidationUtils.allNotEmpty(server)
            || TextUtils.isEmpty(id)
            || availableDuration <= 0) {
          return false;
        }
        break;
      case RESULT_IP_NOT_SUPPORT:
      case RESULT_FAILED:
        break;
      case RESULT_PHONE_NEEDED:
        // phone_needed is decided here by the url alone. The other results need nothing beyond the
        // IP check.
        return url != null && Patterns.URL_PATTERN.matcher(url).find();
      default:
        return false;
    }

    return true;
  }

  /**
   * Lists the five accepted qos_result values; it is an anonymous ArrayList subclass filled in an
   * instance initializer.
   */
  private static final Collection<String> RESULTS = new ArrayList<String>() {
    {
      add(RESULT_NO_NEEDED);
      add(RESULT_SUCCESS);
      add(RESULT_IP_NOT_SUPPORT);
      add(RESULT_FAILED);
      add(RESULT_PHONE_NEEDED);
    }
  };
}
