/*
 * Talks to a host shell over HTTP through the shared OkHttp client and caches device details read
 * from system properties. Every URL is rebuilt on each call from a host and port taken from
 * properties, so property changes take effect at once. The uuid, engine, version, channel and
 * architecture getters all run requestDeviceInfo first. That method fills the static cache from
 * one property set, then another, and finally from an HTTP request. An empty sUuid is the only
 * sign that the cache still needs filling.
 */
package com.obbedex.acc.device;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.obbedex.acc.EngineUtil;
import com.obbedex.acc.request.RequestManager;
import com.obbedex.acc.util.MultiDisplayUtils.PropertyUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHelper {
    /**
     * Port used when neither port property holds a parsable integer.
     */
    private static final int DEFAULT_SHELL_PORT = 22471;
    public static final String PARAM_ACTION = "action";
    public static final String ACTION_FEEDBACK = "feedback";

    public static final String TYPE_OPEN_URL = "open_url";

    public static final String SHELL_HOST = "10.0.2.2";

    public static final String VARIANT_ASSISTANT = "assistant";

    public static final String VARIANT_NORMAL = "normal";

    /**
     * Static volatile fields form a process-wide cache, and each write is seen at once by other
     * threads. Two threads may fill the same field at the same time, but they read from the same
     * sources.
     */
    private static volatile String sAndroidversion;
    private static volatile String sEngine;
    private static volatile String sUuid;
    private static volatile String sPlayerVersion;
    private static volatile String sChannel;
    private static volatile String sArchitecture;
    private static volatile String sVariant;

    /**
     * If a JSONException occurs it is only printed, so the body carries the keys that were put
     * before the failure.
     */
    private static RequestBody buildChannelBody(String type, String body) {
        JSONObject channelBody = new JSONObject();
        try {
            channelBody.put("sender", "nemu-app-center");
            channelBody.put("type", type);
            channelBody.put("body", body);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return RequestBody.create(MediaType.parse("application/json"), channelBody.toString());
    }

    public static RequestBody buildRecommendAssistantMessage(String packageName, String appName, int appState, String scene) {
        JSONObject messageBody = new JSONObject();
        try {
            messageBody.put("action", "invokeMuMu");
            JSONObject params = new JSONObject();
            params.put("packageName", packageName);
            // A null name becomes an empty string, so appName always appears as a string value in
            // the params.
            if (appName == null) {
                appName = "";
            }
            params.put("appName", appName);
            params.put("appState", appState);
            params.put("scene", scene);
            messageBody.put("params", params);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return RequestBody.create(MediaType.parse("application/json"), messageBody.toString());
    }

    /**
     * Posts {"action":"feedback"} to the player URL without blocking. The result goes to callback
     * on an OkHttp worker thread, not the caller's thread.
     */
    public static void feedback(Callback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("action", ACTION_FEEDBACK);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toString());
        Request feedbackRequest = new Request.Builder().url(DeviceHelper.getPlayerUrl()).post(body).build();
        OkHttpClient client = RequestManager.getOkHttpClient();
        client.newCall(feedbackRequest).enqueue(callback);

    }

    public static String getAccToastUrl() {
        return String.format("http://%s:%d/v1/player/acc_toast", getShellHost(), getPort());
    }

    public static String getAndroidversion() {
        // Only a non-null result is cached, so if the property lookup returns null it runs again
        // on the next call.
        if (sAndroidversion == null) {
            sAndroidversion = PropertyUtils.get("ro.build.version.sdk", null);
        }
        return sAndroidversion;
    }

    public static String getAppStoreUrl() {
        return String.format("http://%s:%d/v1/player/appstore", getShellHost(), getPort());
    }

    public static String getArchitecture() {
        // On the main thread this may return null right away, because the HTTP fill-in is
        // asynchronous there and the field is set only when its response arrives.
        requestDeviceInfo(0);
        return sArchitecture;
    }

    public static String getChannel() {
        requestDeviceInfo(0);
        return sChannel;
    }

    public static String getDeviceChannelUrl() {
        return String.format("http://%s:%d/player/channel", getShellHost(), getPort());
    }

    public static String getDeviceInfoUrl() {
        return String.format("http://%s:%d/player/info", getShellHost(), getPort());
    }

    public static String getEngine() {
        requestDeviceInfo(0);
        return sEngine;
    }

    public static String getPlayerUrl() {
        return String.format("http://%s:%d/v1/player", getShellHost(), getPort());
    }

    public static String getPlayerVersion() {
        requestDeviceInfo(0);
        return sPlayerVersion;
    }

    /**
     * The host shell's address: the system property nemud.host.address, else SHELL_HOST.
     */
    private static String getShellHost() {
        return PropertyUtils.get("nemud.host.address", SHELL_HOST);
    }

    private static int getPort() {
        // Tries nemud.frontend.port first and falls back to nemud.frontend_socket_port only when
        // the first is empty. For example, an empty first value and "abc" in the second leads to a
        // NumberFormatException, which is printed, and the method returns 22471.
        String portStr = PropertyUtils.get("nemud.frontend.port", "");
        if (TextUtils.isEmpty(portStr)) {
            portStr = PropertyUtils.get("nemud.frontend_socket_port", "");
        }
        Log.d("DeviceHelper", "getPort: " + portStr);
        if (!TextUtils.isEmpty(portStr)) {
            try {
                return Integer.valueOf(portStr);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        return DEFAULT_SHELL_PORT;
    }

    public static String getUuid() {
        requestDeviceInfo(0);
        return sUuid;
    }

    public static String getVariant() {
        if (sVariant == null) {
            // Only the exact string "true" selects the assistant variant; "TRUE", "1" or a missing
            // property all give normal. The result is cached after the first call.
            sVariant = "true".equals(PropertyUtils.get("ro.build.version.assistant", null)) ? VARIANT_ASSISTANT : VARIANT_NORMAL;
        }
        return sVariant;
    }

    private static void handleDeviceInfoResponse(Response response) throws JSONException, IOException {
        // Expects a JSON body shaped as {"return":{...}}. getString throws on a missing key, and
        // the fields are assigned in order, so a missing engine leaves sUuid updated but the later
        // four unchanged.
        JSONObject json = new JSONObject(response.body().string());
        JSONObject returnObject = json.getJSONObject("return");
        sUuid = returnObject.getString("uuid");
        sEngine = returnObject.getString("engine");
        sPlayerVersion = returnObject.getString("version");
        sChannel = returnObject.getString("channel");
        sArchitecture = returnObject.getString("architecture");
    }

    private static void requestDeviceInfo(final int retryCount) {
        // The property sources are consulted only while sUuid is empty. Each source overwrites all
        // five fields together, so a source with a uuid but no engine still replaces sEngine with
        // its value.
        if (TextUtils.isEmpty(sUuid)) {
            if (EngineUtil.IS_NEBULA) {
                sUuid = PropertyUtils.get("player_info_uuid", null);
                sEngine = PropertyUtils.get("player_info_engine", null);
                sArchitecture = PropertyUtils.get("player_info_architecture", null);
                sChannel = PropertyUtils.get("player_info_channel", null);
                sPlayerVersion = PropertyUtils.get("player_info_version", null);
            }
            // The nemud.* keys are read when the first source was skipped or gave no uuid.
            if (TextUtils.isEmpty(sUuid)) {
                sUuid = PropertyUtils.get("nemud.player_uuid", null);
                sEngine = PropertyUtils.get("nemud.player_engine", null);
                sArchitecture = PropertyUtils.get("nemud.player_architecture", null);
                sChannel = PropertyUtils.get("nemud.player_channel", null);
                sPlayerVersion = PropertyUtils.get("nemud.player_version", null);
            }
        }

        if (TextUtils.isEmpty(sUuid)) {
            // The main thread must not block on network I/O, so there the request is enqueued and
            // this call returns before any data arrives. Other threads execute it synchronously.
            final boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
            Request request = new Request.Builder().url(getDeviceInfoUrl()).get().build();
            Call call = RequestManager.getOkHttpClient().newCall(request);
            if (isMainThread) {
                call.enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            handleDeviceInfoResponse(response);
                        } catch (JSONException | IOException ex) {
                            ex.printStackTrace();
                        } finally {
                            if (response != null) {
                                response.close();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                    }
                });
            } else {
                Response response = null;
                try {
                    response = call.execute();
                    handleDeviceInfoResponse(response);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // An IOException retries the whole method, property checks included, with a
                    // higher count. The first call uses 0, so there are at most 11 attempts. A
                    // JSONException is not retried.
                    if (retryCount < 10) {
                        requestDeviceInfo(retryCount + 1);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                } finally {
                    // The response is closed in both branches so its connection and body are
                    // released even when parsing fails.
                    if (response != null) {
                        response.close();
                    }
                }
            }
        }
    }

    /**
     * Sends a JSON envelope of sender, type and body to the channel URL. The outcome arrives
     * asynchronously through callback.
     */
    public static void sendToDeviceChannel(String type, String body, Callback callback) {
        RequestBody requestBody = buildChannelBody(type, body);
        Request request = new Request.Builder().url(getDeviceChannelUrl()).post(requestBody).build();
        OkHttpClient client = RequestManager.getOkHttpClient();
        client.newCall(request).enqueue(callback);
    }
}
