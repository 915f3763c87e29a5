/*
 * Sends an encrypted, signed GET to the config endpoint with no parameters or body, so the signed
 * query string is empty. The reply becomes a ConfigResponse.
 */
package com.netease.uuromsdk.request;

import com.netease.uuromsdk.common.ServerUrls;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.response.ConfigResponse;

public class ConfigRequest extends EncryptedRequest<ConfigResponse> {
    public ConfigRequest(ResultListener<ConfigResponse> resultListener) {
        super(Method.GET, ServerUrls.ApiPaths.configUrl(),
                null, null, resultListener);
    }
}
