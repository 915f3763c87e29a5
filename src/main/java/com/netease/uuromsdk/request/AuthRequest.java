/*
 * Sends an encrypted POST with no body to the auth endpoint to obtain a session, and copies the
 * session header from the reply into the parsed AuthResponse.
 */
package com.netease.uuromsdk.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.netease.uuromsdk.common.ServerUrls;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.response.AuthResponse;

import java.util.Map;

public class AuthRequest extends EncryptedRequest<AuthResponse> {

    public AuthRequest(ResultListener<AuthResponse> resultListener) {
        super(Method.POST, ServerUrls.ApiPaths.authUrl(),  null, null, resultListener);
    }

    @Override
    public Map<String, String> getHeaders()
    {
        // Removes the session entry from the fresh map that the base class builds, so an auth call
        // never sends a stored session.
        Map<String, String> map = super.getHeaders();
        map.remove("Ntes-UU");
        return map;
    }

    @Override
    protected Response<AuthResponse> parseNetworkResponse(NetworkResponse networkResponse)
    {
        Response<AuthResponse> rootResponse = super.parseNetworkResponse(networkResponse);
        AuthResponse authResponse = rootResponse.result;
        if (authResponse != null) {
            // This runs only when the body was decrypted and parsed. A reply without the header
            // leaves sessionId null.
            authResponse.sessionId = networkResponse.headers.get("Ntes-UU");
        }
        return rootResponse;
    }
}
