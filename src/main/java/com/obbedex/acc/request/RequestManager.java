/*
 * Keeps one lazily built OkHttp client for the whole process, and joins request paths onto a
 * server base read from a system property.
 */
package com.obbedex.acc.request;

import com.obbedex.acc.util.MultiDisplayUtils.PropertyUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one HTTP client of the app and the base URL of its server (system property acc.server.base).
 */
public class RequestManager {

    private static volatile OkHttpClient sClient;

    public static OkHttpClient getOkHttpClient() {
        // Double-checked locking: the volatile field makes a client built by one thread fully
        // visible to the others, and the second null check stops two threads that both saw null
        // from building two clients.
        if (sClient == null) {
            synchronized (RequestManager.class) {
                if (sClient == null) {
                    // Short timeouts: DeviceHelper retries synchronously when the host does not answer.
                    sClient = new OkHttpClient.Builder()
                            .connectTimeout(3, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .writeTimeout(10, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return sClient;
    }

    static String url(String path) {
        // The property is read on every call, so a changed base applies to the next request built.
        String base = PropertyUtils.get("acc.server.base", "https://acc.vendor.example");
        // Only one trailing slash is dropped, so a base ending in "/" joined with
        // "/v1/logs/upload" leaves a single slash between them.
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path;
    }
}
