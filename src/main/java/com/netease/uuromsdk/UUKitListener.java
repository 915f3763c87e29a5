package com.netease.uuromsdk;

/**
 * 回调监听
 */
public interface UUKitListener {

  /**
   * @param resultCode 结果码
   *                   2-SDK内部错误
   *                   3-网络错误
   * @param msg        结果描述
   */
  public void onResponse(int resultCode, String msg);
}
