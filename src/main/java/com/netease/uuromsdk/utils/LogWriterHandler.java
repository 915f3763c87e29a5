/*
 * Dispatches logger-thread messages to the owning AsyncLogger, resending failed writes.
 */
package com.netease.uuromsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the logger thread: what 0 writes one line, and what 1 uploads the logs.
 */
class LogWriterHandler extends Handler {

    final AsyncLogger owner;

    LogWriterHandler(AsyncLogger owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 0:
                String s = (String) msg.obj;
                s = owner.formatLine(s);

                boolean appended = owner.appendToFile(s);

                // arg1 is 0 on messages from enqueue and counts retries: a failed write is re-sent
                // after 1000 ms with arg1 + 1, giving at most three attempts. Message.obtain
                // copies msg because the looper recycles msg once this method returns.
                if (!appended && msg.arg1 < 2) {
                    Message message = Message.obtain(msg);
                    message.arg1++;
                    owner.handler.sendMessageDelayed(message, 1000);
                }
                break;
            case 1:
                owner.uploadLogs();
                break;
        }
    }
}
