/*
 * Sends usage data as a broadcast limited to one receiving package. It carries a type extra and a
 * data extra, which holds the JSON object nested under the key "tool" and serialized to a string.
 */
package com.obbedex.acc;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class VapiTrackHelper {
  private static final String ACTION_REPORT = "nemu.intent.action.DATA_UPLOAD";
  
  public static final String PARAM_ACTION_NAME = "name";
  
  private static final String PACKAGE_REPORT = "com.netease.nemu_vapi_android.nemu";
  
  private static final String PARAM_TRACK_DATA = "data";
  
  private static final String PARAM_TRACK_TYPE = "type";
  
  public static final String REPORT_SERVER_ACTION = "ClickTool";
  
  public static final String WRAP_TOOL = "tool";
  
  public static void track(Context context, String type, JSONObject data) {
    Intent intent = new Intent("nemu.intent.action.DATA_UPLOAD");
    intent.setPackage("com.netease.nemu_vapi_android.nemu");
    intent.putExtra("type", type);
    JSONObject wrapped = new JSONObject();
    try {
      wrapped.put("tool", data);
    } catch (JSONException e) {
      e.printStackTrace();
      // When the wrapping fails, the unwrapped data is sent instead, so a broadcast always goes
      // out.
      wrapped = null;
    } 
    String payload;
    if (wrapped != null) {
      payload = wrapped.toString();
    } else {
      payload = data.toString();
    } 
    intent.putExtra("data", payload);
    context.sendBroadcast(intent);
  }
}
