/*
 * Streams one file into a gzip-compressed file in chunks of 1 KiB.
 */
package com.netease.uuromsdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
  public static void gzipFile(final File input, final File output) throws IOException {
    // A null argument makes the call do nothing, without throwing.
    if (input == null || output == null) {
      return;
    }

    InputStream in = null;
    GZIPOutputStream out = null;
    OutputStream fileOut = null;
    try {

      in = new FileInputStream(input);
      fileOut = new FileOutputStream(output);
      out = new GZIPOutputStream(fileOut);
      byte[] buf = new byte[1024];
      int count;
      while ((count = in.read(buf)) > 0) {
        out.write(buf, 0, count);
      }

      out.finish();
    } finally {
      if (out != null) {
        try {
          // Finishes again in case the copy loop threw. A second finish after a successful one has
          // no effect.
          out.finish();
        } catch (IOException ignored) {
          // The error that brought us here is the one thrown; the streams still get closed.
        }
      }
      IoUtils.closeQuietly(in);
      IoUtils.closeQuietly(out);
      // fileOut is closed separately to cover a GZIPOutputStream constructor that throws after the
      // file was opened.
      IoUtils.closeQuietly(fileOut);
    }
  }
}
