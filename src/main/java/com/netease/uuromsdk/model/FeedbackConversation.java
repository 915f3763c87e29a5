/*
 * Holds one message's content, author, time and image list, and checks them.
 */
package com.netease.uuromsdk.model;

import base.common.core.data.json.Validatable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;

import java.util.ArrayList;

public class FeedbackConversation implements Validatable {
    @Expose
    @SerializedName("content")
    public String content;

    @Expose
    @SerializedName("author")
    public String author;

    @Expose
    @SerializedName("time")
    public long time;

    @Expose
    @SerializedName("images")
    public ArrayList<String> images;

    /**
     * A missing image list becomes an empty one before the check, so the images check never
     * receives null. content and author must be non-empty, and time is not checked.
     */
    @Override
    public boolean isValid() {
        if (images == null) {
            images = new ArrayList<>();
        }

        return ValidationUtils.allStringsNotEmpty(content, author) && ValidationUtils.allNotEmpty(images);
    }
}
