/*
 * Gathers a fresh logcat dump plus recent feedback files, uploads them to the server and reports
 * the result through toasts and an analytics event. sendLogs runs collectLogs on a worker thread,
 * zips the files when there are several, and enqueues the upload on the shared OkHttp client; the
 * callbacks post their toasts back to the main looper. collectLogs runs logcat on a second thread
 * for a fixed time and then stops it, so at least 3.5 seconds pass before the upload begins.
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

public class LogReporter {


    public static void sendLogs(Context context) {
        // The application context is kept for the thread and the network callbacks, which may run
        // after the caller is gone.
        final Context appContext = context.getApplicationContext();

        AccNotifier.showToast(context, context.getString(R.string.sending_log_files_to_server), Toast.LENGTH_LONG);
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                List<File> files = collectLogs(appContext);

                File uploadFile = null;
                // collectLogs always puts the logcat file first, so the count is at least 1; with
                // no recent feedback files that single log file is uploaded directly, otherwise
                // all files go into a timestamped zip in the cache directory.
                int fileCount = files.size();
                if (fileCount > 1) {
                    uploadFile = new File(appContext.getCacheDir(), "logzip-" + System.currentTimeMillis() + ".zip");
                    zipFiles(uploadFile, files);
                }
                else if (fileCount == 1) {
                    uploadFile = files.get(0);
                }

                if (uploadFile != null) {
                    Call call = RequestManager.getOkHttpClient().newCall(SendLogFilesRequest.sendLogFiles(uploadFile));
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                            // OkHttp runs callbacks on its own threads, so the toast is posted to
                            // the main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    AccNotifier.showToast(appContext, appContext.getString(R.string.send_failed_please_retry), Toast.LENGTH_LONG);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    AccNotifier.showToast(appContext, appContext.getString(R.string.send_done_and_thanks), Toast.LENGTH_SHORT);
                                }
                            });

                            JSONObject jsonObject = null;
                            String logUrl = null;
                            try {
                                // If the body is not JSON the first assignment throws, jsonObject
                                // stays null and no event is uploaded; a missing "url" field gives
                                // an empty string instead.
                                jsonObject = new JSONObject(response.body().string());
                                logUrl = jsonObject.optString("url", "");

                                // The parsed reply is replaced by a new event object carrying only
                                // the name and the returned url, and that object is what gets
                                // uploaded.
                                jsonObject = new JSONObject();
                                jsonObject.put("name", "AccelerateSendLog");
                                jsonObject.put("url", logUrl);

                                Log.d("Logger", "send log done: " + logUrl);
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (jsonObject != null) {
                                DataUploader.uploadData(appContext, "ClickTool", jsonObject);
                            }
                        }
                    });
                }
            }
        };
        thread.start();
    }

    /**
     * Log.isLoggable defaults to INFO for a tag, so these debug messages are dropped unless the
     * tag's level has been raised, for example through a log.tag system property.
     */
    public static void logIfLoggable(String tag, String msg) {
        final boolean isLoggable = Log.isLoggable(tag, Log.DEBUG);
        if (isLoggable) Log.d(tag, msg);
    }

    /**
     * Writes each file as a top-level entry named by its file name only, copying in 4096-byte
     * chunks. Any IOException, including one for a duplicate entry name, stops the loop and is
     * only printed, leaving a partial archive.
     */
    private static void zipFiles(File destFile, List<File> files) {

        byte[] data = new byte[4096];
        int count;

        FileOutputStream dest = null;
        BufferedOutputStream out = null;
        ZipOutputStream zout = null;
        FileInputStream fis = null;
        BufferedInputStream origin = null;

        try {
            dest = new FileOutputStream(destFile);
            out = new BufferedOutputStream(dest);
            zout = new ZipOutputStream(out);

            for (File file : files) {
                String fileName = file.getName();
                ZipEntry zipEntry = new ZipEntry(fileName);
                zout.putNextEntry(zipEntry);

                fis = new FileInputStream(file);
                origin = new BufferedInputStream(fis);
                while ((count = origin.read(data, 0, data.length)) > 0) {
                    zout.write(data, 0, count);
                }
                origin.close();
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                // Closing the ZipOutputStream writes the archive's central directory and closes
                // the streams it wraps; the later closes repeat that on streams already closed.
                if (zout != null) {
                    zout.close();
                }
                if (out != null) {
                    out.close();
                }
                if (dest != null) {
                    dest.close();
                }
                if (origin != null) {
                    origin.close();
                }
                if (fis != null) {
                    fis.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the new logcat file at index 0, followed by any feedback files modified within the
     * last 60 hours.
     */
    private static List<File> collectLogs(final Context context) {

        final File logFile = new File(context.getCacheDir(), "log_" + System.currentTimeMillis() + ".txt");
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Without -d, logcat writes the buffered log to the file in threadtime format and
                // keeps following new lines, so it has to be stopped from outside.
                ProcessBuilder processBuilder = new ProcessBuilder("logcat", "-v", "threadtime", "-f", logFile.getAbsolutePath());
                Process logcatProcess = null;
                try {
                    logcatProcess = processBuilder.start();
                    // close stdin.
                    logcatProcess.getOutputStream().close();
                    logcatProcess.waitFor();
                }
                catch (IOException e) {
                    //do nothing.
                }
                catch (InterruptedException e) {
                    //do nothing
                }
                finally {
                    if (logcatProcess != null) {
                        logcatProcess.destroy();
                    }
                }
            }
        };
        thread.start();

        List<File> result = new ArrayList<>();
        File feedbacksDir = new File(context.getFilesDir(), "feedbacks");
        if (feedbacksDir.exists()) {
            File[] feedbackFiles = feedbacksDir.listFiles(new FileFilter() {
                // 2 * 60 * 60 * 1000 * 30 = 216,000,000 ms, which is 60 hours; the product stays
                // within int range before it is widened to long.
                long maxAge = 2 * 60 * 60 * 1000 * 30;
                long now = System.currentTimeMillis();

                @Override
                public boolean accept(File pathname) {
                    return now - pathname.lastModified() < maxAge;
                }
            });
            if (feedbackFiles != null && feedbackFiles.length > 0) {
                Collections.addAll(result, feedbackFiles);
            }
        }

        // give logcat time to dump the log before stopping it
        try {
            Thread.sleep(3500L);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Interrupting makes waitFor throw InterruptedException, after which the finally block
        // destroys the logcat process; join waits for that, so the file is no longer being written
        // when it is returned.
        thread.interrupt();
        try {
            thread.join();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }

        result.add(0, logFile);

        return result;
    }

}
