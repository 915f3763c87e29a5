/*
 * Holds a new feedback submission: FeedbackReply's fields plus contact and type, with isValid()
 * requiring the parent's checks and both new fields to pass ValidateUtils.
 */
package com.quameza.romsdk.internal.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ps.framework.utils.ValidateUtils;

/**
 * 新建反馈数据
 *
 */
public class NewFeedback extends FeedbackReply {
    @SerializedName("contact")
    @Expose
    public String contact;

    @SerializedName("type")
    @Expose
    public String type;

    @Override
    public boolean isValid() {
        return super.isValid() && ValidateUtils.isValid(type, contact);
    }
}
