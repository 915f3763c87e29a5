/*
 * Holds a callback id, a type and a list of feedback conversation entries. It is valid when both
 * type and result pass ValidateUtils; callbackId is not checked.
 */
package com.quameza.romsdk.internal.model.response;

import com.quameza.romsdk.internal.model.FeedbackConversation;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ps.framework.utils.ValidateUtils;

import java.util.ArrayList;

public class FeedbackConversationResponse extends NetworkResponse {
    @Expose
    @SerializedName("callback_id")
    public String callbackId;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("result")
    public ArrayList<FeedbackConversation> result;
    @Override
    public boolean isValid() {
        return ValidateUtils.isValid(type) && ValidateUtils.isValid(result);
    }
}
