/*
 * Sends an encrypted, signed DELETE to the QoS endpoint and names the entry with a single id query
 * parameter. There is no body, so the signature covers "id=<encoded id>", the seed and a null body
 * hash.
 */
package com.netease.uuromsdk.request;

import base.framework.core.network.request.RequestParam;
import com.netease.uuromsdk.common.ServerUrls;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.response.CancelQoSResponse;

public class CancelQoSRequest extends EncryptedRequest<CancelQoSResponse> {
    public CancelQoSRequest(String id, ResultListener<CancelQoSResponse> resultListener) {
        super(Method.DELETE, ServerUrls.ApiPaths.qosUrl(), buildIdParams(id),
                null, resultListener);
    }

    private static RequestParam[] buildIdParams(String id) {
        return new RequestParam[] { new RequestParam("id", id) };
    }
}
