/*
 * Returns the file URL of the feedback HTML page bundled in the app's assets.
 */
package com.netease.uuromsdk.utils;

public class FeedbackAssets {
  public static String getFeedbackPageUrl() {
    return "file:///android_asset/html/feedback/index_chs.html";
  }
}
