/*
 * Sends an encrypted, signed GET to the host endpoint with no parameters or body, so the signature
 * covers an empty query string.
 */
package com.netease.uuromsdk.request;

import com.netease.uuromsdk.common.ServerUrls;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.response.HostResponse;

public class HostRequest extends EncryptedRequest<HostResponse> {
    public HostRequest(ResultListener<HostResponse> resultListener) {
        super(Method.GET, ServerUrls.ApiPaths.hostUrl(), null, null, resultListener);
    }
}
