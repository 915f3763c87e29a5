/*
 * Holds a reply's content, network type, last game, last acc, images, callback id and feedback id,
 * with a JSON toString.
 */
package com.netease.uuromsdk.model;

import base.common.core.data.json.JsonFormatter;
import base.common.core.data.json.Validatable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;

import java.util.ArrayList;

public class FeedbackReply implements Validatable {
    @Expose
    @SerializedName("content")
    public String content;

    @Expose
    @SerializedName("network_type")
    public String networkType;

    @Expose
    @SerializedName("last_game")
    public String lastGame;

    @Expose
    @SerializedName("last_acc")
    public String lastAcc;

    @Expose
    @SerializedName("images")
    public ArrayList<String> images;

    @Expose
    @SerializedName("callback_id")
    public String callbackId;

    @Expose
    @SerializedName("feedback_id")
    public String feedbackId;


    /**
     * Requires non-empty content, callbackId and feedbackId, and images must pass allNotEmpty.
     * networkType, lastGame and lastAcc are not checked. Unlike FeedbackConversation, a null
     * images list is not replaced first.
     */
    @Override
    public boolean isValid() {
        return ValidationUtils.allStringsNotEmpty(content, callbackId, feedbackId) && ValidationUtils.allNotEmpty(images);
    }

    /**
     * Renders the object as JSON through JsonFormatter.
     */
    @Override
    public String toString() {
        return new JsonFormatter().toJson(this);
    }
}
