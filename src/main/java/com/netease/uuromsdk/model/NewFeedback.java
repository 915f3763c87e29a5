/*
 * Extends the feedback reply model with a feedback type, a contact and an optional error code, and
 * tightens validation to require the first two.
 */
package com.netease.uuromsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;

public class NewFeedback extends FeedbackReply {
    @Expose
    @SerializedName("type")
    public String type;
    @Expose
    @SerializedName("contact")
    public String contact;
    @Expose
    @SerializedName("error_code")
    public String errorCode;

    @Override
    public boolean isValid() {
        // error_code is not checked, so it may be absent; type and contact must both be non-empty
        // on top of the parent's own checks.
        return super.isValid() && ValidationUtils.allStringsNotEmpty(type, contact);
    }
}
