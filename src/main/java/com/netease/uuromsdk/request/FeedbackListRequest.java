/*
 * Sends an encrypted, signed GET to feedback2Url with no parameters or body, and parses the reply
 * into a FeedbackListResponse.
 */
package com.netease.uuromsdk.request;

import com.netease.uuromsdk.common.ServerUrls;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.response.FeedbackListResponse;

public class FeedbackListRequest extends EncryptedRequest<FeedbackListResponse> {
    public FeedbackListRequest(ResultListener<FeedbackListResponse> listener) {
        super(Method.GET, ServerUrls.ApiPaths.feedback2Url(), null, null, listener);
    }
}
