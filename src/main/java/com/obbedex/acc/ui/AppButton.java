/*
 * A text button that shows an app's status as a label and background, using a
 * RoundProgressDrawable as the background while downloading. A style attribute chooses one of
 * three ButtonStyle sets of drawables and text colors at construction. updateState then maps a
 * status code to a string resource and one of those drawables. setAppData and attachment to a
 * window both call refresh, which reads a status and a value from the AppInfo2 model and applies
 * them.
 */
package com.obbedex.acc.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.h;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.obbedex.acc.R;
import com.obbedex.acc.StyleIds;
import com.obbedex.acc.model.AppInfo2;

public class AppButton extends h {

    /**
     * Chosen once in initStyle and never null after construction, because updateState reads its
     * fields directly.
     */
    ButtonStyle style;

    boolean enabled = true;

    OnClickListener clickListener;

    AppInfo2 appData;

    /**
     * The last status code passed to updateState, returned by getStatus.
     */
    int status;

    public AppButton(Context context) {
        this(context, null);
    }

    public AppButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyle(context,attrs);
    }

    private void initStyle(Context context,AttributeSet attrs) {

        // Reads the first attribute of StyleIds.Styleable.AppButton as an int, 0 when absent; the
        // TypedArray is recycled right after because only this value is needed.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleIds.Styleable.AppButton);

        int styleId = typedArray.getInt(0, 0);
        typedArray.recycle();

        Resources resources = getResources();

        // 1 gives ProgressStyle, 2 gives TransparentStyle, and 0 or any other value gives
        // AvailableStyle.
        switch (styleId) {
            case 1:
                style = new ProgressStyle(resources);
                break;
            case 2:
                style = new TransparentStyle(resources);
                break;
            default:
                style = new AvailableStyle(resources);
                break;
        }

        this.setGravity(Gravity.CENTER);

        try {
            // Any failure to set a hardware layer is swallowed, and the view keeps its default
            // layer type.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The only style with a separate download background and a distinct download text color, so
     * only the available state (3) gets textAppBtnBlank.
     */
    class AvailableStyle extends ButtonStyle {

        AvailableStyle(Resources resources) {
            downloadBg = resources.getDrawable(R.drawable.bg_app_state_available);
            normalBg = resources.getDrawable(R.drawable.bg_app_state_normal);
            installBg = resources.getDrawable(R.drawable.bg_app_state_install);
            openBg = installBg;
            updateBg = resources.getDrawable(R.drawable.bg_app_state_updatable);
            int color = resources.getColor(R.color.colorAppProgress);
            int bg = resources.getColor(R.color.colorAppProgressBg);
            int radius = resources.getDimensionPixelSize(R.dimen.radius_app_btn);
            int stroke = resources.getDimensionPixelSize(R.dimen.stroke_width_app_btn);
            progressDrawable = new RoundProgressDrawable(color, bg, 0, radius, stroke);
            this.downloadTextColor = resources.getColor(R.color.textAppBtnBlank);
            this.otherTextColor = resources.getColor(R.color.textAppBtnFill);
        }
    }

    class ProgressStyle extends ButtonStyle {

        ProgressStyle(Resources resources) {
            normalBg = resources.getDrawable(R.drawable.bg_app_state_normal);
            // downloadBg shares the normalBg object, so updateState's identity test also gives
            // states that use normalBg the download text color, which here equals the other color.
            downloadBg = normalBg;
            installBg = resources.getDrawable(R.drawable.bg_app_state_install);
            openBg = installBg;
            updateBg = resources.getDrawable(R.drawable.bg_app_state_updatable);
            int color = resources.getColor(R.color.colorAppProgress);
            int bg = resources.getColor(R.color.colorAppProgressBg);
            int radius = resources.getDimensionPixelSize(R.dimen.radius_app_btn);
            int stroke = resources.getDimensionPixelSize(R.dimen.stroke_width_app_btn);
            progressDrawable = new RoundProgressDrawable(color, bg, 0, radius, stroke);
            this.downloadTextColor = resources.getColor(R.color.textAppBtnFill);
            this.otherTextColor = resources.getColor(R.color.textAppBtnFill);
        }
    }

    class TransparentStyle extends ButtonStyle {

        TransparentStyle(Resources resources) {
            normalBg = resources.getDrawable(R.drawable.bg_app_state_normal_transparent);
            downloadBg = normalBg;
            installBg = resources.getDrawable(R.drawable.bg_app_state_install);
            openBg = installBg;
            updateBg = resources.getDrawable(R.drawable.bg_app_state_updatable);
            int color = resources.getColor(R.color.colorAppProgress);
            int radius = resources.getDimensionPixelSize(R.dimen.radius_app_btn);
            int stroke = resources.getDimensionPixelSize(R.dimen.stroke_width_app_btn);
            progressDrawable = new RoundProgressDrawable(color, 0, color, radius, stroke);
            this.downloadTextColor = resources.getColor(R.color.textAppBtnFill);
            this.otherTextColor = resources.getColor(R.color.textAppBtnFill);
        }
    }

    /**
     * Holds one set of per-state backgrounds and two text colors; in every subclass openBg is the
     * same object as installBg.
     */
    abstract class ButtonStyle {
        Drawable downloadBg;
        Drawable normalBg;
        Drawable installBg;
        Drawable openBg;
        Drawable updateBg;
        int otherTextColor;
        int downloadTextColor;
        RoundProgressDrawable progressDrawable;


    }

    @SuppressWarnings("deprecation")
    private void setBackgroundState(Drawable d) {
        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(d);
        } else {
            this.setBackgroundDrawable(d);
        }
    }

    private void setProgress(float p) {
        style.progressDrawable.setProgress(p);
    }


    public void refresh() {
        if (appData != null) {
            // Passes the model's sort order as the value, which updateState uses as a percentage
            // only for status 5.
            updateState(appData.getStatus(), appData.getSortOrder());
        }
    }

    /**
     * Re-enables the button on every call and picks text and background per status; codes without
     * a case get normalBg and empty text.
     */
    public void updateState(int newState, int value) {
        status = newState;
        this.setEnabled(true);
        Drawable stateBg;
        String stateText = "";
        switch (newState) {
            case 5: // downloading
                // Example: updateState(5, 42) shows 42% and sets the progress drawable to 0.42.
                setText(value + "%");
                stateBg = style.progressDrawable;
                style.progressDrawable.setProgress(value / 100F);
                break;
            case 6: // paused
                setText(R.string.continue_to_download);
                stateBg = style.normalBg;
                break;
            case 3: // available
                stateBg = style.downloadBg;
                setText(R.string.download);
                break;
            case 9: // updatable
                stateBg = style.updateBg;
                setText(R.string.update);
                break;
            case 8: // installable
                stateBg = style.installBg;
                setText(R.string.install);
                break;
            case 4: // waiting for download
                stateBg = style.normalBg;
                setText(R.string.wait_for_download);
                break;
            case 11: // installing
                stateBg = style.installBg;
                setText(R.string.installing);
                break;
            case 10: // waiting for install
                stateBg = style.installBg;
                // Formats the wait_for_something pattern with the install string as its argument.
                stateText = getContext().getString(R.string.wait_for_something, getContext().getString(R.string.install));
                setText(stateText);
                break;
            case 13: // openable
                stateBg = style.openBg;
                setText(R.string.open);
                break;
            case 7: // download failed
                stateBg = style.normalBg;
                setText(R.string.download_is_failed);
                break;
            case 12: // install failed
                stateBg = style.installBg;
                setText(R.string.install_is_failed);
                break;
            default:
                stateBg = style.normalBg;
                setText(stateText);
                break;
        }
        // Compares drawables by identity: the download text color is used whenever the chosen
        // background is the style's downloadBg object, and otherTextColor is used otherwise.
        this.setTextColor(stateBg == style.downloadBg ? style.downloadTextColor : style.otherTextColor);
        setBackgroundState(stateBg);
    }

    public AppInfo2 getAppData() {
        return appData;
    }

    public int getStatus() {
        return status;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplies the model state whenever the button is attached, so a reused view shows the
        // current status.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setAppData(AppInfo2 appData) {
        this.appData = appData;
        // Applies the new model at once; a null model leaves the current text and background.
        refresh();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // Keeps the listener as well as registering it with the superclass.
        clickListener = l;
    }
}
