/*
 * Sends an encrypted, signed POST to the QoS endpoint. The body is the ApplyQoS object's toString
 * text, which is hashed for the signature and then AES-encrypted when sent.
 */
package com.netease.uuromsdk.request;

import base.framework.core.network.request.BaseRequest;
import com.netease.uuromsdk.common.ServerUrls;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.ApplyQoS;
import com.netease.uuromsdk.model.response.ApplyQoSResponse;

public class ApplyQoSRequest extends EncryptedRequest<ApplyQoSResponse> {
    public ApplyQoSRequest(ApplyQoS applyQoS, ResultListener<ApplyQoSResponse> resultListener) {
        super(BaseRequest.Method.POST, ServerUrls.ApiPaths.qosUrl(), null,
                applyQoS.toString(), resultListener);
    }
}
