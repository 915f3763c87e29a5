package com.netease.uuromsdk.request;

import com.netease.uuromsdk.common.ServerUrls;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.response.SimpleResponse;

public class ToggleRequest extends EncryptedRequest<SimpleResponse> {
    public ToggleRequest(boolean isRoot, String pkgName, ResultListener<SimpleResponse> listener) {
        super(Method.POST, ServerUrls.ApiPaths.attitudeUrl(isRoot, pkgName), null, null, listener);
    }
}
