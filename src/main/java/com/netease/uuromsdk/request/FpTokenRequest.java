/*
 * Sends an encrypted, signed GET to the fingerprint-token endpoint with no parameters or body, and
 * parses the reply into an FpTokenResponse.
 */
package com.netease.uuromsdk.request;

import com.netease.uuromsdk.common.ServerUrls;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.response.FpTokenResponse;

public class FpTokenRequest extends EncryptedRequest<FpTokenResponse> {
    public FpTokenRequest(ResultListener<FpTokenResponse> resultListener) {
        super(Method.GET, ServerUrls.ApiPaths.fingerprintTokenUrl(), null, null, resultListener);
    }
}
