/*
 * Valid only when status is exactly "ok"; a null status or any other value, such as "bad param",
 * fails.
 */
package com.netease.uuromsdk.model.response;

import base.common.core.data.json.JsonFormatter;

/**
 * 不需要返回数据的接口
 */
public class SimpleResponse extends UUNetworkResponse {

  @Override
  public boolean isValid() {
    return status != null && status.equals(Status.OK);
  }

  @Override
  public String toString() {
    // Unlike the base class, this omits Object's identity prefix.
    return new JsonFormatter().format(this);
  }
}
