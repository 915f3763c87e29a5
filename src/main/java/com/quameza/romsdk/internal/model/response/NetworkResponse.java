/*
 * Base for the SDK's server responses. It holds the string status and message each reply carries,
 * and leaves isValid from the framework response interface to each subclass.
 */
package com.quameza.romsdk.internal.model.response;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ps.framework.network.GsonHelper;

public abstract class NetworkResponse implements com.ps.framework.network.BaseResponse {
    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("message")
    public String message;

    /**
     * Known status strings, compared with equals against the status field. SimpleResponse treats
     * OK as success.
     */
    public static class Status {
        public static final String OK = "ok";
        public static final String SERVER_MAINTAIN = "server maintain";
        public static final String USERID_NOT_FOUND = "userid not found";
        public static final String INPUT_ERROR = "input error";
        public static final String API_NOT_AVAILABLE = "api not available";
        public static final String INVALID_SIGN = "invalid sign";

        public static final String AUTH_INVALID = "auth invalid";
        public static final String AUTH_REQUIRED = "auth required";

        public static final String BAD_HEADER = "bad header";
        public static final String BAD_PARAM = "bad param";
        public static final String UPGRADE_NEEDED = "upgrade needed";
        public static final String UNKNOWN_ERROR = "unknown error";
    }

    @NonNull
    @Override
    public String toString() {
        // Joins the default class-name-and-hash text with a Gson dump of the fields, so each
        // printed form names the concrete class.
        return super.toString()+new GsonHelper().dump(this);
    }
}
