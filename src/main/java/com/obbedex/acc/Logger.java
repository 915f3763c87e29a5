/*
 * Collects recent logs and uploads them to a server when asked. sendLogFiles shows a toast, then
 * on a worker thread calls collectLogFiles, which runs logcat into a cache file for a few seconds
 * and gathers recently changed files from the feedbacks directory. When there are several files,
 * makeZip packs them into one archive. The file is uploaded with an enqueued OkHttp call, and the
 * outcome is shown as a toast posted to the main thread, followed by a tracking event built from
 * the server's reply. d forwards to Log.d only when the tag is loggable at debug level.
 */
package com.obbedex.acc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.obbedex.acc.request.RequestManager;
import com.obbedex.acc.request.SendLogFilesRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Logger {

    public static final boolean DEBUG = false;

    /**
     * Subdirectory of the app's private files directory whose recently changed files go out with
     * each upload.
     */
    private static final String FEEDBACKS_DIR = "feedbacks";

    private static final String SEND_LOG_EVENT = "AccelerateSendLog";

    public static void d(String tag, String message) {
        // Log.isLoggable defaults to INFO for every tag, so these messages are dropped unless the
        // tag's level has been raised on the device.
        if(Log.isLoggable(tag, Log.DEBUG))
            Log.d(tag, message);
    }

    /**
     * Blocks the caller for about 3.5 seconds while logcat writes to a new cache file. It returns
     * that file first, followed by any recent feedback files. The list holds at least the logcat
     * file, even when logcat failed to start and nothing was written.
     */
    private static List<File> collectLogFiles(Context context) {
        final File logFile = new File(context.getCacheDir(), "log_" + System.currentTimeMillis() + ".txt");
        // This thread owns the logcat process, which runs until the thread is interrupted; the
        // finally block destroys it on every path.
        Thread collectLogsThread = new Thread() {
            @Override
            public void run() {
                super.run();
                ProcessBuilder processBuilder = new ProcessBuilder("logcat", "-v", "threadtime", "-f", logFile.getAbsolutePath());
                Process process = null;
                try {
                    process = processBuilder.start();
                    // keep logging until thread is interrupted
                    process.getOutputStream().close();
                    process.waitFor();
                } catch (IOException e1) {
                    // the process, if started, is destroyed below
                } catch (InterruptedException e1) {
                    // interrupted on purpose to stop logging
                } finally {
                    if (process != null) {
                        process.destroy();
                    }
                }
            }
        };
        collectLogsThread.start();
        List<File> list = new ArrayList<>();
        File fileDir = new File(context.getFilesDir(), FEEDBACKS_DIR);
        if (fileDir.exists()) {
            File[] files = fileDir.listFiles(new FileFilter() {
                long startTime = System.currentTimeMillis();
                @Override
                public boolean accept(File pathname) {
                    // The window is 60L * 60 * 60 * 1000 = 216,000,000 ms, which is 60 hours, so a
                    // file modified 61 hours ago is left out. A future modification time gives a
                    // negative difference, and the file is kept.
                    return (startTime - pathname.lastModified()) < 60L * 60 * 60 * 1000;
                }
            });
            if (files != null && files.length > 0)
                Collections.addAll(list, files);
        }
        try {
            // Gives logcat 3.5 seconds to write entries before it is stopped.
            Thread.sleep(3500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The interrupt ends waitFor in the thread, whose finally destroys logcat. join then waits
        // for that, so the file is no longer being written when it is zipped or uploaded.
        collectLogsThread.interrupt();
        try {
            collectLogsThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Index 0 keeps the logcat file first, so a one-element list holds only that file.
        list.add(0, logFile);
        return list;
    }

    /**
     * Writes each file as a top-level entry named by its file name alone. An error is printed and
     * ends the loop, and the archive is still closed with the entries already written. Two files
     * with the same name make putNextEntry throw a ZipException, which stops the loop at the
     * second one.
     */
    private static void makeZip(File zipFile, List<File> files) {
        byte buffer[] = new byte[4096];
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ZipOutputStream zipOutput = null;
        BufferedInputStream bis = null;
        InputStream inputStream = null;
        try {
            fos = new FileOutputStream(zipFile);
            bos = new BufferedOutputStream(fos);
            zipOutput = new ZipOutputStream(bos);
            for(File file : files) {
                ZipEntry zipEntry = new ZipEntry(file.getName());
                zipOutput.putNextEntry(zipEntry);
                inputStream = new FileInputStream(file);
                bis = new BufferedInputStream(inputStream);
                int realLen;
                while ((realLen = bis.read(buffer, 0, 4096)) > 0) {
                    zipOutput.write(buffer, 0, realLen);
                }
                // bis and inputStream are reassigned for every file, so each one is closed here
                // before the next opens; finally only sees the last pair.
                bis.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing zipOutput writes the archive's central directory, without which the zip
                // can't be read.
                if (zipOutput != null)
                    zipOutput.close();
                if (bos != null)
                    bos.close();
                if (fos != null)
                    fos.close();
                if (bis != null)
                    bis.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns right after showing the toast. Collection, zipping and upload run on a new thread,
     * and their results appear later as toasts.
     */
    public static void sendLogFiles(Context context) {
        final Context appContext = context.getApplicationContext();
        AccNotifier.showToast(context, context.getString(R.string.sending_log_files_to_server), Toast.LENGTH_LONG);
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                List<File> logs = collectLogFiles(appContext);
                int size = logs.size();
                File uploadFile = null;
                // When the logcat file comes with at least one feedback file, everything goes as
                // one zip. When it comes alone, it is sent unpacked.
                if (size > 1) {
                    File zipFile = new File(appContext.getCacheDir(), "logzip-" + System.currentTimeMillis() + ".zip");
                    makeZip(zipFile, logs);
                    uploadFile = zipFile;
                } else if(size == 1) {
                    uploadFile = logs.get(0);
                }
                if (uploadFile != null) {
                    RequestManager.getOkHttpClient().newCall(SendLogFilesRequest.sendLogFiles(uploadFile))
                            .enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    e.printStackTrace();
                                    // OkHttp runs callbacks on its own worker threads, so the
                                    // toast is posted to the main looper.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            AccNotifier.showToast(appContext, appContext.getString(R.string.send_failed_please_retry), Toast.LENGTH_LONG);
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // A status outside 2xx shows the failure toast, as a failed call does.
                                    final boolean sent = response.isSuccessful();
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (sent) {
                                                AccNotifier.showToast(appContext, appContext.getString(R.string.send_done_and_thanks), Toast.LENGTH_SHORT);
                                            } else {
                                                AccNotifier.showToast(appContext, appContext.getString(R.string.send_failed_please_retry), Toast.LENGTH_LONG);
                                            }
                                        }
                                    });
                                    JSONObject event = null;
                                    try {
                                        // string() reads and closes the body. The event records
                                        // the reply's url field, or an empty string when it is
                                        // absent. A body that isn't JSON skips tracking, but the
                                        // toast above is already queued.
                                        JSONObject jsonObject = new JSONObject(response.body().string());
                                        String url = jsonObject.optString("url", "");
                                        event = new JSONObject();
                                        event.put("name", SEND_LOG_EVENT);
                                        event.put("url", url);
                                        Log.d("Logger", "send log done: " + url);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (event != null) {
                                        VapiTrackHelper.track(appContext, "ClickTool", event);
                                    }
                                }
                            });
                }
            }
        };
        thread.start();
    }

}
