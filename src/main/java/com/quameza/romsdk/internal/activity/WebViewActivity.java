/*
 * Hosts one WebView that loads the URL from the launch intent, with a title bar, a back button and
 * an animated progress bar. Pages call native code through alert(): the chrome client parses each
 * alert message into a Jumper, dispatches on its method and answers by running JavaScript in the
 * page. Image picking spans several callbacks. The alert stores a callback id, a permission
 * request opens the gallery, and onActivityResult fetches an upload token and then uploads; every
 * outcome is reported through return_image_url with that stored id. onCreate must create the
 * binding before setupWebView and loadPageFromIntent run, because both use it.
 */
package com.quameza.romsdk.internal.activity;

import com.quameza.romsdk.databinding.WebViewBinding;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import config.SettingsKeys;

import base.BaseActivity;

import com.android.volley.VolleyError;
import com.quameza.romsdk.R;
import com.quameza.romsdk.internal.core.ApiConfig;
import com.quameza.romsdk.internal.model.Jumper;
import com.quameza.romsdk.internal.model.ViewImages;
import com.quameza.romsdk.internal.model.response.FailureResponse;
import com.quameza.romsdk.internal.model.response.FpTokenResponse;
import com.quameza.romsdk.internal.permission.PermissionRecorder;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.ps.framework.network.GsonHelper;
import com.ps.framework.utils.DebugUtils;
import com.ps.framework.utils.IntentUtils;
import com.ps.framework.utils.URLUtils;
import com.ps.framework.utils.ValidateUtils;
import com.ps.framework.utils.VersionUtils;
import com.ps.framework.view.OnViewClickListener;

import network.ResponseCallback;

import request.BaseRequest;
import request.FpTokenRequest;

import upload.UploadCallback;

