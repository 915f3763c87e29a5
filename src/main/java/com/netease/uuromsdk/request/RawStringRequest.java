/*
 * Sends a plain GET to the given URL and delivers the raw response string, with one listener
 * handling both success and failure.
 */
package com.netease.uuromsdk.request;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.netease.uuromsdk.listener.ResultListener;

public class RawStringRequest extends StringRequest
{
    public RawStringRequest(String url, ResultListener<String> resultListener)
    {
        super(Request.Method.GET, url, resultListener, resultListener);
    }
}
