/*
 * Combines Volley's success and error callbacks so that one object serves both roles.
 */
package com.netease.uuromsdk.listener;

import com.android.volley.Response;

public interface ResultListener<T> extends Response.ErrorListener, Response.Listener<T> {

}
