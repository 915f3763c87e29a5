/*
 * Shared helpers for the app server's requests: a JSON body builder, an envelope check that
 * returns the data object, and a reader that turns a JSON string array into a set.
 */
package com.obbedex.acc.request;

import android.support.v4.util.ArraySet;

import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies of the app's server: {"code":0,"msg":"...","data":{...}}; a code other than 0 is an ApiError.
 */
public class Api {

    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String msg) {
            // The message joins code and text: code 3 with msg "busy" gives "3: busy".
            super(code + ": " + msg);
            this.code = code;
        }
    }

    static JSONObject parseResponse(String body) throws JSONException, ApiError {
        JSONObject json = new JSONObject(body);
        // A reply without code throws JSONException, not ApiError.
        int code = json.getInt("code");
        if (code != 0) {
            throw new ApiError(code, json.optString("msg"));
        }
        JSONObject data = json.optJSONObject("data");
        // Missing or non-object data yields an empty object, so this never returns null.
        return data != null ? data : new JSONObject();
    }

    static RequestBody jsonBody(JSONObject json) {
        return RequestBody.create(MediaType.parse("application/json"), json.toString());
    }

    /** A mutable set: the callers remove from it. */
    static Set<String> stringSet(JSONObject data, String key) {
        JSONArray array = data.optJSONArray(key);
        if (array == null) {
            return null;
        }
        // ArraySet drops duplicates: ["a","a","b"] gives two elements.
        Set<String> set = new ArraySet<>();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.optString(i));
        }
        return set;
    }
}
