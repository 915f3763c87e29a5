/*
 * Holds a list of feedback items and a callback id that may be null. Validity depends only on the
 * result list passing ValidateUtils.
 */
package com.quameza.romsdk.internal.model.response;

import androidx.annotation.Nullable;

import com.quameza.romsdk.internal.model.Feedback;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ps.framework.utils.ValidateUtils;

import java.util.ArrayList;

public class FeedbackListResponse extends NetworkResponse {
    @Expose
    @SerializedName("callback_id")
    @Nullable
    public String callbackId;

    @Expose
    @SerializedName("result")
    public ArrayList<Feedback> result;

    @Override
    public boolean isValid() {
        return ValidateUtils.isValid(result);
    }
}
