package com.obbedex.acc;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends tracking events as broadcasts to a single receiving package.
 */
public class VapiTrackHelper {
  private static final String ACTION_REPORT = "nemu.intent.action.DATA_UPLOAD";
  
  public static final String PARAM_ACTION_NAME = "name";
  
  private static final String PACKAGE_REPORT = "com.netease.nemu_vapi_android.nemu";
  
  private static final String PARAM_TRACK_DATA = "data";
  
  private static final String PARAM_TRACK_TYPE = "type";
  
  public static final String REPORT_SERVER_ACTION = "ClickTool";
  
  public static final String WRAP_TOOL = "tool";
  
  public static void track(Context paramContext, String paramString, JSONObject paramJSONObject) {
    Intent intent = new Intent("nemu.intent.action.DATA_UPLOAD");
    // Restricting the broadcast to this package keeps other apps from receiving the data.
    intent.setPackage("com.netease.nemu_vapi_android.nemu");
    intent.putExtra("type", paramString);
    JSONObject jSONObject = new JSONObject();
    try {
      // The payload is nested under "tool", so {"a":1} is sent as {"tool":{"a":1}}.
      jSONObject.put("tool", paramJSONObject);
    } catch (JSONException jSONException) {
      jSONException.printStackTrace();
      jSONObject = null;
    } 
    if (jSONObject != null) {
      paramString = jSONObject.toString();
    } else {
      // If wrapping fails, the unwrapped payload is sent instead.
      paramString = paramJSONObject.toString();
    } 
    intent.putExtra("data", paramString);
    paramContext.sendBroadcast(intent);
  }
}
