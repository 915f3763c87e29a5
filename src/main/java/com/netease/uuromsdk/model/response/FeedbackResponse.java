/*
 * Accepts any response; unlike SimpleResponse, it does not check status.
 */
package com.netease.uuromsdk.model.response;

public class FeedbackResponse extends UUNetworkResponse {
  @Override
  public boolean isValid() {
    return true;
  }
}
