/*
 * Loads an image from a content Uri, re-encodes it as JPEG until it is under 1 MiB, and hands the
 * bytes to Uploader. StreamClosingCallback forwards the result to the caller's callback and closes
 * the in-memory streams.
 */
package com.netease.uuromsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import thirdparty.sdk.core.upload.UploadCallback;
import thirdparty.sdk.core.upload.Uploader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageUploader {
  public static void uploadImage(
      final Context context,
      final String fileName,
      final Uri uri,
      final UploadCallback callback) {
    try {
      InputStream inputStream =
          context.getContentResolver().openInputStream(uri);

      // decodeStream returns null for data it cannot decode. The compress call below then throws,
      // and the catch turns that into onFailure.
      Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
      if (inputStream != null) {
        inputStream.close();
      }
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
      // After the first try at quality 75, later tries use 37, 18, 9, 4, 2, 1, and then 0.
      int quality = 37;
      while (bos.toByteArray().length >= 1024 * 1024) {
        bos.reset();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        quality = quality / 2;
      }

      // For a ByteArrayInputStream, available() is the full byte count.
      final ByteArrayInputStream bin = new ByteArrayInputStream(bos.toByteArray());
      new Uploader("uu", false)
          .upload(
              context,
              fileName,
              bin,
              bin.available(),
              new StreamClosingCallback(callback, bin, bos));
    } catch (Exception e) {
      e.printStackTrace();
      // Every exception is reported with error code 0.
      callback.onFailure(0, e.getMessage());
    }
  }
}
