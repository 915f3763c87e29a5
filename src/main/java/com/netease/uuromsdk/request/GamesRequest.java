/*
 * Sends an encrypted, signed POST to the games endpoint. Its JSON body carries an optional
 * timestamp and an optional whitelist.
 */
package com.netease.uuromsdk.request;

import com.netease.uuromsdk.common.ServerUrls;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.response.GamesResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamesRequest extends EncryptedRequest<GamesResponse> {
    public GamesRequest(long timestamp, ArrayList<String> whitelist, ResultListener<GamesResponse> listener) {
        super(Method.POST, ServerUrls.ApiPaths.gameUrl(), null, buildGamesBody(timestamp, whitelist), listener);
    }

    /**
     * Each field is added only when it has a value: t only for a positive timestamp, and whitelist
     * only when the list is non-empty. For example, 0 and null give "{}", while 5 and ["a"] give
     * {"t":5,"whitelist":["a"]}.
     */
    private static String buildGamesBody(long timestamp, ArrayList<String> whitelist) {
        JSONObject jo = new JSONObject();
        try {
            if (timestamp > 0) {
                jo.put("t", timestamp);
            }

            if (whitelist != null && whitelist.size() > 0) {
                JSONArray wl = new JSONArray();
                for (String line : whitelist) {
                    wl.put(line);
                }
                jo.put("whitelist", wl);
            }
        } catch (JSONException e) {
            // A JSONException keeps the fields already added, so a body string is always returned.
            e.printStackTrace();
        }

        return jo.toString();
    }
}
