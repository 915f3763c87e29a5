/*
 * Marks a feedback answer useful or useless with an encrypted POST to the attitude endpoint; the
 * listener receives the result as a SimpleResponse.
 */
package com.netease.uuromsdk.request;

import com.netease.uuromsdk.common.ServerUrls;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.response.SimpleResponse;

public class FeedbackAttitudeRequest extends EncryptedRequest<SimpleResponse> {
    public FeedbackAttitudeRequest(boolean useful, String feedbackId, ResultListener<SimpleResponse> listener) {
        super(Method.POST, ServerUrls.ApiPaths.attitudeUrl(useful, feedbackId), null, null, listener);
    }
}