import util.AppContextHolder;
import util.ImageUploader;
import util.Logger2;
import util.ToastUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {
    /**
     * Request codes that let onActivityResult tell a gallery pick apart from an image viewer
     * result.
     */
    private static final int RC_SELECT_IMAGE = 34212;
    private static final int RC_VIEW_IMAGE = 23435;
    public static final int defaultMode = 0;

    /**
     * Set from the "url" extra. onReceivedError compares the failing URL against it to decide
     * whether to switch to fallbackUrl.
     */
    private String currentUrl;
    @Nullable
    private String fallbackUrl;
    /**
     * Set when a pick_image_url alert arrives and echoed in every return_image_url reply. It is
     * saved in onSaveInstanceState so a reply after recreation still carries the id the page sent.
     * A null id is sent as the string "null".
     */
    @Nullable
    private String pickImageCallbackId;

    /**
     * Assigned in onCreate. Every other member reads it without a null check, so it must be called
     * only after onCreate.
     */
    private WebViewBinding binding;

    @SuppressLint({"SetJavaScriptEnabled", "ObsoleteSdkInt"})
    private void setupWebView(@Nullable Bundle savedInstanceState) {
        binding.webView.getSettings().setDefaultTextEncodingName("UTF-8");
        binding.webView.getSettings().setBuiltInZoomControls(false);
        binding.webView.getSettings().setDomStorageEnabled(true);
        // getDir creates the private "webview" directory if it is absent, giving the database path
        // a directory that exists.
        String dirPath = getDir("webview", Context.MODE_PRIVATE).getPath();
        binding.webView.getSettings().setDatabaseEnabled(true);
        binding.webView.getSettings().setDatabasePath(dirPath);
        //加强安全性——禁用本地文件读取
        binding.webView.getSettings().setAllowFileAccess(false);
        binding.webView.getSettings().setAllowFileAccessFromFileURLs(false);
        binding.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        binding.webView.getSettings().setAllowContentAccess(false);
        binding.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // The mixed content setting exists only from API 21, so older devices keep the platform
        // default.
        if (VersionUtils.v21AndAbove()) {
            binding.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        //适配屏幕的宽高
        binding.webView.getSettings().setLoadWithOverviewMode(true);
        binding.webView.getSettings().setUseWideViewPort(true);

        // The suffix is appended to the platform default rather than replacing it, so the standard
        // engine tokens stay in the string.
        String userAgentString = binding.webView.getSettings().getUserAgentString();

        binding.webView.getSettings().setUserAgentString(
                userAgentString
                        + SettingsKeys.getUserAgentSuffix());

        // 移除系统注入的 js 接口
        binding.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        binding.webView.removeJavascriptInterface("accessibilityTraversal");
        binding.webView.removeJavascriptInterface("accessibility");

        //恢复web状态
        if (savedInstanceState != null) {
            binding.webView.restoreState(savedInstanceState);
        }

        // Downloads are never handled in place; they go to onDownloadRequested.
        binding.webView.setDownloadListener(this::onDownloadRequested);
        binding.webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Logger2.debug(consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // 获取点击的链接
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                String data = hitTestResult.getExtra();
                // 创建一个新的 Intent，并设置 action 和数据
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                return IntentUtils.safeStartActivity(view.getContext(), browserIntent);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Jumper jumper = Jumper.from(message);

                if (ValidateUtils.isValid(jumper)) {
                    switch (jumper.method) {
                        case "pick_image_url": {

                            // The manifest declaration is checked first because an undeclared
                            // permission cannot be granted. Returning false means the bridge
                            // message is shown as an ordinary alert.
                            if (!PermissionRecorder.isPermissionDeclared(AppContextHolder.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                ToastUtils.show("请先申明外置存储权限");
                                Logger2.debug("WEBVIEW", "客户端未申明WRITE_EXTERNAL_STORAGE");
                                return false;
                            }

                            // From API 33, reading images needs READ_MEDIA_IMAGES; earlier
                            // versions ask for the storage permission instead.
                            String targetPermission =
                                    VersionUtils.v33AndAbove()
                                            ? "android.permission.READ_MEDIA_IMAGES"
                                            : Manifest.permission.WRITE_EXTERNAL_STORAGE;

                            // The id is stored before the asynchronous permission flow, so every
                            // later callback (denied, upload done, cancelled) can reply with it.
                            pickImageCallbackId = jumper.getParamString("callback_id");
                            PermissionRecorder.requestPermission(getActivity(), targetPermission, new PermissionRecorder.PermissionCallback() {
                                @Override
                                public void onRequest(int requestCode) {
                                }

                                @Override
                                public void onDenied() {
                                    // A denial is reported with the failure payload, which
                                    // includes a msg field, not the cancellation payload.
                                    returnImageUrl(true);
                                }

                                @Override
                                public void onGranted() {
                                    //打开系统图库选图片
                                    Intent intent = new Intent(Intent.ACTION_PICK);
                                    intent.setType("image/*");
                                    startActivityForResult(intent, RC_SELECT_IMAGE);
                                }

                                @Override
                                public void onPermanentlyDenied() {
                                    returnImageUrl(true);
                                }
                            },
                                    false,
                                    "选取图片需要获取外置存储读写权限，请在接下来弹出的对话框中允许加速器获取权限",
                                    "继续",
                                    "取消"
                            );

                            // The break reaches result.confirm() at the end, so the page continues
                            // while the permission dialog and gallery run asynchronously.
                            break;
                        }
                        case "view_images": {
                            // jumper.data is parsed as ViewImages JSON. Deletions made in the
                            // viewer come back through onActivityResult under RC_VIEW_IMAGE.
                            ViewImages images = new GsonHelper().loads(jumper.data, ViewImages.class);
                            boolean started = ImageViewerActivity.start(getActivity(), images, RC_VIEW_IMAGE);
                            result.confirm();
                            return started;
                        }

                        case "check_wechat_installed": {
                            // getPackageInfo throws NameNotFoundException when the package is
                            // absent, which leaves installed false.
                            boolean installed = false;
                            try {
                                getPackageManager().getPackageInfo("com.tencent.mm", 0);
                                installed = true;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // The reply JSON, {callback_id, installed}, goes to the function named
                            // by Jumper.jsName, given the page's "callback" param and a fixed
                            // default name.
                            String callbackId = jumper.getParamString("callback_id");
                            String jsFunc = jumper.getParamString("callback");

                            try {
                                JSONObject reply = new JSONObject();
                                reply.put("callback_id", callbackId);
                                reply.put("installed", installed);
                                callJs(Jumper.jsName(jsFunc, "return_check_wechat_installed"), reply);
                            } catch (JSONException e) {
                                Logger2.debug("DATA", e.getMessage());
                            }

                            result.confirm();
                            return true;
                        }

                        default:
                            // Any other method is handed to Jumper.jump with this activity as
                            // context; the alert is then confirmed below.
                            jumper.jump(WebViewActivity.this);
                            break;
                    }
                } else {
                    // A null Jumper means the message is not a bridge call, so false lets the real
                    // alert show. A non-null but invalid Jumper is only logged and swallowed.
                    if (jumper == null) {
                        return false;
                    }

                    Logger2.debug("DATA", "invalid jumper: " + jumper);
                }

                result.confirm();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // An empty or invalid page title clears the label, replacing any title passed in
                // the intent.
                binding.titleView.setText(ValidateUtils.isValid(title) ? title : "");
            }
        });

        binding.webView.setWebViewClient(new WebViewClient() {

            // The slow fake-progress animation, shared by onPageStarted and completeProgress so
            // either one can cancel it.
            private ObjectAnimator progressAnimator;

            // Cancels the slow ramp, runs the bar to full over 200 ms, fades it out, and only then
            // resets it to 0. Resetting after the fade keeps the bar from visibly jumping back,
            // and the next ramp starts from empty.
            private void completeProgress() {
                if (progressAnimator != null && progressAnimator.isRunning()) {
                    progressAnimator.cancel();
                }
                binding.progressView.setAlpha(1f);
                ObjectAnimator pa = ObjectAnimator.ofFloat(binding.progressView, "progress", 1f);
                pa.setDuration(200);
                pa.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        binding.progressView.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                binding.progressView.setProgress(0f);
                            }
                        }).start();
                    }
                });
                pa.start();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                completeProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                Logger2.debug("onPageStarted: " + url);
                // A new load can begin before the previous one finishes, as with redirects, so the
                // running ramp is cancelled before a new one starts.
                if (progressAnimator != null && progressAnimator.isRunning()) {
                    progressAnimator.cancel();
                }
                binding.progressView.setAlpha(1f);
                // Given only an end value, the animator starts from the current progress. With a
                // decelerate factor of 2 the fraction is 1-(1-t)^4, so after 2.5 s the bar shows
                // about 0.99*0.9375 ≈ 0.93. It never reaches full until completeProgress.
                progressAnimator = ObjectAnimator.ofFloat(binding.progressView, "progress", 0.99f);
                progressAnimator.setInterpolator(new DecelerateInterpolator(2f));
                progressAnimator.setDuration(5000);
                progressAnimator.start();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger2.info(
                        "DATA",
                        "加载错误: view = [" + view
                                + "], errorCode = [" + errorCode
                                + "], description = [" + description
                                + "], failingUrl = [" + failingUrl
                                + "]");
                if (failingUrl != null) {
                    if (failingUrl.equals(currentUrl) && ValidateUtils.isValid(fallbackUrl)) {
                        view.loadUrl(fallbackUrl);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger2.debug("shouldOverrideUrlLoading " + url);

                if ((!url.startsWith("http://") && !url.startsWith("https://"))) {

                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    if (IntentUtils.supportStartActivity(getApplicationContext(), intent)) {
                        startActivity(intent);
                        return true;
                    }


                }

                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                // The leading dot in ".booster.example" matches real subdomains only; a host such
                // as "xbooster.example" fails both checks.
                if (ApiConfig.getHost().equals(host) || (host != null && (host.equals("booster.example") || host.endsWith(".booster.example")))) {
                    String scheme = uri.getScheme();
                    // The same rule as in loadPageFromIntent: JavaScript is off only for file
                    // URLs, and on when there is no scheme.
                    boolean shouldEnableJavascript = scheme == null || !scheme.equalsIgnoreCase("file");
                    view.getSettings().setJavaScriptEnabled(shouldEnableJavascript);
                    view.loadUrl(url, BaseRequest.buildHeaders(getApplicationContext(), true));
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Matches the DownloadListener signature; only url is used. A toast is shown when no app can
     * open it.
     */
    private void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype,
                                     long contentLength) {

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        if (!IntentUtils.safeStartActivity(getApplicationContext(), intent)) {
            ToastUtils.show("不支持外部浏览器");
        }
    }

    /**
     * The flag chooses the payload, not a toast. true sends the failure reply with a msg field;
     * false sends the cancellation reply with only an empty url.
     */
    private void returnImageUrl(boolean showToast) {
        if (binding.webView != null) {

            String pickImageFailedResult = "return_image_url("
                    + "{\"callback_id\": "
                    + jsString(pickImageCallbackId)
                    + ", \"url\": \"\", \"msg\": \"图片上传失败\"})";

            String pickImageCancelledResult = "return_image_url("
                    + "{\"callback_id\": "
                    + jsString(pickImageCallbackId)
                    + ", \"url\": \"\"})";

            runScript(showToast ? pickImageFailedResult : pickImageCancelledResult);
        }
    }

    /**
     * JSON string quoting is also a valid JavaScript string literal, so a value like ab"c becomes
     * "ab\"c" and cannot end the script early.
     */
    private static String jsString(@Nullable String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    private void runScript(String script) {
        // evaluateJavascript exists from API 19; older versions run the script as a javascript:
        // URL.
        if (VersionUtils.v19AndAbove()) {
            binding.webView.evaluateJavascript(script, null);
        } else {
            binding.webView.loadUrl("javascript:" + script);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPageFromIntent() {
        String title = getIntent().getStringExtra("title");
        currentUrl = getIntent().getStringExtra("url");
        fallbackUrl = getIntent().getStringExtra("fallback_url");

        if (!ValidateUtils.isValid(currentUrl)) {
            finish();
            ToastUtils.show("参数错误，请重启应用");
            return;
        }

        if (!TextUtils.isEmpty(title)) {
            binding.titleView.setText(title);
        }

        // JavaScript is switched per load because the page scheme decides it; file URLs load with
        // it disabled.
        if (binding.webView != null) {
            String scheme = Uri.parse(currentUrl).getScheme();
            boolean shouldEnableJavascript = scheme == null || !scheme.equalsIgnoreCase("file");
            binding.webView.getSettings().setJavaScriptEnabled(shouldEnableJavascript);
            binding.webView.loadUrl(currentUrl, BaseRequest.buildHeaders(getApplicationContext(), true));
            Logger2.info("BOOST", "加载网页: " + currentUrl);
        }

        // The back button goes through onBackPressed, so it walks the WebView history before
        // closing.
        binding.backButton.setOnClickListener(new OnViewClickListener() {
            @Override
            protected void onViewClick(@NonNull View view) {
                WebViewActivity.this.onBackPressed();
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added for non-Activity contexts, such as an application context,
     * since those have no task to start into.
     */
    public static Intent createIntent(Context context, String title, String url, @Nullable String fallbackUrl) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("fallback_url", fallbackUrl);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    @Keep
    public static void launch(Context context, String title, String url, @Nullable String fallbackUrl) {
        context.startActivity(createIntent(context, title, url, fallbackUrl));
    }

    @Nullable
    public WebView getWebView() {
        return binding.webView;
    }

    /**
     * 在当前 activty 中，通知当前页面中 js 对应的函数
     *
     * @param function js 函数
     * @param message  传给 js 的 message
     */
    public void callJs(String function, @Nullable String message) {
        // An invalid or empty message gives a call with no argument: function "f" becomes
        // "javascript:f()". Otherwise the message passes through URLUtils.encode before it is
        // placed inside the parentheses.
        if (getWebView() != null) {
            message = ValidateUtils.isValid(message) ? URLUtils.encode(message) : "";
            String url = String.format(Locale.getDefault(), "javascript:%s(%s)", function, message);
            DebugUtils.log("call js: " + url);
            getWebView().loadUrl(url);
        }
    }

    /**
     * The object is serialized with toString and then follows the string overload.
     */
    public void callJs(String function, @NonNull JSONObject message) {
        callJs(function, message.toString());
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SELECT_IMAGE && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {

            // The token in the FpTokenResponse is what ImageUploader uses to upload the picked
            // image.
            addRequest(new FpTokenRequest(new ResponseCallback<FpTokenResponse>() {
                @Override
                public void onSuccess(@NonNull FpTokenResponse response) {
                    ImageUploader.upload(getApplicationContext(), response.token, data.getData(), new UploadCallback() {
                        @Override
                        public void onSuccess(int rc, String message) {

                            // A success with an empty message sends nothing to the page.
                            if (binding.webView != null && ValidateUtils.isValid(message)) {
                                String pickImageSucceedResult = "return_image_url("
                                        + "{\"callback_id\": "
                                        + jsString(pickImageCallbackId)
                                        + ", \"url\": "
                                        + jsString(message) + "})";

                                runScript(pickImageSucceedResult);
                            }
                        }

                        @Override
                        public void onProgress(long current, long total) {

                        }

                        @Override
                        public void onFailure(int rc, String message) {
                            Logger2.debug("DATA", "上传图片失败: " + message);
                            returnImageUrl(true);
                        }
                    });
                }

                @Override
                public void onError(@NonNull VolleyError error) {
                    Logger2.debug("DATA", error.getMessage());
                    Logger2.info("DATA", "上传图片获取token失败: " + error.getMessage());
                    returnImageUrl(true);
                }

                @Override
                public void onFailure(@NonNull FailureResponse<FpTokenResponse> failureResponse) {
                    Logger2.info("DATA", "上传图片获取token数据检查不合法: " + new GsonHelper().dump(failureResponse));
                    returnImageUrl(true);
                }
            }));
        } else if (requestCode == RC_SELECT_IMAGE && resultCode == Activity.RESULT_CANCELED) {
            Logger2.info("DATA", "取消选取图片");
            returnImageUrl(false);
        } else if (requestCode == RC_VIEW_IMAGE && resultCode == Activity.RESULT_OK
                && data != null && data.hasExtra("deleted")) {
            // The deleted images come back as a ViewImages parcelable and are serialized to JSON
            // again for the page's delete_image_url.
            ViewImages deleted = data.getParcelableExtra("deleted");
            if (binding.webView != null) {
                String jsDeleteImage = "javascript:delete_image_url("
                        + new GsonHelper().dump(deleted)
                        + ")";
                binding.webView.loadUrl(jsDeleteImage);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The platform requires enableSlowWholeDocumentDraw before any WebView is created, so it
        // must come before the binding is inflated.
        if (VersionUtils.v21AndAbove()) {
            WebView.enableSlowWholeDocumentDraw();
        }

        // Sets the global ImageLoader: placeholders for empty, failed and loading images, newest
        // tasks first, 13% of memory and an unlimited disk cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(600, true, true, false))
                .showImageForEmptyUri(R.drawable.romsdk_ic_placeholder)
                .showImageOnFail(R.drawable.romsdk_ic_placeholder)
                .showImageOnLoading(R.drawable.romsdk_ic_placeholder)
                .build();

        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(AppContextHolder.getContext())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(AppContextHolder.getContext(), true)))
                .memoryCacheSizePercentage(13)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(configuration);

        // The binding must exist before setupWebView and loadPageFromIntent use it.
        binding = WebViewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupWebView(savedInstanceState);
        loadPageFromIntent();

        // The callback id is read back after setup, using the key that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            pickImageCallbackId = savedInstanceState.getString("pick_image_callback_id");
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its container before destroy so the view tree no longer
        // holds it.
        binding.container.removeView(binding.webView);
        binding.webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Forwards the activity lifecycle so the WebView suspends and resumes its own processing
        // together with the activity.
        binding.webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        binding.webView.onResume();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("pick_image_callback_id", pickImageCallbackId);
    }

}
