/*
 * Hosts a web page in a WebView, opened either with a title, url and fallback url from Intent
 * extras or, when launched by a link whose host is "uufeedback", after a host lookup and login
 * chain that ends by loading the configured feedback page. onCreate binds views by resource name,
 * configures the WebView through initWebView, then picks fromScheme or parseArguments. Pages reach
 * native code by raising JavaScript alerts that are parsed as Jumper commands. Picking an image
 * goes to the system picker; onActivityResult then fetches an upload token, uploads the file and
 * calls back into the page with return_image_url, tagged with the stored callback id.
 * mPickImageCallbackId survives recreation through the saved instance state, and mTryTimes counts
 * login attempts shared by fromScheme and retryFromScheme.
 */
package com.netease.uuromsdk.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.netease.ps.framework.utils.DeviceUtils;
import com.netease.ps.framework.utils.IntentUtils;
import com.netease.ps.framework.utils.Logger;
import com.netease.ps.framework.utils.PermissionUtils;
import com.netease.ps.framework.utils.ValidationUtils;
import com.netease.uuromsdk.common.BaseActivity;
import com.netease.uuromsdk.common.SdkConfig;
import com.netease.uuromsdk.common.ServerUrls;
import com.netease.uuromsdk.helper.PreferenceStore;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.request.AuthRequest;
import com.netease.uuromsdk.request.EncryptedRequest;
import com.netease.uuromsdk.request.FpTokenRequest;
import com.netease.uuromsdk.request.HostRequest;
import com.netease.uuromsdk.model.Jumper;
import com.netease.uuromsdk.model.ViewImages;
import com.netease.uuromsdk.model.response.AuthResponse;
import com.netease.uuromsdk.model.response.FpTokenResponse;
import com.netease.uuromsdk.model.response.HostResponse;
import com.netease.uuromsdk.utils.AppContext;
import com.netease.uuromsdk.utils.FeedbackLogger;
import com.netease.uuromsdk.utils.ImageUploader;
import com.netease.uuromsdk.utils.NativeUtils;
import com.netease.uuromsdk.utils.ResourceHelper;
import com.netease.uuromsdk.utils.ResponseUtils;
import com.netease.uuromsdk.utils.UriHandler;
import com.netease.uuromsdk.vpn.ProxyManage;
import com.netease.uuromsdk.widget.ProgressView;
import base.common.core.data.json.JsonFormatter;
import com.ps.framework.view.OnViewClickListener;
import thirdparty.sdk.core.upload.UploadCallback;

import java.io.File;
import java.net.URISyntaxException;

/**
 * 通用的WebView窗口实现
 */
