/*
 * Wraps a failed typed response as a SimpleResponse. It copies the original's status and message
 * and keeps the original itself under origin_response_data.
 */
package com.quameza.romsdk.internal.model.response;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.quameza.romsdk.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import util.AppContextHolder;

public class FailureResponse <T extends NetworkResponse> extends SimpleResponse{

    @Expose
    @SerializedName("origin_response_data")
    @Nullable
    public T originResponse;

    public FailureResponse(@Nullable T originResponse) {
        this.originResponse = originResponse;
        if(originResponse != null){
            this.status = originResponse.status;
            this.message = originResponse.message;
        }
        // These checks run after the copy. An empty status from a null or incomplete original
        // becomes UNKNOWN_ERROR, and an empty message becomes the localized unknown-error string
        // read through the application context.
        if(TextUtils.isEmpty(status)){
            status = SimpleResponse.Status.UNKNOWN_ERROR;
        }
        if(TextUtils.isEmpty(message)){
            message = AppContextHolder.getContext().getString(R.string.romsdk_unknown_error);
        }
    }
}
