/*
 * Builds the GET for the tip packages and unwraps its reply.
 */
package com.obbedex.acc.request;

import java.util.Set;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The packages that get the no-acceleration tip, with the tips_settings limits.
 */
public class AccGamesRequest {

    public static Request build() {
        return new Request.Builder().url(RequestManager.url("/v1/games/tips")).get().build();
    }

    public static JSONObject parseResponse(String body) throws JSONException, Api.ApiError {
        return Api.parseResponse(body);
    }

    public static Set<String> getAccTipPkgs(JSONObject data) {
        // Null when "packages" is absent; otherwise a mutable set.
        return Api.stringSet(data, "packages");
    }
}
