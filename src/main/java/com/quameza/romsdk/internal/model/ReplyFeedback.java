/*
 * Maps a reply to existing feedback from JSON: content, callback_id, feedback_id and images.
 * isValid() requires all three strings and the images list to pass ValidateUtils.
 */
package com.quameza.romsdk.internal.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ps.framework.network.Validatable;
import com.ps.framework.utils.ValidateUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 回复反馈
 */
public class ReplyFeedback implements Validatable {
    @SerializedName("content")
    @Expose
    public String content;

    @SerializedName("callback_id")
    @Expose
    public String callbackId;

    @SerializedName("feedback_id")
    @Expose
    public String feedbackId;

    @SerializedName("images")
    @Expose
    public ArrayList<String> images;

    @Override
    public boolean isValid() {
        // The cast selects ValidateUtils' collection overload for images.
        return ValidateUtils.isValid(content, callbackId, feedbackId) && ValidateUtils.isValid((Collection) images);
    }
}
