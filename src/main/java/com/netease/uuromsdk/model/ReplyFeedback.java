/*
 * Holds a reply to an existing feedback thread: the text, its feedback and callback ids, attached
 * images, and device details. Gson binds it from JSON. isValid checks only the fields that
 * describe the reply itself.
 */
package com.netease.uuromsdk.model;

import base.common.core.data.json.Validatable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;

import java.util.ArrayList;

/**
 * lastGame, lastAcc and networkType take no part in validation, so a reply missing any of them is
 * still valid.
 */
public class ReplyFeedback implements Validatable {
    @Expose
    @SerializedName("callback_id")
    public String callbackId;
    @Expose
    @SerializedName("content")
    public String content;
    @Expose
    @SerializedName("feedback_id")
    public String feedbackId;
    @Expose
    @SerializedName("images")
    public ArrayList<String> images;
    @Expose
    @SerializedName("last_game")
    public String lastGame;
    @Expose
    @SerializedName("last_acc")
    public String lastAcc;
    @Expose
    @SerializedName("network_type")
    public String networkType;

    @Override
    public boolean isValid() {
        // All three ids and texts must be non-empty. The images list must also pass
        // ValidationUtils.allNotEmpty.
        return ValidationUtils.allStringsNotEmpty(content, callbackId, feedbackId) && ValidationUtils.allNotEmpty(images);
    }
}
