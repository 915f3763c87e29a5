/*
 * Base class for each response type here. It supplies the status and message fields and the Status
 * values, while each subclass defines isValid for its own fields.
 */
package com.netease.uuromsdk.model.response;

import base.common.core.data.json.JsonFormatter;
import sdk.framework.network.json.core.ResponseValidatable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class UUNetworkResponse implements ResponseValidatable {

  /**
   * String values that status may carry; SimpleResponse compares against OK.
   */
  public static class Status {
    public static final String OK = "ok";
    public static final String BAD_HEADER = "bad header";
    public static final String BAD_PARAM = "bad param";
    public static final String INVALID_TOKEN = "invalid token";
    public static final String AUTH_REQUIRED = "auth required";
    public static final String UPGRADE_NEEDED = "upgrade needed";
    public static final String INVALID_SING = "invalid sign";
    public static final String AUTH_INVALID = "auth invalid";
    public static final String API_NOT_AVAILABLE = "api not available";
    public static final String INPUT_ERROR = "input error";
    public static final String SERVER_MAINTAIN = "server maintain";
    public static final String USERID_NOT_FOUND = "userid not found";
  }

  @Expose
  @SerializedName(value = "status")
  public String status;

  @Expose
  @SerializedName(value = "message")
  public String message;

  @Override
  public String toString() {
    // Prints Object's class-and-hash identity followed by the formatted fields, so two responses
    // with the same content still print differently.
    return super.toString() + new JsonFormatter().format(this);
  }
}
