/*
 * Models the reply to cancelling QoS. It is valid only when qosResult is exactly "success" or
 * "failed", so a null or unknown result fails.
 */
package com.quameza.romsdk.internal.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;

public class CancelQoSResponse extends NetworkResponse {

    /**
     * Built from the constants below, which works only because they are compile-time constant
     * literals.
     */
    private static final Collection<String> RESULTS = new ArrayList<String>(){{
        add(RESULT_SUCCESS);
        add(RESULT_FAILED);
    }};

    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAILED = "failed";

    @Expose
    @SerializedName("qos_result")
    public String qosResult;

    @Override
    public boolean isValid() {
        return RESULTS.contains(qosResult);
    }
}
