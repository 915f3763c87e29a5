// Stand-in for the upload SDK (thirdparty.sdk.core.upload cannot be had): posts the stream with android-async-http to
// BASE/BUCKET/TOKEN, BASE from the setting uu.upload.base (host.UploadServer here), and hands the URL it answers on.
package thirdparty.sdk.core.upload;

import android.content.Context;
import android.os.SystemProperties;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.InputStreamEntity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Uploader {
    private final String bucket;

    /** The second argument is not used by this stand-in. */
    public Uploader(String bucket, boolean unused) {
        this.bucket = bucket;
    }

    public void upload(Context context, String token, InputStream in, long length, final UploadCallback callback) {
        String url = SystemProperties.get("uu.upload.base", "https://upload.example") + "/" + bucket + "/" + token;
        new AsyncHttpClient().post(context, url, new InputStreamEntity(in, length), "image/jpeg", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                callback.onSuccess(statusCode, new String(body, StandardCharsets.UTF_8));
            }

            @Override
            public void onProgress(int written, int total) {
                callback.onProgress(written, total);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                callback.onFailure(statusCode, String.valueOf(error));
            }
        });
    }
}
