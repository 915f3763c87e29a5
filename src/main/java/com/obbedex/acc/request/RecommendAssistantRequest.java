/*
 * Builds the POST that asks the server whether to recommend the host store for a package, and
 * reads the reply. The caller sends the built request through its own client and hands the reply
 * body string to isRecommend.
 */
package com.obbedex.acc.request;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether to recommend the host app store for a package (action 1 download, 2 upgrade, 3 open).
 */
public class RecommendAssistantRequest {

    public static Request build(String packageName, int action, String hostApp) {
        JSONObject json = new JSONObject();
        try {
            json.put("package", packageName);
            json.put("action", action);
            json.put("host_app", hostApp);
        } catch (JSONException e) {
            // If a put fails, that key is left out, and the request is still built and returned.
            e.printStackTrace();
        }
        return new Request.Builder().url(RequestManager.url("/v1/recommend")).post(Api.jsonBody(json)).build();
    }

    public static boolean isRecommend(String body) {
        try {
            return Api.parseResponse(body).optBoolean("recommend", false);
        } catch (JSONException | Api.ApiError e) {
            e.printStackTrace();
            // A body that cannot be parsed, or an error reply, counts as no recommendation.
            return false;
        }
    }
}
