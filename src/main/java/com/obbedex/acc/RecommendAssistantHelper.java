/*
 * Asks a server whether a companion assistant should be recommended for a package. If so, it posts
 * a recommendation message to the app store address from DeviceHelper.
 * askWhetherRecommendAssistant maps the app state to an action code and sends the query, and
 * recommendAssistant sends the store request. Both use enqueued OkHttp calls, so onDone runs on an
 * OkHttp thread.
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

public class RecommendAssistantHelper {

    // 推荐安装
    public static final int ACTION_DOWNLOAD = 1;
    // 推荐升级
    public static final int ACTION_UPGRADE = 2;
    // 推荐打开
    public static final int ACTION_OPEN = 3;

    public static void askWhetherRecommendAssistant(Context context
            , final String packageName, final String packageLabel
            , final int errorCode, final Runnable onDone) {
        // Any state other than upgradeable or installed falls back to ACTION_DOWNLOAD (1). For
        // example, STATE_INSTALLED gives ACTION_OPEN (3).
        int action = ACTION_DOWNLOAD;
        switch (errorCode) {
            case AppData.STATE_UPGRADEABLE:
                action = ACTION_UPGRADE;
                break;
            case AppData.STATE_INSTALLED:
                action = ACTION_OPEN;
                break;
        }
        // The host package name goes with the query, so the server knows which app is asking.
        final String hostApp = context.getPackageName();
        RequestManager.getOkHttpClient()
                .newCall(RecommendAssistantRequest.build(packageName, action, hostApp))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        onDone.run();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads and closes the body. When the server advises against a
                        // recommendation, onDone ends the flow here.
                        boolean recommend = RecommendAssistantRequest
                                .isRecommend(response.body().string());
                        if (recommend)
                            recommendAssistant(packageName, packageLabel, errorCode, hostApp, onDone);
                        else
                            onDone.run();
                    }
                });
    }

    /**
     * onDone runs only when the store request fails. A response of any status is closed without
     * calling it.
     */
    public static void recommendAssistant(final String packageName, final String packageLabel
            , final int errorCode, final String hostApp, final Runnable onDone) {
        Request request = new Request.Builder()
                .url(DeviceHelper.getAppStoreUrl())
                .post(DeviceHelper.buildRecommendAssistantMessage(packageName, packageLabel, errorCode, hostApp))
                .build();
        RequestManager.getOkHttpClient()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        onDone.run();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        response.close();
                    }
                });
    }

}
