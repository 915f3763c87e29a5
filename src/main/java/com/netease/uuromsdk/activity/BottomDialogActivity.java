/*
 * Shows a confirmation sheet that slides up from the bottom of the screen over a fading backdrop,
 * and reports back to the screen that started it which way it was closed. A caller uses either
 * launch method, which packs the texts and the cancel flag into the intent. onCreate reads them
 * back, hides the negative button or the content block when they are absent, and waits for the
 * first draw pass to start the enter animations. The buttons, a back press and a backdrop tap
 * close the sheet through startExitAnimations, which finishes only after the fade ends. mExiting
 * and mResult are shared by these paths, so the first choice made is the one returned.
 */
package com.netease.uuromsdk.activity;

import com.ps.framework.view.OnViewClickListener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.netease.ps.framework.utils.DeviceUtils;
import com.netease.ps.framework.utils.DisplayUtils;
import com.netease.ps.framework.utils.ValidationUtils;
import com.netease.uuromsdk.common.BaseActivity;
import com.netease.uuromsdk.utils.FeedbackLogger;
import com.netease.uuromsdk.utils.ResourceHelper;

public class BottomDialogActivity extends BaseActivity {

    /**
     * These result codes are handed back through setResult, so a caller compares resultCode
     * against them rather than against RESULT_OK, as ImageViewerActivity does.
     */
    public static final int RESULT_POSITIVE = 10086;
    public static final int RESULT_NEGATIVE = 10010;
    View mButtonDivider;
    View mButtonDividerTop;
    TextView mContent;
    View mContentLayout;
    View mRoot;
    View mBottomContainer;
    TextView mNegativeTitle;
    TextView mPositiveTitle;
    TextView mTitle;

    /**
     * Read from the intent in onCreate; when false, back presses and backdrop taps are ignored and
     * only the two buttons close the sheet.
     */
    private boolean mCancelable = true;
    /**
     * Defaults to negative, so the non-cancelable negative button, which calls startExitAnimations
     * without setting this, still returns RESULT_NEGATIVE.
     */
    private int mResult = RESULT_NEGATIVE;
    /**
     * Set once the exit starts and never cleared, since the activity finishes at the end of that
     * exit.
     */
    private boolean mExiting = false;

