/*
 * Appends timestamped log lines to op-*.log files in the app's "feedbacks" directory and uploads a
 * feedback reply together with the newest logs. As an AsyncLogger, getLogFile picks or creates the
 * file that lines are appended to, and formatLine prefixes each line with a timestamp. The
 * uploadLogs override gzips up to two of the newest logs and posts them as multipart form data,
 * with feedbackReply as the "json" field. It then decrypts and parses the reply for the callback.
 * feedbackReply must be set before an upload, because upload and writeMultipartBody dereference
 * it. The shared instance comes from getInstance.
 */
package com.netease.uuromsdk.utils;

import android.content.Context;
import android.text.format.Formatter;

import com.android.volley.VolleyError;
import com.netease.ps.framework.utils.ExceptionUtils;
import com.netease.ps.framework.utils.FileUtils;
import com.netease.ps.framework.utils.Logger;
import com.netease.ps.framework.utils.ValidationUtils;
import com.netease.uuromsdk.common.ServerUrls;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.request.EncryptedRequest;
import com.netease.uuromsdk.model.FeedbackReply;
import com.netease.uuromsdk.model.response.FeedbackResponse;

import base.common.core.data.json.JsonFormatter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FeedbackLogger extends AsyncLogger {
  /**
   * Sorts files by ascending modification time, so the newest file ends up last.
   */
  private static int compareByLastModified(File f1, File f2) {
    if (f1.lastModified() < f2.lastModified()) {
      return -1;
    } else if (f1.lastModified() == f2.lastModified()) {
      return 0;
    }

    return 1;
  }

  /**
   * Sent as the "json" form field. A non-empty feedbackId selects the per-id upload URL.
   */
  private FeedbackReply feedbackReply;
  /**
   * Receives the parsed response or the upload error. When it is null, failures are only printed
   * or reported.
   */
  private ResultListener<FeedbackResponse> callback;

  private FeedbackLogger() {
    super("FeedbackLogger");
  }

  /**
   * Names the file op-<date>_<HHmmss>.log from the current time. If that name already exists, it
   * loops until the clock reaches a new second. The file itself is not created here.
   */
  private File createNewLogFile(File path) {
    File f;
    for (; ; ) {
      final SimpleDateFormat df = new SimpleDateFormat("'op'-yyyy-MM-dd_HHmmss.'log'", Locale.getDefault());

      f = new File(path, df.format(new Date()));
      if (!f.exists()) {
        return f;
      }
    }
  }

  /**
   * Only HTTP 200 is parsed. The body is decrypted with the device id as key before JSON parsing.
   * Any other status throws, and uploadLogs reports it.
   */
  private void readResponse(final HttpURLConnection uc) throws IOException {
    InputStream response = null;
    ByteArrayOutputStream resultStream = null;
    try {
      final int responseCode = uc.getResponseCode();
      if (responseCode == HttpURLConnection.HTTP_OK) {
        response = uc.getInputStream();
        resultStream = new ByteArrayOutputStream();
        final byte[] buf = new byte[1024];
        // Stops when read returns 0 or -1.
        for (; ; ) {
          final int len = response.read(buf);
          if (len <= 0) {
            break;
          }

          resultStream.write(buf, 0, len);
        }
        final String deviceId = DeviceIdProvider.getDeviceId();
        String decrypted;
        try {
          // Decodes with the platform default charset.
          decrypted = new String(AesCrypto.decrypt(resultStream.toByteArray(), deviceId));
          Logger.log("json " + decrypted);
          final FeedbackResponse r = new JsonFormatter().parse(decrypted, FeedbackResponse.class);
          if (callback != null) {
            callback.onResponse(r);
          }
          // A decrypt or parse failure is reported through the callback here and does not
          // propagate. uploadLogs therefore continues as after a success and deletes the log
          // files.
          return;
        } catch (final Exception e) {
          e.printStackTrace();
          ErrorReporter.report(e);
          if (callback != null) {
            callback.onErrorResponse(new VolleyError(e));
          }
          return;
        }
      }

      // uploadLogs reports the failure to the callback once and keeps the logs.
      throw new IOException("Server returned non-OK status: " + responseCode);
    } finally {
      IoUtils.closeQuietly(response);
      IoUtils.closeQuietly(resultStream);
    }
  }

  /**
   * Writes a multipart/form-data body with a "json" text part followed by one binary part per
   * file. All headers are set before getOutputStream, because HttpURLConnection rejects request
   * properties once it has connected.
   */
  private void writeMultipartBody(
      final HttpURLConnection uc, final List<File> logFiles)
      throws IOException {
    final Context appContext = AppContext.getContext();
    final String LINE_FEED = "\r\n";
    // Includes the current time, so each request uses a different boundary.
    final String boundary = "===" + "uu-android" + System.currentTimeMillis() + "===";
    final String md5salt = ConfigCache.getSessionId();
    // Seed是Sign的秘钥
    String seed = String.valueOf(System.currentTimeMillis() /
        1000);
    // The seed is the current time in whole seconds and travels in the Seed header next to Sign.
    String sign = NativeUtils.getNativeAPI("", seed, null);

    uc.setUseCaches(false);
    uc.setDoOutput(true);
    uc.setDoInput(true);
    uc.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

    // Add common headers
    final Map<String, String> commonHeaders =
        EncryptedRequest.commonHeaders(appContext, true);
    for (final String header : commonHeaders.keySet()) {
      uc.setRequestProperty(header, commonHeaders.get(header));
    }

    // These come after the common headers, so setRequestProperty replaces any common header with
    // the same name.
    uc.setRequestProperty("Seed", seed);
    uc.setRequestProperty("Sign", String.valueOf(sign));
    uc.setRequestProperty("Ntes-UU", md5salt);

    OutputStream os = null;
    OutputStreamWriter osw = null;
    PrintWriter writer = null;
    InputStream is = null;
    try {
      os = uc.getOutputStream();
      osw = new OutputStreamWriter(os);
      // Autoflush acts only on println, printf and format, not on append, so the code flushes
      // explicitly where it needs to.
      writer = new PrintWriter(osw, true);

      // Add text field
      writer
          .append("--")
          .append(boundary)
          .append(LINE_FEED)
          .append("Content-Disposition: form-data; name=\"json\"")
          .append(LINE_FEED)
          .append(LINE_FEED)
          .append(feedbackReply.toString())
          .append(LINE_FEED);

      // Add log files
      if (logFiles != null) {
        long totalSize = 0;
        Logger.log("Feedback upload file count: " + logFiles.size());
        for (int i = 0; i < logFiles.size(); ++i) {
          // Add current log file's binary data
          final File logFile = logFiles.get(i);

          // The first part is named "file" and later parts "file2", "file3" and so on. Every part
          // has the filename "op.gz".
          writer
              .append("--")
              .append(boundary)
              .append(LINE_FEED)
              .append(
                  String.format(
                      "Content-Disposition: form-data; name=\"file%s\"; filename=\"op.gz\"",
                      i == 0 ? "" : String.valueOf(i + 1)))
              .append(LINE_FEED)
              .append("Content-Transfer-Encoding: binary")
              .append(LINE_FEED)
              .append(LINE_FEED);
          // The part headers are flushed before raw bytes go to os. Otherwise the buffered header
          // text would land after the file data.
          writer.flush();

          is = new FileInputStream(logFile);
          final byte[] buffer = new byte[1024];
          int b;
          while ((b = is.read(buffer)) != -1) {
            os.write(buffer, 0, b);
            // Counts file bytes only, for the size log line.
            totalSize += b;
          }
          // Closed after each file. The close in finally covers a read that throws partway
          // through.
          IoUtils.closeQuietly(is);

          os.flush();

          writer.append(LINE_FEED);
          writer.flush();
        }

        Logger.log("Feedback upload size: " + Formatter.formatFileSize(appContext, totalSize));
      }

      // The closing boundary is not flushed here. It reaches the stream when the writer is closed
      // in finally, before upload reads the response.
      writer.append(LINE_FEED).flush();
      writer
          .append("--")
          .append(boundary)
          .append("--")
          .append(LINE_FEED); // Add closing boundary of HTTP multipart request
    } finally {
      IoUtils.closeQuietly(is);
      IoUtils.closeQuietly(writer);
      IoUtils.closeQuietly(osw);
      IoUtils.closeQuietly(os);
    }
  }

  private void upload(final List<File> logFiles)
      throws IOException {
    HttpURLConnection uc = null;
    try {
      final URL UUApiUrl;
      if(ValidationUtils.allStringsNotEmpty(feedbackReply.feedbackId)){
        UUApiUrl = new URL(ServerUrls.ApiPaths.feedbackByIdUrl(feedbackReply.feedbackId));
      }else{
        UUApiUrl = new URL(ServerUrls.ApiPaths.feedbackUrl());
      }
      Logger.log("upload " + UUApiUrl.toString());
      uc = (HttpURLConnection) UUApiUrl.openConnection();
      writeMultipartBody(uc, logFiles);
      // Reading the response code sends the request, so it must follow the body.
      readResponse(uc);
    } finally {
      if (uc != null) {
        uc.disconnect();
      }
    }
  }

  /**
   * Uses the same name rule that getLogFile applies to decide which files to keep.
   */
  private static boolean isLogFile(File f) {
    return f.isFile() && f.getName().startsWith("op-") && f.getName().endsWith(".log");
  }

  /**
   * The holder class is initialised on the first getInstance call, and JVM class initialisation
   * runs only once.
   */
  private static class InstanceHolder {
    static FeedbackLogger INSTANCE = new FeedbackLogger();
  }
  /**
   * Directory holding the feedback log files and their gzip copies
   */
  private File getFeedbackDir() {
    // The returned directory may not exist yet, so callers create it.
    String appDir = AppContext.getContext().getFilesDir().getAbsolutePath() + File.separator + "feedbacks";
    File dir = new File(appDir);
    // A regular file with this name is deleted and reported, so that the directory can be created.
    if (dir.isFile()) {
      final Exception e = new Exception("FeedbackDir is a file");
      e.printStackTrace();
      ErrorReporter.report(e);
      FileUtils.deleteRecursively(dir);
    }
    return dir;
  }

  /**
   * Upload at most 2 newest log files
   */
  private List<File> getLogFilesToUpload() {
    File feedbackDir = getFeedbackDir();
    List<File> logFiles = new ArrayList<>();
    // A missing directory is created, and there is nothing to upload.
    if (!feedbackDir.exists()) {
      feedbackDir.mkdirs();
      return logFiles;
    }

    File[] logFileArray = feedbackDir.listFiles(FeedbackLogger::isLogFile);
    if (logFileArray != null) {
      // Walks the sorted array from its end, so files modified at 1, 3 and 2 yield [3, 2].
      // Oversized logs are included, even though getLogFile stops writing to them.
      Arrays.sort(logFileArray, (f1, f2) -> compareByLastModified(f1, f2));
      for (int i = logFileArray.length - 1; i >= 0 && logFiles.size() < 2; --i) {
        logFiles.add(logFileArray[i]);
      }
    }
    return logFiles;
  }

  @Override
  public File getLogFile(final boolean existingOnly) {
    File logFile = null;
    final File feedbackDir = getFeedbackDir();
    if (!feedbackDir.exists()) {
      if (!feedbackDir.mkdirs()) {
        // Failed to create directory
        return null;
      }

      // Create a new log file in the folder
      return createNewLogFile(feedbackDir);
    }

    // Find the log file to be used
    final File[] files = feedbackDir.listFiles();
    // listFiles returns null on an I/O error. The code then falls through to creating a new file.
    if (files != null) {
      long lastModifiedTime = 0;

      for (final File f : files) {
        // This also deletes anything else in the directory, such as leftover op0.gz copies.
        final boolean bad =
            (f.isDirectory() || !f.getName().startsWith("op-") || !f.getName().endsWith(".log"));
        // The limit is 5 MiB, which is 5,242,880 bytes.
        final boolean oversize = (f.length() > 1024 * 1024 * 5);

        if (bad) {
          // Delete files, folders that do not match the criteria
          FileUtils.deleteRecursively(f);
          continue;
        }

        if (oversize) {
          // Oversized log files are kept but not written to
          continue;
        }

        // Use the newest modified file
        final long lm = f.lastModified();
        // Only a strictly newer time wins, so ties keep the first file seen, and a file with
        // lastModified 0 is never picked.
        if (lastModifiedTime < lm) {
          logFile = f;
          lastModifiedTime = lm;
        }
      }
    }

    if (logFile == null && !existingOnly) {
      // No usable log file was found, so create a new one
      logFile = createNewLogFile(feedbackDir);
    }

    return logFile;
  }

  public static FeedbackLogger getInstance() {
    return InstanceHolder.INSTANCE;
  }

  @Override
  protected String formatLine(final String line) {
    // Creates a fresh formatter on each call. It uses the default time zone, and the trailing
    // space separates the stamp from the line.
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ", Locale.getDefault());
    final String ts = sdf.format(new Date());
    return ts + line;
  }

  public void logError(final String label, final String msg) {
    // The line takes the form "[ERROR][label]msg", and logInfo and logWarn differ only in the tag.
    super.logMessage("[ERROR]" + "[" + label + "]" + msg);
  }

  public void logInfo(final String label, final String msg) {
    super.logMessage("[INFO]" + "[" + label + "]" + msg);
  }

  public void logWarn(final String label, final String msg) {
    super.logMessage("[WARN]" + "[" + label + "]" + msg);
  }

  @Override
  public void enqueue(String message, boolean forceSync) {
    super.enqueue(message, forceSync);
  }

  public void setCallback(ResultListener<FeedbackResponse> callback) {
    this.callback = callback;
  }

  @Override
  void uploadLogs() {
    final List<File> logFiles = getLogFilesToUpload();
    List<File> gzFiles = null;
    try {
      gzFiles = new ArrayList<>();

      for (int i = 0; i < logFiles.size(); i++) {
        // Generate gzip file
        final File f = logFiles.get(i);
        final File gzFile = new File(logFiles.get(0).getParentFile(), "op" + i + ".gz");
        GzipUtils.gzipFile(f, gzFile);
        gzFiles.add(gzFile);
      }

      upload(gzFiles);

      // Delete the uploaded log files
      for (final File f : logFiles) {
        FileUtils.deleteRecursively(f);
      }
    } catch (IOException e) {
      e.printStackTrace();
      if (!ExceptionUtils.isIgnorable(e)) {
        ErrorReporter.report(e);
      }
      if (callback != null) {
        callback.onErrorResponse(new VolleyError(e));
      }
    } finally {
      // The gz copies are removed in every case.
      if (gzFiles != null) {
        for (File f : gzFiles) {
          FileUtils.deleteRecursively(f);
        }
      }
    }
  }

  public void setFeedbackReply(FeedbackReply feedbackReply) {
    this.feedbackReply = feedbackReply;
  }

  /**
   * info, warn and error are aliases of logInfo, logWarn and logError.
   */
  public void info(final String label, final String msg) {
    logInfo(label, msg);
  }

  public void warn(final String label, final String msg) {
    logWarn(label, msg);
  }

  public void error(final String label, final String msg) {
    logError(label, msg);
  }

  /**
   * setFeedback and setUploadListener are aliases of setFeedbackReply and setCallback.
   */
  public void setFeedback(FeedbackReply feedback) {
    setFeedbackReply(feedback);
  }

  public void setUploadListener(ResultListener<FeedbackResponse> listener) {
    setCallback(listener);
  }

  /**
   * Uploads the feedback and the newest logs once the lines already queued are written.
   */
  public void upload() {
    requestUpload();
  }
}
