/*
 * Builds the POST that reports acceleration on or off, together with the device uuid.
 */
package com.obbedex.acc.request;

import com.obbedex.acc.device.DeviceHelper;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports that acceleration is on (sent every 30 s while it runs) or off.
 */
public class AccStatsRequest {

    public static Request build(boolean on) {
        JSONObject json = new JSONObject();
        try {
            json.put("state", on ? "on" : "off");
            // org.json removes a key put with a null value, so a null uuid leaves uuid out of the
            // body.
            json.put("uuid", DeviceHelper.getUuid());
        } catch (JSONException e) {
            // A JSON error is only logged; the request is still built with whatever was put.
            e.printStackTrace();
        }
        return new Request.Builder().url(RequestManager.url("/v1/stats/acc")).post(Api.jsonBody(json)).build();
    }
}
