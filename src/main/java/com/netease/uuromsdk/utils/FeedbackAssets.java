package com.netease.uuromsdk.utils;

public class FeedbackAssets {
  /**
   * Points at a page packaged under the app's assets directory, not a network resource.
   */
  public static String getFeedbackPageUrl() {
    final String filename = "html/feedback/index_chs.html";
    final String url = "file:///android_asset/" + filename;
    return url;
  }
}
