/*
 * Handles uu-mobile scheme URIs: host user_feedback opens WebViewActivity with an empty title and
 * the feedback page URL and returns true; any other scheme, a missing host or another host returns
 * false without acting.
 */
package com.netease.uuromsdk.utils;

import android.app.Activity;
import android.net.Uri;

import com.netease.uuromsdk.activity.WebViewActivity;

public class UriHandler {
    public static boolean handleUri(Activity fragment, String url) {
        Uri uri = Uri.parse(url);
        if (!"uu-mobile".equals(uri.getScheme()) || uri.getHost() == null) {
            return false;
        }
        String host = uri.getHost();
        switch (host) {
            case "user_feedback":
                WebViewActivity.launch(
                        fragment,
                        "",
                        FeedbackAssets.getFeedbackPageUrl(),
                        null
                );
                break;
            default:
                return false;
        }
        return true;
    }
}
