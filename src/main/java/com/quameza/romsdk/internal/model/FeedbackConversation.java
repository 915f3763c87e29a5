/*
 * Gson model of one message in a feedback thread, with time, author, text content and an image
 * list, checked through isValid.
 */
package com.quameza.romsdk.internal.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ps.framework.network.Validatable;
import com.ps.framework.utils.ValidateUtils;

import java.util.ArrayList;
import java.util.Collection;

@Keep
public class FeedbackConversation implements Validatable{
    /**
     * A primitive, so it is 0 when the JSON lacks "time"; isValid does not check it.
     */
    @Expose
    @SerializedName("time")
    public long time;

    @Expose
    @SerializedName("author")
    public String author;
    @Expose
    @SerializedName("content")
    public String content;

    @Expose
    @SerializedName("images")
    public ArrayList<String> images;

    @Override
    public boolean isValid() {
        // Validation mutates the object: a missing image list becomes empty, so after isValid the
        // field is non-null.
        if(images == null){
            images = new ArrayList<>();
        }
        return ValidateUtils.isValid(content, author) && ValidateUtils.isValid((Collection) images);
    }
}
