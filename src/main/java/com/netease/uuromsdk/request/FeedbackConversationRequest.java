/*
 * Sends an encrypted, signed GET for one feedback item. The id goes into the URL built by
 * feedbackItemUrl rather than into a parameter, so the signed query string is empty.
 */
package com.netease.uuromsdk.request;

import com.netease.uuromsdk.common.ServerUrls;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.response.FeedbackConversationResponse;

public class FeedbackConversationRequest extends EncryptedRequest<FeedbackConversationResponse> {
    public FeedbackConversationRequest(String feedbackId, ResultListener<FeedbackConversationResponse> resultListener) {
        super(Method.GET, ServerUrls.ApiPaths.feedbackItemUrl(feedbackId), null, null, resultListener);
    }
}
