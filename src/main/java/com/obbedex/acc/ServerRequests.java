/*
 * Asks the server whether to recommend an assistant for a package and, if so, posts a
 * recommendation message to the app store URL. requestWithRetry picks a request type from the app
 * state and chains into sendRequest only on a positive answer. The callback runs on a network
 * failure or a negative answer, and in sendRequest only on failure.
 */
package com.obbedex.acc;

import android.content.Context;

import com.obbedex.acc.data.AppData;
import com.obbedex.acc.device.DeviceHelper;
import com.obbedex.acc.request.RecommendAssistantRequest;
import com.obbedex.acc.request.RequestManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class ServerRequests {

    public static void requestWithRetry(final Context context, final String packageName, final String appName, final int source, final Runnable callback) {
        // Any source other than upgradeable or installed, an unknown state for example, maps to
        // the download action.
        int type = RecommendAssistantHelper.ACTION_DOWNLOAD;
        switch (source) {
            case AppData.STATE_UPGRADEABLE:
                type = RecommendAssistantHelper.ACTION_UPGRADE;
                break;

            case AppData.STATE_INSTALLED:
                type = RecommendAssistantHelper.ACTION_OPEN;
                break;
        }
        // The calling app's package name is sent with both requests.
        final String appPackage = context.getPackageName();
        Call call = RequestManager.getOkHttpClient().newCall(RecommendAssistantRequest.build(packageName, type, appPackage));
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.run();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (RecommendAssistantRequest.isRecommend(response.body().string())) {
                    sendRequest(packageName, appName, source, appPackage, callback);
                }
                else {
                    callback.run();
                }
            }
        });
    }

    public static void sendRequest(String packageName, String appName, int source, String appPackage, final Runnable callback) {
        Request request = new Request.Builder()
            .url(DeviceHelper.getAppStoreUrl())
            .post(DeviceHelper.buildRecommendAssistantMessage(packageName, appName, source, appPackage))
            .build();
        Call call = RequestManager.getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.run();
            }

            // A successful post leaves the callback unrun, so the caller hears back only through
            // failure.
            @Override
            public void onResponse(Call call, Response response) {}
        });
    }

}
