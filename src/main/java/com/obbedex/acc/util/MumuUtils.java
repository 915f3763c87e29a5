/*
 * Works out the base URL of a local HTTP API on the host side and uses it to ask the host to open
 * a URL. init must run before openHostBroswer, because it assigns MUMU_API_HOST. When the property
 * ro.build.version.nebula is "1", init uses the loopback address with the port from
 * nemud.frontend_socket_port. Otherwise it uses emulatorHost with the port from
 * nemud.frontend.port, and an empty property falls back to a fixed default port.
 */
package com.obbedex.acc.util;

import android.text.TextUtils;
import android.util.Log;

import com.obbedex.acc.AccApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

public class MumuUtils {
    public static final String EMULATOR_LOCAL_IP = "http://10.0.2.2:";
    public static final String WINDOW_LOCAL_IP = "http://127.0.0.1:";
    /**
     * Null until init runs; once set it ends with a port, and request paths such as
     * /player/channel are appended to it.
     */
    public static String MUMU_API_HOST;

    public static final String FEEDBACK_URL = "https://vendor.example/redirect/customerservice";
    public static final String QUESTION_URL = "https://vendor.example/redirect/function/networkacceleration";

    public static void init() {
        String mode = MultiDisplayUtils.PropertyUtils.get("ro.build.version.nebula", "0");
        try {
            if ("1".equals(mode)) {
                Process process = Runtime.getRuntime().exec(new String[]{"/system/bin/getprop", "nemud.frontend_socket_port"});
                String port = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
                Log.d("MumuUtils", "init window: port = " + port);
                MUMU_API_HOST = WINDOW_LOCAL_IP + (TextUtils.isEmpty(port) ? "22502" : port);
            } else {
                Process process = Runtime.getRuntime().exec(new String[]{"/system/bin/getprop", "nemud.frontend.port"});
                String port = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
                Log.d("MumuUtils", "init emulator: port = " + port);
                MUMU_API_HOST = emulatorHost() + (TextUtils.isEmpty(port) ? "22471" : port);
            }

        } catch (IOException e) {
            // If getprop cannot be started, the emulator host and the port property (else the default) are used.
            MUMU_API_HOST = emulatorHost() + MultiDisplayUtils.PropertyUtils.get("nemud.frontend.port", "22471");
        }
    }

    /**
     * EMULATOR_LOCAL_IP, or http://<nemud.host.address>: when that system property is set.
     */
    private static String emulatorHost() {
        String host = MultiDisplayUtils.PropertyUtils.get("nemud.host.address", "");
        return TextUtils.isEmpty(host) ? EMULATOR_LOCAL_IP : "http://" + host + ":";
    }

    /**
     * Returns at once. The JSON message is built and sent inside the Runnable given to
     * AccApplication.Companion.post, the response is not read, and any exception is only printed.
     */
    public static void openHostBroswer(final String url) {
        AccApplication.Companion.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject postData = new JSONObject();
                    postData.put("sender", "nemu-android-launcher");
                    postData.put("type", "open_url");
                    postData.put("body", url);

                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-type", "application/json");
                    // POSTs a JSON body with sender, type and body fields, with three-second
                    // connect and read timeouts.
                    FetchUrl.fetchUrlRaw(FetchUrl.FetchUrlMethod.POST, MUMU_API_HOST + "/player/channel",
                            headers, postData.toString().getBytes("UTF-8"), 3000, 3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
