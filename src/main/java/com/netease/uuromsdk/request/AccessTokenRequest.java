/*
 * Sends an unencrypted GET to a URL the caller supplies, with no parameters or body, and parses
 * the plain JSON reply as an AccessTokenResponse.
 */
package com.netease.uuromsdk.request;

import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.response.AccessTokenResponse;

public class AccessTokenRequest extends PlainRequest<AccessTokenResponse>{
    public AccessTokenRequest(String url, ResultListener<AccessTokenResponse> resultListener)
    {
        super(Method.GET, url, null, null, resultListener);
    }
}
