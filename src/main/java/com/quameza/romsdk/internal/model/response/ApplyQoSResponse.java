/*
 * Models the server reply to a QoS request and decides whether it can be used. The result code
 * must be one of five known values and the public IP must be present. Each result code then adds
 * its own required fields.
 */
package com.quameza.romsdk.internal.model.response;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ps.framework.utils.ValidateUtils;

import util.RegexPatterns;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ApplyQoSResponse extends NetworkResponse {

    /**
     * Filled from the RESULT_ constants declared below. This works because they are compile-time
     * constant strings that are inlined into the initializer; if they stopped being literals, this
     * list would hold nulls.
     */
    private static final Collection<String> RESULTS = new ArrayList<String>(){{
        add(RESULT_NO_NEEDED);
        add(RESULT_SUCCESS);
        add(RESULT_IP_NOT_SUPPORT);
        add(RESULT_FAILED);
        add(RESULT_PHONE_NEEDED);
    }};

    public static final String RESULT_NO_NEEDED = "no_needed";
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_IP_NOT_SUPPORT = "ip_not_support";
    public static final String RESULT_FAILED = "failed";
    public static final String RESULT_PHONE_NEEDED = "phone_needed";

    @Expose
    @SerializedName("qos_result")
    public String qosResult;

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("available_duration")
    public long availableDuration;

    @Expose
    @SerializedName("url")
    public String url;

    @Expose
    @SerializedName("server")
    public List<String> server;

    @Expose
    @SerializedName("public_ip")
    public String publicIP;

    @Override
    public boolean isValid() {
        if (!RESULTS.contains(qosResult)) {
            return false;
        }

        // The public IP must pass ValidateUtils and also a regex find. find accepts a match
        // anywhere in the string, not only across the whole string.
        if (!ValidateUtils.isValid(publicIP) || !RegexPatterns.IP_PATTERN.matcher(publicIP).find()) {
            return false;
        }

        // For example, "success" with a server list, an id and availableDuration 0 is rejected,
        // because the duration must be above zero. "phone_needed" needs a url that matches
        // URL_PATTERN.
        boolean rtn;
        switch (qosResult) {
            case RESULT_PHONE_NEEDED:
                rtn = url != null && RegexPatterns.URL_PATTERN.matcher(url).find();
                break;
            case RESULT_SUCCESS:
                rtn = ValidateUtils.isValid(server) && !TextUtils.isEmpty(id) && availableDuration > 0;
                break;
            case RESULT_NO_NEEDED:
            case RESULT_IP_NOT_SUPPORT:
            case RESULT_FAILED:
                rtn = true;
                break;
            // Cannot be reached after the RESULTS check, but it keeps rtn definitely assigned.
            default :
                rtn = false;
        }

        return rtn;
    }
}