@SuppressWarnings("deprecation")
public class WebViewActivity extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell the image
     * picker result from the image viewer result.
     */
    private static final int REQUEST_PICK_IMAGE = 34212;
    private static final int REQUEST_VIEW_IMAGES = 23435;
    /**
     * Host of the launch Uri that sends onCreate into the login flow instead of reading Intent
     * extras.
     */
    private static final String UUFEEDBACK = "uufeedback";

    /**
     * Limit checked by retryFromScheme. fromScheme raises mTryTimes before each attempt, so
     * attempts 1 through 5 run. After the fifth failure the check 5 < 5 is false, and retrying
     * stops.
     */
    private static final int MAX_TRY_TIMES = 5;
    /**
     * Id sent by the page with pick_image_url and echoed back in every return_image_url call so
     * the page can match the result to its request; it is saved and restored because the picker
     * may outlive this activity instance.
     */
    private String mPickImageCallbackId;

    /**
     * Package-private view references, all assigned in onCreate before any other method uses them.
     */
    WebView mWebView;
    /**
     * Primary page url; onReceivedError compares failing urls against it to decide whether to
     * switch to mFallbackUrl.
     */
    private String mUrl;
    private String mFallbackUrl;
    View mRoot;
    TextView mTitle;
    ProgressView mProgressView;
    ImageView mBack;
    RelativeLayout mWebViewContainer;
    RelativeLayout mVideoLayout;

    /**
     * Number of fromScheme attempts so far; reset to zero in onDestroy.
     */
    private int mTryTimes = 0;

    /**
     * Tells the page that no image url is available by passing an empty url. With isFailure the
     * call also carries an upload-failed message, so the page can tell an upload failure from the
     * user cancelling the picker.
     */
    private void cancelPickImageUrl(boolean isFailure) {
        if (mWebView != null) {
            if (isFailure) {
                mWebView.loadUrl("javascript:return_image_url({\"callback_id\": \"" +
                        mPickImageCallbackId + "\", \"url\": \"\", \"msg\": \"图片上传失败\"})");
            } else {
                mWebView.loadUrl("javascript:return_image_url({\"callback_id\": \"" + mPickImageCallbackId + "\", \"url\": \"\"})");
            }
        }
    }

    /**
     * Runs one login attempt as a chain of callbacks: a HostRequest sets the server host override,
     * an AuthRequest stores the returned credentials, and then the feedback page loads. Every
     * invalid response or network error along the chain ends in retryFromScheme. A failed commit
     * of the stored credentials only logs and does not retry.
     */
    private void fromScheme() {
        mTryTimes++;
        FeedbackLogger.getInstance().logInfo("BOOST", "反馈重试 mTryTimes " + mTryTimes);
        NativeUtils.loadInnerSo();
        final PreferenceStore prefs = new PreferenceStore(AppContext.getContext());
        final HostRequest request = new HostRequest(new ResultListener<HostResponse>() {
            @Override
            public void onResponse(HostResponse response) {
                if (ResponseUtils.isResponseValid(response)) {
                    // Applies the returned host before the AuthRequest below is built and queued.
                    ServerUrls.setHostOverride(response.url);

                    final AuthRequest authRequest = new AuthRequest(new ResultListener<AuthResponse>() {
                        @Override
                        public void onResponse(AuthResponse authResponse) {
                            if (ResponseUtils.isResponseValid(authResponse)) {
                                FeedbackLogger.getInstance().logInfo("BOOST", "登录成功");
                                // The three values are written encrypted and committed together;
                                // commit's boolean decides whether the page loads at all.
                                boolean result = prefs
                                        .putEncryptedString("gacc_code", authResponse.gaccCode)
                                        .putEncryptedString("session_id", authResponse.sessionId)
                                        .putEncryptedString("account", authResponse.account)
                                        .commit();
                                // Set from the auth response whether or not the commit below
                                // succeeded.
                                ProxyManage.sProxyUserName = authResponse.account;
                                if (result) {
                                    FeedbackLogger.getInstance().logInfo("BOOST", "保存登录参数成功");
                                    // This flow has no fallback page, so the empty mFallbackUrl
                                    // keeps onReceivedError from switching pages.
                                    mUrl = SdkConfig.FeedbackConfig.feedbackPageUrl;
                                    mFallbackUrl = "";

                                    // The config value can be empty; the activity then closes and
                                    // shows a toast asking for a restart, the same handling
                                    // parseArguments uses.
                                    if (!ValidationUtils.allStringsNotEmpty(mUrl)) {
                                        finish();
                                        Toast.makeText(getActivity(), "参数错误，请重启应用", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // Fixed title shown until onReceivedTitle replaces it with the
                                    // page's own title.
                                    mTitle.setText("用户反馈");

                                    if (mWebView != null) {
                                        mWebView.loadUrl(mUrl, EncryptedRequest.commonHeaders(getApplicationContext(), true));
                                        FeedbackLogger.getInstance().logInfo("BOOST", "加载网页: " + mUrl);
                                    }
                                    mBack.setOnClickListener(new OnViewClickListener() {
                                        @Override
                                        protected void onViewClick(View v) {
                                            onBackPressed();
                                        }
                                    });
                                } else {
                                    FeedbackLogger.getInstance().logError("BOOST", "保存登录参数失败");
                                }
                            } else {
                                // Both an upgrade-needed response and any other invalid response
                                // fall through to the same retry; they differ only in the log
                                // line.
                                if (ResponseUtils.isUpgradeNeeded(authResponse)) {
                                    FeedbackLogger.getInstance().logInfo("BOOST", "需要更新");
                                } else {
                                    FeedbackLogger.getInstance().logError("BOOST", "登录失败" + authResponse.toString());
                                }
                                retryFromScheme();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            FeedbackLogger.getInstance().logError("BOOST", "登录时发生网络错误: " + error.getMessage());
                            error.printStackTrace();
                            retryFromScheme();
                        }
                    });
                    // Queued through BaseActivity's addRequest; the outer listener only runs this
                    // once the host response has arrived.
                    addRequest(authRequest);
                } else {
                    if (ResponseUtils.isUpgradeNeeded(response)) {
                        FeedbackLogger.getInstance().logInfo("BOOST", "需要更新");
                    } else {
                        FeedbackLogger.getInstance().logInfo("BOOST", "登录失败" + response.toString());
                    }
                    retryFromScheme();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                FeedbackLogger.getInstance().logError("BOOST", "getHost发生网络错误: " + error.getMessage());
                error.printStackTrace();
                retryFromScheme();
            }
        });
        // Starts the chain; nothing loads in the WebView until both responses succeed.
        addRequest(request);
    }

    /**
     * Convenience entry point that builds the Intent with getLaunchIntent and starts it from the
     * given context.
     */
    public static void launch(Context context, String title, String url, String fallbackUrl) {
        Intent intent = getLaunchIntent(context, title, url, fallbackUrl);
        context.startActivity(intent);
    }

    public static Intent getLaunchIntent(Context context, String title, String url, String fallbackUrl) {
        Intent i = new Intent(context, WebViewActivity.class);
        i.putExtra("title", title);
        i.putExtra("url", url);
        i.putExtra("fallback_url", fallbackUrl);
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context such as the application
        // context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * Closes the activity directly, without walking the WebView history the way onBackPressed
     * does.
     */
    private void onClosePressed() {
        finish();
    }

    /**
     * Reads the three extras written by getLaunchIntent. It finishes with a toast when the url
     * fails validation; otherwise it sets the title and loads the url with the common request
     * headers.
     */
    private void parseArguments() {
        String title = getIntent().getStringExtra("title");
        mUrl = getIntent().getStringExtra("url");
        mFallbackUrl = getIntent().getStringExtra("fallback_url");

        if (!ValidationUtils.allStringsNotEmpty(mUrl)) {
            finish();
            Toast.makeText(getActivity(), "参数错误，请重启应用", Toast.LENGTH_SHORT).show();
            return;
        }
        mTitle.setText(title);
        if (mWebView != null) {
            mWebView.loadUrl(mUrl, EncryptedRequest.commonHeaders(getApplicationContext(), true));
            FeedbackLogger.getInstance().logInfo("BOOST", "加载网页: " + mUrl);
        }
        // Routed through onBackPressed so the back button first walks the WebView history and only
        // closes the activity when there is none.
        mBack.setOnClickListener(new OnViewClickListener() {
            @Override
            protected void onViewClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Initialize WebView
     *
     * @param savedInstanceState Saved Instance State
     */
    @SuppressLint({"SetJavaScriptEnabled", "ObsoleteSdkInt"})
    private void initWebView(Bundle savedInstanceState) {
        // Guard for a layout that did not provide the WebView id; every later WebView call in this
        // class has the same null check.
        if (mWebView == null) {
            return;
        }
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // database
        mWebView.getSettings().setDomStorageEnabled(true);
        // Private app directory named "webview" (mode 0 is Context.MODE_PRIVATE), used as the
        // WebView database path.
        String dbPath = this.getDir("webview", 0).getPath();
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDatabasePath(dbPath);
        mWebView.getSettings().setAllowFileAccess(true);
        if (DeviceUtils.isJellyBeanOrAbove()) {
            // On Jelly Bean and above, pages loaded from file urls may not read other file urls,
            // though file access itself stays enabled.
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        // Cache
        File dir = getCacheDir();
        // cachePath stays null when getCacheDir returns null, and then no app cache path is set.
        String cachePath = null;
        if (dir != null) {
            cachePath = dir.getAbsolutePath();
        }
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if (cachePath != null) {
            mWebView.getSettings().setAppCachePath(cachePath);
        }
        if (!DeviceUtils.isJellyBeanMr2OrAbove()) {
            // Cache cap of 16 * 1024 * 1024 = 16,777,216 bytes, set only below Jelly Bean MR2.
            mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 16);
        }
        mWebView.getSettings().setAppCacheEnabled(true);

        // mixed http/https content
        if (DeviceUtils.isLollipopOrAbove()) {
            // On Lollipop and above, an https page is never allowed to load http subresources.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Auto Scale
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        String ua = mWebView.getSettings().getUserAgentString();
        // Appends an SDK tag to the platform's default user agent rather than replacing it, so
        // server-side checks on the standard part still see it.
        mWebView.getSettings().setUserAgentString(ua + " UU-Android/romsdk_1.1.4.0421");

        // Removes bridge objects that some platform versions register on their own, so scripts
        // cannot call them.
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        mWebView.removeJavascriptInterface("accessibility");

        DeviceUtils.isJsInterfaceRemovalNeeded();
        if (savedInstanceState != null) {
            // Restores the back/forward history saved by the WebView.
            mWebView.restoreState(savedInstanceState);
        }

        // Downloads are not handled in-app: the url is handed to any activity that views it, and a
        // toast appears when none starts.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (IntentUtils.startActivitySafely(getApplicationContext(), intent) == false) {
                    Toast.makeText(getApplicationContext(), "不支持外部浏览器", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Logger.log(consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUser, Message resultMsg) {
                // The new-window url is read from the hit test of the element that was tapped and
                // opened externally. No WebView is handed back through resultMsg; the return value
                // only reports whether an external activity started.
                WebView.HitTestResult result = view.getHitTestResult();
                String url = result.getExtra();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                return IntentUtils.startActivitySafely(view.getContext(), intent);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
                // Alert text is treated as a Jumper command. A valid Jumper is dispatched by
                // method name. An invalid but non-null Jumper is logged and still confirmed. Null
                // returns false, so the WebView shows its normal alert dialog.
                final Jumper jumper = Jumper.from(message);
                if (ValidationUtils.isValid(jumper)) {
                    switch (jumper.method) {
                        case "pick_image_url":
                            // Asks for storage permission, showing the rationale text and button
                            // labels passed at the end. Only after permission is granted is the
                            // callback id stored and the picker launched.
                            PermissionUtils.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtils.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    mPickImageCallbackId = jumper.getParamString("callback_id");
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setType("image/*");

                                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                                }

                                // Cancel and deny do nothing, so the page gets no return_image_url
                                // call in those cases.
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onDenied() {

                                }
                            }, "选取图片需要获取外置存储读写权限，请在接下来弹出的对话框中允许UU获取权限", "继续", "取消");
                            break;
                        case "view_images":
                            // Parses the Jumper's data as ViewImages and opens the viewer for a
                            // result; deleted images come back in onActivityResult as
                            // REQUEST_VIEW_IMAGES.
                            JsonFormatter formatter = new JsonFormatter();
                            ViewImages viewImages = formatter.fromJson(jumper.data, ViewImages.class);
                            ImageViewerActivity.launch(getActivity(), viewImages, REQUEST_VIEW_IMAGES);
                            break;
                        default:
                            // Any other method is carried out by the Jumper itself, with this
                            // activity as its context.
                            jumper.jump(WebViewActivity.this);
                            break;
                    }
                } else if (jumper != null) {
                    new Exception("invalid jumper: " + jumper).printStackTrace();
                } else {
                    return false;
                }
                // Confirming ends the script's alert call, and returning true stops the WebView
                // from showing its own dialog.
                result.confirm();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // An empty or missing page title clears the header instead of keeping the previous
                // page's title.
                if (ValidationUtils.allStringsNotEmpty(title)) {
                    mTitle.setText(title);
                } else {
                    mTitle.setText("");
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            // If you will not use this method url links are opened in new browser.
            // If you use this method url links will be opened in same window browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                PackageManager packageManager = getPackageManager();
                if (url.startsWith("uu-mobile:")) {
                    if (UriHandler.handleUri(getActivity(), url) == false) {
                        Toast.makeText(getApplicationContext(), "暂不支持此链接", Toast.LENGTH_SHORT).show();
                        new Exception("error handle url: " + url).printStackTrace();
                    }
                    // Returns true even when UriHandler fails, so the WebView never tries to load
                    // a uu-mobile url itself.
                    return true;
                }
                // android内建html资源
                if (url.startsWith("file:///android_asset") == false) {
                    for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            if (SdkConfig.storeApps.contains(packageName)) {
                                intent.setClassName(packageName, resolveInfo.activityInfo.name);
                                // Pins the intent to the matching store app's activity, so the
                                // link opens there and not in this WebView.
                                return IntentUtils.startActivitySafely(getApplicationContext(), intent);
                            }
                        } else {
                            startActivity(intent);
                            return true;
                        }
                    }
                }
                if (url.startsWith("intent:")) {
                    Intent parsedIntent;
                    try {
                        // Reached when no resolver handled the raw url. The parsed intent gets the
                        // BROWSABLE category and has its component and selector cleared, so it can
                        // only reach activities that accept browsable intents, not a class named
                        // in the url.
                        parsedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        parsedIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        parsedIntent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            parsedIntent.setSelector(null);
                        }
                        return IntentUtils.startActivitySafely(getApplicationContext(), parsedIntent);
                    } catch (URISyntaxException ignored) {
                        ignored.printStackTrace();
                        Toast.makeText(getApplicationContext(), "暂不支持此链接", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Loads in place with the common headers, so links followed inside the page
                    // also carry them.
                    view.loadUrl(url, EncryptedRequest.commonHeaders(getApplicationContext(), true));
                }
                return true;
            }

            // Shared by onPageStarted and animateToFinish, so each of them can cancel the
            // animation the other started.
            private ObjectAnimator mLoadingAnimator;

            // Stops the slow progress animation, runs progress to 1 in 200 ms, then fades the bar
            // out and resets progress to 0, so the next page starts from an empty bar.
            private void animateToFinish() {
                if (mLoadingAnimator != null && mLoadingAnimator.isRunning()) {
                    mLoadingAnimator.cancel();
                }

                mProgressView.setAlpha(1f);
                ObjectAnimator a = ObjectAnimator.ofFloat(mProgressView, "progress", 1f);
                a.setDuration(200);

                a.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mProgressView.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mProgressView.setProgress(0f);
                            }
                        }).start();
                    }
                });

                a.start();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                animateToFinish();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.log("onPageStarted: " + url);
                if (mLoadingAnimator != null && mLoadingAnimator.isRunning()) {
                    mLoadingAnimator.cancel();
                }

                mProgressView.setAlpha(1f);
                // Simulated progress: it climbs to 0.99 over 5 seconds with a decelerate factor of
                // 2. It never reaches 1 until onPageFinished calls animateToFinish.
                mLoadingAnimator = ObjectAnimator.ofFloat(mProgressView, "progress", 0.99f);
                mLoadingAnimator.setInterpolator(new DecelerateInterpolator(2));
                mLoadingAnimator.setDuration(5 * 1000);
                mLoadingAnimator.start();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                FeedbackLogger.getInstance().logInfo("DATA", "加载错误: view = [" + view + "], errorCode = [" + errorCode + "], description = [" + description + "], failingUrl = [" + failingUrl + "]");
                // Only a failure of the main url switches to the fallback, and the fallback loads
                // without the common headers. If the fallback itself fails, its url differs from
                // mUrl, so no loop follows.
                if (failingUrl != null && failingUrl.equals(mUrl)) {
                    if (ValidationUtils.allStringsNotEmpty(mFallbackUrl)) {
                        view.loadUrl(mFallbackUrl);
                    }
                }
            }
        });
    }

    @Override
    public void finish() {
        // Only calls the superclass; fromScheme and parseArguments both call it before showing
        // their error toast.
        super.finish();
    }

    @Override
    public View getRootView() {
        // Gives BaseActivity the root view inflated in onCreate.
        return mRoot;
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Upload path for a picked image: request an upload token, upload the content Uri with it,
        // then pass the resulting url to the page. Token and upload failures report back through
        // cancelPickImageUrl(true). data is final because the nested callbacks read its Uri later.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            FpTokenRequest request = new FpTokenRequest(new ResultListener<FpTokenResponse>() {
                @Override
                public void onResponse(FpTokenResponse response) {
                    if (ValidationUtils.isValid(response)) {
                        ImageUploader.uploadImage(getApplicationContext(), response.token, data.getData(), new UploadCallback() {
                            @Override
                            public void onFailure(int statusCode, String message) {
                                FeedbackLogger.getInstance().logError("DATA", "上传图片失败: " + message);
                                cancelPickImageUrl(true);
                            }

                            @Override
                            public void onProgress(long currentBytes, long totalBytes) {
                            }

                            @Override
                            public void onSuccess(int statusCode, String url) {
                                // On success with an empty url, or with no WebView left, nothing
                                // is sent to the page.
                                if (mWebView != null && ValidationUtils.allStringsNotEmpty(url)) {
                                    mWebView.loadUrl("javascript:return_image_url({\"callback_id\": \"" + mPickImageCallbackId + "\", \"url\": \"" + url + "\"})");
                                }
                            }
                        });
                    } else {
                        FeedbackLogger.getInstance().logInfo("DATA", "上传图片获取token数据检查不合法: " + new JsonFormatter().toJson(response));
                        cancelPickImageUrl(true);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    FeedbackLogger.getInstance().logInfo("DATA", "上传图片获取token失败: " + error.getMessage());
                    cancelPickImageUrl(true);
                }
            });

            addRequest(request);
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_CANCELED) {
            FeedbackLogger.getInstance().logInfo("DATA", "取消选取图片");
            cancelPickImageUrl(false);
        } else if (requestCode == REQUEST_VIEW_IMAGES && resultCode == RESULT_OK && data != null) {
            // The viewer returns the deleted images as a parcelable ViewImages. They are
            // serialized back to JSON and passed to the page's delete_image_url.
            if (data.hasExtra("deleted")) {
                ViewImages viewImages = data.getParcelableExtra("deleted");
                if (mWebView != null) {
                    JsonFormatter formatter = new JsonFormatter();
                    String json = formatter.toJson(viewImages);
                    mWebView.loadUrl("javascript:delete_image_url(" + json + ")");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Walks WebView history first and only closes the activity when no earlier page remains.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // enableSlowWholeDocumentDraw must run before any WebView is created, so it comes before
        // setContentView inflates the layout.
        if (DeviceUtils.isLollipopOrAbove()) {
            WebView.enableSlowWholeDocumentDraw();
        }

        // Layout and view ids are looked up by resource name through ResourceHelper, not through
        // generated R constants.
        setContentView(ResourceHelper.getLayoutResId(getApplication(), "uu_activity_webview"));
        mRoot = findViewById(ResourceHelper.getIdResId(getApplication(), "uu_root"));
        mTitle = findViewById(ResourceHelper.getIdResId(getApplication(), "uu_title"));
        mWebViewContainer = findViewById(ResourceHelper.getIdResId(getApplication(), "uu_webview_container"));
        mVideoLayout = findViewById(ResourceHelper.getIdResId(getApplication(), "uu_video_layout"));
        mWebView = findViewById(ResourceHelper.getIdResId(getApplication(), "uu_webview"));
        mBack = findViewById(ResourceHelper.getIdResId(getApplication(), "uu_back"));
        mProgressView = findViewById(ResourceHelper.getIdResId(getApplication(), "uu_progress"));

        // Settings and clients must be in place before fromScheme or parseArguments call loadUrl.
        initWebView(savedInstanceState);

        Uri uri = getIntent().getData();
        // Only a launch Uri with the feedback host takes the login path; any other launch,
        // including one with no Uri, reads the extras.
        if (uri != null && UUFEEDBACK.equals(uri.getHost())) {
            Logger.log("host = " + uri.getHost() + " path = " + uri.getPath() + " query = " + uri.getQuery());
            fromScheme();
        } else {
            parseArguments();
        }

        // Restored after loading starts; the id is only read later, when an upload result arrives.
        if (savedInstanceState != null) {
            mPickImageCallbackId = savedInstanceState.getString("pick_image_callback_id");
        }
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // The WebView is detached from its container before it is destroyed.
            mWebViewContainer.removeView(mWebView);
            mWebView.destroy();
        }
        // Clears the attempt counter when the activity is destroyed.
        mTryTimes = 0;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            // Pauses the WebView along with the activity, and onResume resumes it.
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
        super.onResume();
    }

    /**
     * Waits 2 seconds on a new thread, then runs another fromScheme attempt while mTryTimes is
     * below MAX_TRY_TIMES. An interrupt only cuts the wait short.
     */
    private void retryFromScheme() {
        if (mTryTimes < MAX_TRY_TIMES) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2 * 1000);
                    } catch (InterruptedException e) {

                    }
                    fromScheme();
                }
            }).start();
        } else {
            // Logs that the limit has been reached; no further attempt is scheduled.
            FeedbackLogger.getInstance().logError("BOOST", "重试超过5次");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending picker callback id so onCreate can restore it if the activity is
        // recreated while the picker is open.
        outState.putString("pick_image_callback_id", mPickImageCallbackId);
    }
}
