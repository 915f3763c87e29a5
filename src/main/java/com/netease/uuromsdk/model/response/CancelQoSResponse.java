/*
 * Accepts a QoS cancellation response only when qos_result is success or failed.
 */
package com.netease.uuromsdk.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;

public class CancelQoSResponse extends UUNetworkResponse {
  /**
   * Declared above the constants it adds; this works because they are compile-time constant
   * strings.
   */
  private static final Collection<String> RESULTS = new ArrayList<String>() {
    {
      add(RESULT_SUCCESS);
      add(RESULT_FAILED);
    }
  };

  public static final String RESULT_SUCCESS = "success";
  public static final String RESULT_FAILED = "failed";

  @Expose
  @SerializedName(value = "qos_result")
  public String qosResult;

  @Override
  public boolean isValid() {
    return RESULTS.contains(qosResult);
  }
}
