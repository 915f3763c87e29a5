/*
 * Gson model of a reply to a feedback thread. It carries the reply text, the feedback and callback
 * ids, the network type, an image list and the last acc and game values. isValid requires the text
 * and both ids and passes images to ValidateUtils, while toString renders the model through
 * GsonHelper.
 */
package com.quameza.romsdk.internal.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ps.framework.network.GsonHelper;
import com.ps.framework.network.Validatable;
import com.ps.framework.utils.ValidateUtils;

import java.util.ArrayList;
import java.util.Collection;

public class FeedbackReply implements Validatable{
    @Expose
    @SerializedName("feedback_id")
    public String feedbackId;

    @Expose
    @SerializedName("callback_id")
    public String callbackId;

    @Expose
    @SerializedName("content")
    public String content;

    @Expose
    @SerializedName("network_type")
    public String networkType;

    @Expose
    @SerializedName("images")
    public ArrayList<String> images;

    /**
     * isValid checks none of this field, lastGame or networkType.
     */
    @Expose
    @SerializedName("last_acc")
    public String lastAcc;

    @Expose
    @SerializedName("last_game")
    public String lastGame;

    @Override
    public boolean isValid() {
        // Unlike FeedbackConversation, a null images list is passed on as-is rather than replaced
        // with an empty one.
        return ValidateUtils.isValid(content, callbackId, feedbackId) && ValidateUtils.isValid((Collection) images);
    }

    @NonNull
    @Override
    public String toString() {
        return new GsonHelper().dump(this);
    }
}
