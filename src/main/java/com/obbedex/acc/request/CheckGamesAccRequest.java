/*
 * Builds the POST {"packages":[...]} and reads two sets from the reply's data: packages that can
 * be accelerated and packages enabled by default. Each getter returns null when its key is
 * missing, so callers must tell an absent list from an empty one.
 */
package com.obbedex.acc.request;

import java.util.Set;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server which of the given packages can be accelerated and which are on by default.
 */
public class CheckGamesAccRequest {

    public static Request build(Set<String> packages) {
        JSONObject json = new JSONObject();
        try {
            // The array follows the set's iteration order.
            json.put("packages", new JSONArray(packages));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent to the same RequestManager base as the other app-server requests.
        return new Request.Builder().url(RequestManager.url("/v1/games/check")).post(Api.jsonBody(json)).build();
    }

    public static JSONObject parseResponse(String body) throws JSONException, Api.ApiError {
        return Api.parseResponse(body);
    }

    public static Set<String> getAccPkgs(JSONObject data) {
        return Api.stringSet(data, "acc_packages");
    }

    public static Set<String> getDefaultEnablePkgs(JSONObject data) {
        return Api.stringSet(data, "default_enable_packages");
    }
}
