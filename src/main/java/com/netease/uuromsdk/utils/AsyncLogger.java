/*
 * Base for loggers that append lines to a file on their own background thread. The constructor
 * starts a HandlerThread named by logTag and binds a LogWriterHandler to its looper. enqueue
 * echoes the text to Logger at once, then posts it as message 0, and the handler runs formatLine
 * and appendToFile on that thread, so writes made through this class run one at a time. Subclasses
 * supply formatLine, getLogFile and uploadLogs.
 */
package com.netease.uuromsdk.utils;

import android.os.Handler;
import android.os.HandlerThread;

import com.netease.ps.framework.utils.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public abstract class AsyncLogger {

    private HandlerThread thread;
    Handler handler;

    AsyncLogger(String logTag) {
        thread = new HandlerThread(logTag);
        thread.start();
        handler = new LogWriterHandler(this, thread.getLooper());
    }

    protected abstract String formatLine(String s);

    /**
     * Opens the file in append mode for each line and closes it in finally; returning false, on a
     * null file or an IOException, makes the handler retry.
     */
    final boolean appendToFile(String s) {
        File file = getLogFile(false);
        if (file == null) {
            new Exception(thread.getName() + " logFile is null").printStackTrace();
            return false;
        }

        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);

            writer.append(s).append('\n');

            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(writer);
        }

        return true;
    }

    public abstract File getLogFile(boolean force);

    abstract void uploadLogs();

    /**
     * Queued behind lines already enqueued, so uploadLogs runs after their first write attempt.
     */
    public void requestUpload() {
        handler.sendMessage(handler.obtainMessage(1, null));
    }

    public void enqueue(String message, boolean timeStamped) {
        Logger.log(message);
        handler.sendMessage(handler.obtainMessage(0, message));
    }

    public void logMessage(String message) {
        enqueue(message, true);
    }
}
