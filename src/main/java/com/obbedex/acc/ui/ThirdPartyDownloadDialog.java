/*
 * Shows a fixed-width overlay dialog describing one app to download, with its icon, a shortened
 * package name, its version and its size, and lets the user start the download or close the
 * dialog. The caller must pass the AppData to setAppData before showing the dialog. If none is
 * set, onCreate cancels at once; otherwise it inflates the layout, wires the views in initViews
 * and fills them in showApp. The download button passes the app to AppPerfomer.onAppClick and then
 * dismisses. The close button and a configuration change reported by the root view only dismiss. A
 * clickable span inside the declaration text sends device feedback and records a tracking event.
 */
package com.obbedex.acc.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obbedex.acc.AppPerfomer;
import com.obbedex.acc.FormatUtils;
import com.obbedex.acc.R;
import com.obbedex.acc.TrackHelper;
import com.obbedex.acc.data.AppData;
import com.obbedex.acc.device.DeviceHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ThirdPartyDownloadDialog extends Dialog implements View.OnClickListener, RootView.ConfigurationListener {
    public static final String EXTRA_APP_ID = "app_id";

    TextView descView;
    TextView downloadButton;
    TextView fileSizeView;
    TextView versionView;
    TextView fileNameView;
    ImageView iconView;
    ImageView closeButton;
    /**
     * Set through setAppData before the dialog is shown, then read by showApp, the download click
     * and ReportSpan; a null value makes onCreate cancel the dialog.
     */
    private AppData mAppData;
    private RequestOptions mRequestOptions;
    private int mWidth;

    public ThirdPartyDownloadDialog(Context context) {
        super(context, R.style.DownloadDialog);
    }

    /**
     * Must run after the layout is inflated and before showApp, because showApp uses the views and
     * the request options assigned here.
     */
    private void initViews(Context context, RootView root) {
        // The dialog is registered as the RootView's configuration listener, so a configuration
        // change reaches onConfigurationChanged and closes the dialog instead of re-laying it out.
        root.setConfigurationListener(this);

        TextView titleView = root.findViewById(R.id.tv_title);
        iconView = root.findViewById(R.id.iv_icon);
        closeButton = root.findViewById(R.id.iv_close);
        fileNameView = root.findViewById(R.id.tv_file_name);
        versionView = root.findViewById(R.id.tv_version);
        fileSizeView = root.findViewById(R.id.tv_file_size);
        TextView sourceView = root.findViewById(R.id.tv_source);
        String desc = context.getResources().getString(R.string.oversea_game_declaration);
        SpannableString desc_spannable = new SpannableString(desc);
        // The link covers the fixed character range 36 to 38 of the declaration string. That
        // string therefore needs at least 38 characters in every translation, or setSpan throws
        // IndexOutOfBoundsException. If the link text moves, these offsets must move with it.
        desc_spannable.setSpan(new ReportSpan(), 36, 38,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        descView = root.findViewById(R.id.tv_desc);
        descView.setText(desc_spannable);
        // LinkMovementMethod is what lets the ClickableSpan receive taps, and the transparent
        // highlight keeps a tapped span from drawing a pressed background.
        descView.setMovementMethod(LinkMovementMethod.getInstance());
        descView.setHighlightColor(Color.TRANSPARENT);
        downloadButton = root.findViewById(R.id.app_btn);

        closeButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        // Built once and applied to every icon load: centre-crop first, then round the corners by
        // the radius_icon dimension.
        mRequestOptions = new RequestOptions()
                .centerCrop()
                .transform(new RoundedCorners(getContext().getResources().getDimensionPixelOffset(R.dimen.radius_icon)));
    }

    /**
     * Stores the app again so the click handlers can see it, then fills every view from it;
     * iconView and mRequestOptions must already be set by initViews.
     */
    private void showApp(AppData app) {
        mAppData = app;
        Resources r = getContext().getResources();

        Glide.with(iconView)
                .load(mAppData.getIconUrl())
                .apply(mRequestOptions)
                .into(iconView);

        // getPackageName must not return null here, because length() is called on it.
        String package_name = mAppData.getPackageName();
        int fix_len = 3;
        // A name longer than three characters keeps its first floor(len * 2 / 3) characters and
        // gains the dots. For example, "com.example.game" (16 characters) keeps 10 and becomes
        // "com.exampl......". A name of three characters or fewer is shown unchanged.
        if (package_name.length()>fix_len) {
            // 如果长度大于3则截取
            int len = package_name.length();
            // 省略号, 长度为2/3
            package_name = package_name.substring(0, (int)(len * 2.0f / 3.0f)) + "......";
        }
        fileNameView.setText(r.getString(R.string.file_name_is, package_name));
        versionView.setText(r.getString(R.string.version_code_is, mAppData.getVersionName()));
        fileSizeView.setText(r.getString(R.string.file_size_is,
                FormatUtils.formatSize(mAppData.getFileSize())));
    }

    @Override
    public void onClick(View v) {
        // Both branches dismiss the dialog. The download branch first hands the package name, app
        // name and full AppData to AppPerfomer, but only when an app is set.
        switch (v.getId()) {
            case R.id.app_btn:
                if (mAppData != null) {
                    AppPerfomer.onAppClick(v.getContext(), 3, false,  mAppData.getPackageName(), mAppData.getName() , mAppData, v.getContext().getPackageName());
                }
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Android O and later require TYPE_APPLICATION_OVERLAY for windows above other apps; older
        // releases use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // Android requires requestWindowFeature to be called before setContentView, so it has to
        // stay ahead of the inflate below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // With no app there is nothing to show, so the dialog cancels before any content is
        // created.
        if (mAppData == null) {
            cancel();
            return;
        }

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_oversea_download, null);
        // The root of dialog_oversea_download must be a RootView; any other view makes this cast
        // throw ClassCastException.
        initViews(getContext(), (RootView) contentView);
        setContentView(contentView);

        showApp(mAppData);
    }

    /**
     * Inner, not static, because it reads the dialog's context for its colour and reads mAppData
     * when tapped.
     */
    class ReportSpan extends ClickableSpan
    {
        int linkColor;
        public ReportSpan() {
            linkColor = getContext().getResources().getColor(R.color.blue_light);
        }

        @Override
        public void onClick(android.view.View widget) {
            // The feedback request runs regardless of mAppData. Its response is ignored, and a
            // failure is only printed.
            DeviceHelper.feedback(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                }
            });
			if (null != mAppData) {
				String appName = mAppData.getName();
				// Without an app name no tracking event is sent, although the feedback request
				// above has already been issued.
				if(appName == null) {
                    return;
                }
                // The keys and values arrays pair up by index, so both must keep the same length
                // and order.
                String[] keys = {"应用名字", "uuid", "engine"};
                String[] values = {appName, DeviceHelper.getUuid(),
                        DeviceHelper.getEngine()};
				TrackHelper.trackEvent(getContext(), "反馈外服游戏", keys, values);
			}

        }

        /**
         * Keeps the link colour but clears any background and shadow, so only the text colour
         * marks the link.
         */
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(linkColor);// 文字超链接颜色
            ds.bgColor = 0;
            ds.clearShadowLayer();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, after onCreate has set the content, and forces the window width to
        // the width_oversea_dialog dimension while the height wraps the content.
        getWindow().setLayout(getContext().getResources().getDimensionPixelOffset(R.dimen.width_oversea_dialog),
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Must be called before show(), because onCreate checks this value.
     */
    public void setAppData(AppData appData) {
        mAppData = appData;
    }
}
