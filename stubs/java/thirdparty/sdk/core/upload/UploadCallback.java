// Stand-in for the upload SDK's callback (thirdparty.sdk.core.upload cannot be had); see Uploader.
package thirdparty.sdk.core.upload;

public interface UploadCallback {
    void onSuccess(int statusCode, String url);

    void onProgress(long currentSize, long totalSize);

    void onFailure(int statusCode, String msg);
}
