/*
 * Holds a feedback conversation. It is valid when type is non-empty and ValidationUtils.allValid
 * accepts the result list.
 */
package com.netease.uuromsdk.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;
import com.netease.uuromsdk.model.FeedbackConversation;

import java.util.ArrayList;

public class FeedbackConversationResponse extends UUNetworkResponse {
  @Expose
  @SerializedName("callback_id")
  public String callbackId;

  @Expose
  @SerializedName("type")
  public String type;

  @Expose
  @SerializedName("five_star")
  public int fiveStars;

  @Expose
  @SerializedName("result")
  public ArrayList<FeedbackConversation> result;

  @Override
  public boolean isValid() {
    // callbackId and fiveStars play no part in validation.
    return ValidationUtils.allStringsNotEmpty(type)
        && ValidationUtils.allValid(result);
  }
}
