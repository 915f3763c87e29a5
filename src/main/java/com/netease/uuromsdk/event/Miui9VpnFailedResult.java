/*
 * Has no fields, so an instance conveys information only by its type.
 */
package com.netease.uuromsdk.event;

public class Miui9VpnFailedResult {
}
