/*
 * Holds a list of feedback entries and a callback id. Validity rests on ValidationUtils.allValid
 * over the result list alone.
 */
package com.netease.uuromsdk.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;
import com.netease.uuromsdk.model.Feedback;

import java.util.ArrayList;

public class FeedbackListResponse extends UUNetworkResponse {
  @Expose
  @SerializedName("callback_id")
  public String callbackId;

  @Expose
  @SerializedName("result")
  public ArrayList<Feedback> result;

  @Override
  public boolean isValid() {
    return ValidationUtils.allValid(result);
  }
}
