/*
 * Sends an encrypted, signed POST that rates one feedback item. The URL comes from feedbackStarUrl
 * with the id, and the body is a JSON object such as {"stars":4}.
 */
package com.netease.uuromsdk.request;

import com.netease.uuromsdk.common.ServerUrls;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.response.SimpleResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackRatingRequest extends EncryptedRequest<SimpleResponse> {
    public FeedbackRatingRequest(String feedbackId, int stars, ResultListener<SimpleResponse> listener) {
        super(Method.POST, ServerUrls.ApiPaths.feedbackStarUrl(feedbackId), null,
                buildStarsBody(stars), listener);
    }

    /**
     * If building the JSON fails, the body is null, so the request is sent without a body and
     * signed with a null body hash.
     */
    private static String buildStarsBody(int stars) {
        try {
            return new JSONObject().put("stars", stars).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
