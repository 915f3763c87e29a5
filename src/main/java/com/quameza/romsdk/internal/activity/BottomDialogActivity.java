/*
 * Shows a bottom-sheet confirmation dialog as its own activity and reports the user's choice to
 * the caller through setResult. A caller opens it with show, which packs the title and button
 * labels into the intent and starts it for result with no window transition. onCreate binds the
 * views, hides the negative button when its label is null and hides the content block unless a
 * valid content extra is present. It then waits for the first pre-draw to fade the backdrop in and
 * slide the panel up. Each dismissal path sets resultCode and runs the exit animation; when that
 * animation ends, the result is set and the activity finishes.
 */
package com.quameza.romsdk.internal.activity;

import com.quameza.romsdk.databinding.BottomDialogBinding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.BaseActivity;

import com.quameza.romsdk.R;
import com.ps.framework.utils.UIUtils;
import com.ps.framework.utils.ValidateUtils;
import com.ps.framework.utils.VersionUtils;
import com.ps.framework.view.OnViewClickListener;

import util.Logger;

public class BottomDialogActivity extends BaseActivity {

    BottomDialogBinding binding;
    /**
     * When false, back presses and backdrop taps do nothing, but onCreate rewires the negative
     * button so it still closes the dialog.
     */
    private boolean cancelable = true;
    // 10010: 取消，10086: 确认
    private int resultCode = 10010;

