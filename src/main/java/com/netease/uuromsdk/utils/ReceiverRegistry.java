/*
 * Holds the single NetworkChangeReceiver instance and the lastIntent marker that makes that
 * receiver skip one broadcast. unregister swallows the IllegalArgumentException thrown when the
 * receiver is not registered.
 */
package com.netease.uuromsdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverRegistry {
    static Intent lastIntent;
    private static BroadcastReceiver receiver = new NetworkChangeReceiver();

    /**
     * 注销监听网络变化的BroadcastReceiver
     * @param context Context
     */
    public static void unregister(Context context) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
