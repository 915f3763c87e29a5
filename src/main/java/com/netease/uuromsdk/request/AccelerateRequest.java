/*
 * Sends an encrypted, signed GET to the acceleration endpoint with one gid query parameter and no
 * body, so the signature covers only "gid=<encoded value>", the seed and a null body hash.
 */
package com.netease.uuromsdk.request;

import base.framework.core.network.request.RequestParam;
import com.netease.uuromsdk.common.ServerUrls;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.response.AccResponse;

public class AccelerateRequest extends EncryptedRequest<AccResponse> {

    public AccelerateRequest(String gid, ResultListener<AccResponse> resultListener)
    {
        super(Method.GET, ServerUrls.ApiPaths.accUrl(), new RequestParam[] { new RequestParam("gid", gid) }, null, resultListener);
    }
}
