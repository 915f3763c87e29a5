/*
 * Wraps an UploadCallback and forwards every event to it. After success or failure it also closes
 * the input and output streams that were handed over with the upload.
 */
package com.netease.uuromsdk.utils;

import thirdparty.sdk.core.upload.UploadCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the callback to notify and the two streams to close once the upload finishes.
 */
final class StreamClosingCallback implements UploadCallback {
    final UploadCallback delegate;
    final InputStream inputStream;
    final ByteArrayOutputStream outputStream;

    StreamClosingCallback(
            final UploadCallback delegate,
            final InputStream inputStream,
            final ByteArrayOutputStream outputStream) {
        super();
        this.delegate = delegate;
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    @Override
    public void onFailure(final int errCode, final String msg) {
        // The delegate is notified before the streams are closed. If closing the input throws, the
        // output stays open and only a stack trace is printed.
        delegate.onFailure(errCode, msg);
        try {
            inputStream.close();
            outputStream.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(final long currentSize, final long totalSize) {
        // Progress events only forward and leave the streams open.
        delegate.onProgress(currentSize, totalSize);
    }

    @Override
    public void onSuccess(final int errCode, final String url) {
        // Closes the streams the same way as onFailure, after the delegate has been notified.
        delegate.onSuccess(errCode, url);
        try {
            inputStream.close();
            outputStream.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }
}
