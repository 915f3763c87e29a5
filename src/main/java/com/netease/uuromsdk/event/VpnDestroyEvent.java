/*
 * Has no fields, so an instance conveys information only by its type.
 */
package com.netease.uuromsdk.event;

public class VpnDestroyEvent {
    // VPN被destroy
}
