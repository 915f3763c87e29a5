/*
 * A standalone response shape with a numeric status and error text, separate from NetworkResponse.
 * It is valid only when status equals 200, so any other code fails, including the default 0.
 */
package com.quameza.romsdk.internal.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ps.framework.network.Validatable;

public class BaseResponse implements Validatable {

    @Override
    public boolean isValid() {
        return status == 200;
    }

    @Expose
    @SerializedName("status")
    public int status;

    @Expose
    @SerializedName("error")
    public String error;
}
