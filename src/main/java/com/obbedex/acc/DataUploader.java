/*
 * Sends an event to another app by broadcast: the payload is wrapped as {"tool": data} and passed
 * as a string extra next to the event type, and if wrapping throws, the bare data's string is sent
 * instead.
 */
package com.obbedex.acc;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUploader {

	public static void uploadData(Context context,String event,
			JSONObject data){
		Intent intent = new Intent();
		intent.setAction("nemu.intent.action.DATA_UPLOAD");
		intent.setPackage("com.netease.nemu_vapi_android.nemu");
		intent.putExtra("type", event);
		JSONObject uploadData=null;
		try {
			uploadData = new JSONObject();
			uploadData.put("tool", data);
		} catch (JSONException e) {
			e.printStackTrace();
			uploadData=null;
		}
		intent.putExtra("data", uploadData!=null?uploadData.toString():data.toString());
		context.sendBroadcast(intent);
	}
}