    /**
     * The title is stored as a CharSequence so styled text keeps its spans, and a null
     * negativeTitle hides the negative button. The caller's onActivityResult receives requestCode
     * with 10010 for cancel or 10086 for confirm.
     */
    public static void show(Activity activity, int requestCode, @NonNull CharSequence title, @NonNull String positiveTitle, @Nullable String negativeTitle, boolean cancelable) {
        Intent intent = new Intent(activity, BottomDialogActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("positive_title", positiveTitle);
        intent.putExtra("negative_title", negativeTitle);
        intent.putExtra("cancelable", cancelable);
        activity.startActivityForResult(intent, requestCode);
        // Must follow startActivityForResult to suppress the opening window transition, because
        // the dialog runs its own enter animation.
        activity.overridePendingTransition(0, 0);
        Logger.info("DATA","显示底部对话框: " + title + ", " + positiveTitle + ", " + negativeTitle);
    }

    /**
     * Applies each interpolated ARGB value to the backdrop and, on API 21 and above, to the status
     * bar, so both fade together.
     */
    private void onEnterColorUpdate(ValueAnimator animator) {
        int value = (int) animator.getAnimatedValue();
        binding.backgroundView.setBackgroundColor(value);
        if (VersionUtils.v21AndAbove()) {
            getWindow().setStatusBarColor(value);
        }
    }

    /**
     * Same body as onEnterColorUpdate, driven by the exit animator.
     */
    private void onExitColorUpdate(ValueAnimator animator) {
        int value = (int) animator.getAnimatedValue();
        binding.backgroundView.setBackgroundColor(value);
        if (VersionUtils.v21AndAbove()) {
            getWindow().setStatusBarColor(value);
        }
    }

    /**
     * Both animations last 200 ms: the color goes from transparent to the dialog background, and
     * the panel starts one full height below its place and slides to 0. It needs the panel to be
     * laid out already, which is why onCreate calls it from a pre-draw listener; before layout,
     * getHeight returns 0 and the panel would not slide.
     */
    private void startEnterAnimation() {
        ValueAnimator valueAnimator;
        // The Context.getColor(int) overload exists only from API 23 (M); older versions use the
        // Resources overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), getColor(R.color.romsdk_transparent), getColor(R.color.romsdk_bottom_dialog_background));
        } else {
            valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), getResources().getColor(R.color.romsdk_transparent), getResources().getColor(R.color.romsdk_bottom_dialog_background));
        }
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(animator -> onEnterColorUpdate(animator));
        valueAnimator.start();
        binding.panel.setTranslationY(binding.panel.getHeight());
        binding.panel.animate().translationY(0).setDuration(200).start();
    }

    /**
     * Reverses the enter animation. setResult and finish run only in onAnimationEnd of the color
     * animator, so resultCode must be chosen before this call.
     */
    private void startExitAnimation() {
        ValueAnimator valueAnimator;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), getColor(R.color.romsdk_bottom_dialog_background), getColor(R.color.romsdk_transparent));
        } else {
            valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), getResources().getColor(R.color.romsdk_bottom_dialog_background), getResources().getColor(R.color.romsdk_transparent));
        }
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(animator -> onExitColorUpdate(animator));
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                BottomDialogActivity.this.setResult(resultCode);
                BottomDialogActivity.this.finish();
            }
        });
        valueAnimator.start();
        binding.panel.animate().translationY(binding.panel.getHeight()).setDuration(200).start();
    }


    /**
     * Shared by back press, backdrop tap and, when cancelable, the negative button; it always
     * reports the cancel code 10010.
     */
    void dismissIfCancelable() {
        if (cancelable) {
            resultCode = 10010;
            startExitAnimation();
        }
    }

    /**
     * Runs whatever the value of cancelable, so the positive button closes even a non-cancelable
     * dialog.
     */
    void dismissAsConfirmed() {
        resultCode = 10086;
        startExitAnimation();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing window transition is suppressed as well; the
        // exit animation has already played.
        overridePendingTransition(0, 0);
    }

    /**
     * Replaces the default behaviour, which would finish at once without the exit animation and
     * without the 10010 result.
     */
    @Override
    public void onBackPressed() {
        dismissIfCancelable();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = BottomDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.backgroundView.setOnClickListener(new OnViewClickListener() {
            @Override
            protected void onViewClick(@NonNull View v) {
                dismissIfCancelable();
            }
        });

        binding.negativeButton.setOnClickListener(new OnViewClickListener() {
            @Override
            protected void onViewClick(@NonNull View v) {
                dismissIfCancelable();
            }
        });

        binding.positiveButton.setOnClickListener(new OnViewClickListener() {
            @Override
            protected void onViewClick(@NonNull View v) {
                dismissAsConfirmed();
            }
        });

        CharSequence title = getIntent().getCharSequenceExtra("title");
        String content = getIntent().getStringExtra("content");
        String positiveTitle = getIntent().getStringExtra("positive_title");
        String negativeTitle = getIntent().getStringExtra("negative_title");
        cancelable = getIntent().getBooleanExtra("cancelable", true);

        binding.titleView.setText(title);
        binding.positiveButton.setText(positiveTitle);
        // A null label hides both the negative button and the divider beside it, leaving only the
        // positive button.
        if (negativeTitle != null) {
            binding.negativeButton.setText(negativeTitle);
        } else {
            binding.buttonDivider.setVisibility(View.GONE);
            binding.negativeButton.setVisibility(View.GONE);
        }
        // With valid content, the title turns into a 16sp, black, start-aligned heading placed
        // above the content text.
        if (ValidateUtils.isValid(content)) {
            binding.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                binding.titleView.setTextColor(getColor(R.color.romsdk_color_black));
            } else {
                binding.titleView.setTextColor(getResources().getColor(R.color.romsdk_color_black));
            }
            binding.titleView.setGravity(Gravity.START);
            binding.titleView.setPadding(UIUtils.dp(this, 35), UIUtils.dp(this, 16), UIUtils.dp(this, 16), UIUtils.dp(this, 16));
            // Turns literal backslash-n sequences into real line breaks, e.g. the extra text a\nb
            // typed as four characters shows on two lines.
            binding.contentView.setText(content.replace("\\n", "\n"));
        } else {
            // Without content, the content view and both of its dividers are removed from the
            // layout.
            binding.contentTopDivider.setVisibility(View.GONE);
            binding.contentView.setVisibility(View.GONE);
            binding.contentBottomDivider.setVisibility(View.GONE);
        }

        // Returning false cancels this first frame, so the panel is never drawn in its resting
        // place before the enter animation moves it down. The listener removes itself so the
        // animation starts only once.
        binding.panel.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                binding.panel.getViewTreeObserver().removeOnPreDrawListener(this);
                startEnterAnimation();
                return false;
            }
        });
        // Overrides the negative-button listener set above. Because dismissIfCancelable would do
        // nothing here, this calls startExitAnimation directly, which reports the cancel code
        // 10010 that resultCode starts with.
        if (!cancelable) {
            binding.negativeButton.setOnClickListener(new OnViewClickListener() {
                @Override
                protected void onViewClick(@NonNull View v) {
                    startExitAnimation();
                }
            });
        }
    }
}