    /**
     * Starts the dialog for a result; the title may be styled text, so it travels as a
     * CharSequence extra. The three texts are also written to the feedback log.
     */
    public static void launch(Activity startingActivity, int requestCode, CharSequence title, String positiveTitle, String negativeTitle, boolean cancelable) {
        final Intent intent = new Intent(startingActivity, BottomDialogActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("positive_title", positiveTitle);
        intent.putExtra("negative_title", negativeTitle);
        intent.putExtra("cancelable", cancelable);
        startingActivity.startActivityForResult(intent, requestCode);
        // Turns off the window animation, so the sheet's own fade and slide are the only motion.
        startingActivity.overridePendingTransition(0, 0);
        FeedbackLogger.getInstance().logInfo("DATA", "显示底部对话框: " + title + ", " + positiveTitle + ", " + negativeTitle);
    }

    /**
     * In this variant the result goes to the fragment's onActivityResult. Nothing happens when the
     * fragment is not attached, because the intent needs an activity as its context.
     */
    public static void launch(Fragment startingFragment, int requestCode, String title, String positiveTitle, String negativeTitle, boolean cancelable) {
        if (startingFragment.getActivity() == null)
            return;
        final Intent intent = new Intent(startingFragment.getActivity(), BottomDialogActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("positive_title", positiveTitle);
        intent.putExtra("negative_title", negativeTitle);
        intent.putExtra("cancelable", cancelable);
        startingFragment.startActivityForResult(intent, requestCode);
        startingFragment.getActivity().overridePendingTransition(0, 0);
        FeedbackLogger.getInstance().logInfo("DATA", "显示底部对话框: " + title + ", " + positiveTitle + ", " + negativeTitle);
    }

    private void startEnterAnimations() {
        ValueAnimator background;
        // getColor(int) on Context exists only from API 23; older releases read the same colour
        // through Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            background = ValueAnimator.ofObject(new ArgbEvaluator(),
                    getColor(ResourceHelper.getColorResId(getApplication(), "uu_transparent")), getColor(ResourceHelper.getColorResId(getApplication(), "uu_bottom_dialog_background")));
        } else {
            background = ValueAnimator.ofObject(new ArgbEvaluator(),
                    getResources().getColor(ResourceHelper.getColorResId(getApplication(), "uu_transparent")), getResources().getColor(ResourceHelper.getColorResId(getApplication(), "uu_bottom_dialog_background")));
        }
        background.setDuration(200);
        // Over 200 ms the backdrop fades from transparent to the dialog background. Each frame is
        // painted onto the root and, where the device supports it, onto the status bar so the two
        // match.
        background.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();
                mRoot.setBackgroundColor(value);
                if (DeviceUtils.supportsStatusBarColor()) {
                    getWindow().setStatusBarColor(value);
                }
            }
        });
        background.start();

        // Places the container one full height below its laid-out position and slides it up
        // alongside the fade. getHeight is valid here because this runs from the pre-draw
        // callback, after layout.
        mBottomContainer.setTranslationY(mBottomContainer.getHeight());
        mBottomContainer.animate()
                .translationY(0)
                .setDuration(200)
                .start();
    }

    private void startExitAnimations() {
        // The first way out wins; a later tap or back press during the exit changes nothing.
        if (mExiting) {
            return;
        }
        mExiting = true;
        ValueAnimator background;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            background = ValueAnimator.ofObject(new ArgbEvaluator(),
                    getColor(ResourceHelper.getColorResId(getApplication(), "uu_bottom_dialog_background")), getColor(ResourceHelper.getColorResId(getApplication(), "uu_transparent")));
        } else {
            background = ValueAnimator.ofObject(new ArgbEvaluator(),
                    getResources().getColor(ResourceHelper.getColorResId(getApplication(), "uu_bottom_dialog_background")), getResources().getColor(ResourceHelper.getColorResId(getApplication(), "uu_transparent")));
        }
        background.setDuration(200);
        background.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();
                mRoot.setBackgroundColor(value);
                if (DeviceUtils.supportsStatusBarColor()) {
                    getWindow().setStatusBarColor(value);
                }
            }
        });
        // Result and finish wait for the fade to end so the sheet is seen leaving. mResult is read
        // only then, so it holds whatever the path that started the exit set.
        background.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setResult(mResult);
                finish();
            }
        });
        background.start();

        // Slides the container down by its own height, off the bottom edge, in step with the 200
        // ms fade.
        mBottomContainer.animate()
                .translationY(mBottomContainer.getHeight())
                .setDuration(200)
                .start();
    }

    /**
     * Back presses, backdrop taps and the negative button share this cancel path: it records
     * RESULT_NEGATIVE and exits, doing nothing when the dialog is not cancelable or is already
     * leaving.
     */
    void exit() {
        if (mCancelable && !mExiting) {
            mResult = RESULT_NEGATIVE;
            startExitAnimations();
        }
    }

    @Override
    public void finish() {
        // Each finish, including the one at the end of the exit fade, turns off the window close
        // animation; overridePendingTransition has to follow finish to affect it.
        super.finish();

        overridePendingTransition(0, 0);
    }

    @Override
    public View getRootView() {
        return mRoot;
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are looked up by resource name through ResourceHelper, so the layout and every id
        // used here must exist under these names.
        setContentView(ResourceHelper.getLayoutResId(getApplication(), "uu_activity_bottom_dialog"));
        mRoot = findViewById(ResourceHelper.getIdResId(getApplication(), "uu_root"));
        mBottomContainer = findViewById(ResourceHelper.getIdResId(getApplication(), "uu_bottom_container"));
        mTitle = findViewById(ResourceHelper.getIdResId(getApplication(), "uu_title"));
        mPositiveTitle = findViewById(ResourceHelper.getIdResId(getApplication(), "uu_positive_title"));
        mButtonDivider = findViewById(ResourceHelper.getIdResId(getApplication(), "uu_bottom_dialog_button_divider"));
        mNegativeTitle = findViewById(ResourceHelper.getIdResId(getApplication(), "uu_negative_title"));
        mButtonDividerTop = findViewById(ResourceHelper.getIdResId(getApplication(), "uu_bottom_dialog_button_divider_top"));
        mContent = findViewById(ResourceHelper.getIdResId(getApplication(), "uu_content"));
        mContentLayout = findViewById(ResourceHelper.getIdResId(getApplication(), "uu_content_layout"));

        // mRoot is the backdrop around the sheet; a tap on it cancels the same way a back press
        // does.
        mRoot.setOnClickListener(new OnViewClickListener() {
            @Override
            protected void onViewClick(View v) {
                exit();
            }
        });

        mNegativeTitle.setOnClickListener(new OnViewClickListener() {
            @Override
            protected void onViewClick(View v) {
                exit();
            }
        });

        mPositiveTitle.setOnClickListener(new OnViewClickListener() {
            @Override
            protected void onViewClick(View v) {
                onPositiveClicked();
            }
        });

        Intent intent = getIntent();
        CharSequence title = intent.getCharSequenceExtra("title");
        String content = intent.getStringExtra("content");
        String positiveTitle = intent.getStringExtra("positive_title");
        String negativeTitle = intent.getStringExtra("negative_title");
        mCancelable = getIntent().getBooleanExtra("cancelable", true);
        mTitle.setText(title);
        mPositiveTitle.setText(positiveTitle);
        // A null negative title removes that button and its divider, leaving the positive button
        // alone.
        if (negativeTitle != null) {
            mNegativeTitle.setText(negativeTitle);
        } else {
            mButtonDivider.setVisibility(View.GONE);
            mNegativeTitle.setVisibility(View.GONE);
        }

        // When content is present and non-empty, the title is restyled as a left-aligned 16sp
        // black heading above it. Otherwise the top divider, the content text and its layout are
        // hidden.
        if (ValidationUtils.allStringsNotEmpty(content)) {
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mTitle.setTextColor(getColor(ResourceHelper.getColorResId(getApplication(), "uu_color_black")));
            } else {
                mTitle.setTextColor(getResources().getColor(ResourceHelper.getColorResId(getApplication(), "uu_color_black")));
            }
            mTitle.setGravity(Gravity.LEFT);
            mTitle.setPadding(DisplayUtils.dp2px(this, 35), DisplayUtils.dp2px(this, 16), DisplayUtils.dp2px(this, 16), DisplayUtils.dp2px(this, 16));

            // A literal backslash followed by n in the text becomes a real line break, so a
            // single-line string can carry several lines.
            mContent.setText(content.replace("\\n", "\n"));
        } else {
            mButtonDividerTop.setVisibility(View.GONE);
            mContent.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.GONE);
        }
        // The enter animation needs the container's measured height, so it starts at the first
        // pre-draw. The listener removes itself so it runs once, and returning false skips that
        // frame, so the sheet is never drawn in place before sliding.
        mBottomContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mBottomContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                startEnterAnimations();
                return false;
            }
        });

        // When the dialog is not cancelable, exit() ignores the negative button, so the button is
        // rewired to leave directly; mResult keeps its default RESULT_NEGATIVE.
        if (!mCancelable) {
            mNegativeTitle.setOnClickListener(new OnViewClickListener() {
                @Override
                protected void onViewClick(final View v) {
                    startExitAnimations();
                }
            });
        }
    }

    /**
     * Sets the result before the exit starts so the end listener reports it. Returns early once an
     * exit is under way, so a late tap cannot change the outcome.
     */
    void onPositiveClicked() {
        if (mExiting) {
            return;
        }
        mResult = RESULT_POSITIVE;
        startExitAnimations();
    }
}
