/*
 * Logs each broadcast it receives and hands the context to KeepAliveWorker.keepAlive, ignoring the
 * Intent's contents.
 */
package com.quameza.romsdk.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.KeepAliveWorker;
import util.Logger2;

public class QoSKeepAliveReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Logger2.info("DATA", "QoS Keep Alive");
    KeepAliveWorker.keepAlive(context);
  }
}
