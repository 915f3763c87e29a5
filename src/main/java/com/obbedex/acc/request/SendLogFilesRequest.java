/*
 * Builds a multipart form POST with one part named "file", which carries the file's bytes as
 * octet-stream under the file's own name.
 */
package com.obbedex.acc.request;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Uploads a log file or zip; the reply is {"code":0,"url":"..."}.
 */
public class SendLogFilesRequest {

    public static Request sendLogFiles(File file) {
        // OkHttp reads the file when the body is written, not here, so the file must still exist
        // when the request is sent.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        return new Request.Builder().url(RequestManager.url("/v1/logs/upload")).post(body).build();
    }
}
