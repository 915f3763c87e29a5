/*
 * Popup that describes an app to download. setAppInfo must be called before the dialog is shown,
 * because onCreate cancels right away when no info is set. Otherwise onCreate inflates a RootView
 * layout, wires up the views, and binds the icon, a shortened package name, the version and the
 * size. The download button passes the info to AccLauncher.dispatchAction and then dismisses,
 * while the close button only dismisses. A clickable span in the declaration text sends feedback
 * and a tracking event. Any configuration change that RootView reports closes the dialog.
 */
package com.obbedex.acc.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obbedex.acc.AccLauncher;
import com.obbedex.acc.R;
import com.obbedex.acc.SizeFormatter;
import com.obbedex.acc.TrackingReporter;
import com.obbedex.acc.config.DeviceHelper;
import com.obbedex.acc.model.AppInfo2;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OverseaDownloadDialog extends Dialog implements View.OnClickListener, RootView.ConfigurationListener {

    ImageView iconView;
    TextView titleText;
    ImageView closeButton;
    TextView fileNameText;
    TextView versionText;
    TextView fileSizeText;
    TextView sourceText;
    TextView descText;
    TextView downloadButton;

    /**
     * Set through setAppInfo before the dialog is shown and again by bindData. Read by the button
     * and span click handlers.
     */
    private AppInfo2 appInfo;

    private RequestOptions requestOptions;

    public OverseaDownloadDialog(@NonNull Context context) {
        super(context, R.style.DownloadDialog);
    }

    /**
     * Finds views on the inflated root directly, so it works before setContentView attaches that
     * root.
     */
    private void initViews(Context context, RootView root) {

        root.setConfigurationListener(this);
        titleText = root.findViewById(R.id.tv_title);
        iconView = root.findViewById(R.id.iv_icon);
        closeButton = root.findViewById(R.id.iv_close);
        fileNameText = root.findViewById(R.id.tv_file_name);
        versionText = root.findViewById(R.id.tv_version);
        fileSizeText = root.findViewById(R.id.tv_file_size);
        sourceText = root.findViewById(R.id.tv_source);
        descText = root.findViewById(R.id.tv_desc);
        downloadButton = root.findViewById(R.id.app_btn);

        String declaration = context.getResources().getString(R.string.oversea_game_declaration);
        SpannableString declarationSpanned = new SpannableString(declaration);
        // Characters at offsets 36 and 37 of the localized declaration become the feedback link.
        // The offsets are fixed, so every translation must keep the link text at that position. A
        // string shorter than 38 characters makes setSpan throw.
        declarationSpanned.setSpan(new FeedbackSpan(), 36, 38, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        descText.setText(declarationSpanned);
        // ClickableSpan clicks are delivered only with LinkMovementMethod set. Highlight color 0
        // hides the pressed highlight.
        descText.setMovementMethod(LinkMovementMethod.getInstance());
        descText.setHighlightColor(0);


        closeButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        // Icons are center-cropped and then rounded using the radius_icon dimension in pixels;
        // bindData needs this to be set first.
        requestOptions = new RequestOptions()
                .centerCrop()
                .transform(new RoundedCorners(getContext().getResources().getDimensionPixelOffset(R.dimen.radius_icon)));

    }

    @SuppressLint("SetTextI18n")
    private void bindData(AppInfo2 data) {

        this.appInfo = data;
        Resources res = getContext().getResources();
        Glide.with(iconView).load(data.getIcon()).apply(requestOptions).into(iconView);

        // Names longer than 3 characters keep only their first two thirds, rounded down, followed
        // by six dots. For example, "com.demo.app" (12 characters) keeps 8 and becomes
        // "com.demo......". Names of 3 characters or fewer are shown in full.
        String packageName = appInfo.getPackageName();
        String hidenPackageName = packageName;
        int len = packageName.length();
        if (len > 3) {
            hidenPackageName = packageName.substring(0, (int)(len * 2.0f / 3)) + "......";
        }
        fileNameText.setText(res.getString(R.string.file_name_is, hidenPackageName));
        versionText.setText(res.getString(R.string.version_code_is, appInfo.getVersionName()));

        fileSizeText.setText(res.getString(R.string.file_size_is,
                SizeFormatter.formatMegabytes(appInfo.getDownloadSize())));

    }

    /**
     * Called through the RootView listener registered in initViews. The dialog closes instead of
     * laying itself out again for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        dismiss();
    }

    /**
     * Only stores the info. Views are bound in onCreate, so calling this after the dialog was
     * created does not refresh what is shown.
     */
    public void setAppInfo(AppInfo2 info){
        this.appInfo = info;
    }


    @Override
    public void onClick(View v) {
        // Both the close and download ids fall through to dismiss, while any other id returns
        // without dismissing.
        switch (v.getId()){
            case R.id.iv_close:
                break;
            case R.id.app_btn:
                if (appInfo != null) {
                    // Passes the literal 3 and false as given, along with the package name, app
                    // name, info object and this app's own package name.
                    AccLauncher.dispatchAction(v.getContext(),
                            3,
                            false,
                            appInfo.getPackageName(),
                            appInfo.getAppName(),
                            appInfo,
                            v.getContext().getPackageName());
                }
                break;
            default:
                return;
        }
        dismiss();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses TYPE_SYSTEM_ALERT above API 23 and TYPE_TOAST otherwise, so the dialog can show
        // without an activity window.
        int type = android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT :
                WindowManager.LayoutParams.TYPE_TOAST;
        getWindow().setType(type);
        // Requested before any content is set, which is why it comes ahead of both the early
        // cancel and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);

        // Without app info nothing is inflated or bound, and the dialog cancels right away.
        if (appInfo == null) {
            cancel();
            return;
        }

        RootView root = (RootView) LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_oversea_download, null);

        initViews(getContext(), root);

        setContentView(root);

        // Runs after initViews, so the views and requestOptions already exist when data is bound.
        bindData(appInfo);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fixes the window width to the width_oversea_dialog dimension, while the height wraps the
        // content.
        getWindow().setLayout(getContext().getResources().getDimensionPixelOffset(R.dimen.width_oversea_dialog),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Declared as an inner class so it can read the dialog's context and its current appInfo at
     * click time.
     */
    class FeedbackSpan extends ClickableSpan {
        @ColorInt
        int linkColor = getContext().getResources().getColor(R.color.blue_light);

        @Override
        public void onClick(View widget) {
            // The feedback response is ignored and failures are only printed. The tracking below
            // does not depend on the outcome of this request.
            DeviceHelper.sendFeedback(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) {
                }
            });
            // Tracking is sent only when an app name exists. The event name and key labels are
            // fixed strings passed through unchanged.
            if (appInfo != null && appInfo.getAppName() != null) {
                String[] keys = new String[]{"应用名字", "uuid", "engine"};
                String[] values = new String[]{appInfo.getAppName(), DeviceHelper.getUuid(), DeviceHelper.getEngine()};
                TrackingReporter.sendTracking(getContext(), "反馈外服游戏", keys, values);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the styling super applies, then replaces the color with linkColor and removes
            // any background fill and shadow.
            super.updateDrawState(ds);
            ds.setColor(linkColor);
            ds.bgColor = Color.TRANSPARENT;
            ds.clearShadowLayer();
        }
    }
}
