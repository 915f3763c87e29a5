/*
 * A compound view for the acceleration switch that shows one face at a time, chosen by an integer
 * state. The faces are a start button, a spinning loading icon with a title, or a loaded button
 * together with an optional external boost icon. The public setters derive a target state from the
 * all-apps switch and the per-app switch, and call tuningSwitchState only when that target differs
 * from the current state. tuningSwitchState sets visibilities, the loading title, the spinner and
 * whether the start button is enabled. Button clicks report the wanted on/off through the
 * callback. The spinner loops by chaining rotation animations through a main-looper Handler until
 * loadingSwitch is cleared.
 */
package com.obbedex.acc.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obbedex.acc.Logger;
import com.obbedex.acc.R;
import com.obbedex.acc.databinding.BtnAccSwitchBinding;

public class AccSwitchBtn extends ConstraintLayout {

    private static final String TAG = "AccSwitchBtn";
    /**
     * Used only for the 100 ms pause between spinner turns. removeCallbacksAndMessages(null) on it
     * cancels every pending turn.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView accBoostIcon;

    /**
     * DISABLED still shows the start button, but disabled. MISSED hides the whole view.
     */
    public static final int STATE_DISABLED = 0;
    // 准备开启
    public static final int STATE_PREPARE_START = 1;
    // 加载中
    public static final int STATE_LOADING_START = 2;
    // 加载中
    public static final int STATE_LOADING_STOP = 3;
    // 加速中
    public static final int STATE_LOADED = 4;

    // 无加速功能
    public static final int STATE_MISSED = 5;

    private int accSwitchState = STATE_DISABLED;

    /**
     * Time of the last accepted start click. initView sets it to the creation time, so clicks
     * within 300 ms of creation are ignored.
     */
    private long clickTimeMills = 0;

    /**
     * True while the spinner loop should go on. Each finished turn reads it to decide whether to
     * schedule another turn.
     */
    private boolean loadingSwitch = false;
    private BtnAccSwitchBinding binding;
    private AccSwitchBtnCallback callback;


    public AccSwitchBtn(Context context) {
        this(context, null);
    }

    public AccSwitchBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccSwitchBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without a context nothing is inflated and binding stays null, so every view-touching
        // method returns early.
        if (context != null) {
            binding = BtnAccSwitchBinding.inflate(LayoutInflater.from(context), this);
            initView();
            // Applied explicitly because accSwitchState already equals DISABLED. The setters'
            // equality checks would therefore never apply the initial visibilities.
            tuningSwitchState(STATE_DISABLED);
        }
    }

    private void initView() {
        clickTimeMills = System.currentTimeMillis();
        if (binding == null) {
            return;
        }
        // DialogLayoutUtil returns pixel sizes, hence COMPLEX_UNIT_PX.
        int textSize = DialogLayoutUtil.Companion.getDimension(12);
        binding.accPrepareStartBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        binding.accLoadedBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        binding.accLoadingTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        int padding = DialogLayoutUtil.Companion.getDimension(2);
        binding.accPrepareStartBtn.setPadding(0, padding, 0, padding);
        binding.accLoadedBtn.setPadding(0, padding, 0, padding);

        ViewGroup.LayoutParams layoutParams = binding.accLoadingView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = layoutParams.height = DialogLayoutUtil.Companion.getDimension(20);
            binding.accLoadingView.setLayoutParams(layoutParams);
        }
        binding.accPrepareStartBtn.setOnClickListener(v -> {
            long currentTimeMillis = System.currentTimeMillis();
            // Accepts the click only if more than 300 ms have passed since the last accepted start
            // click. With a stamp of 1000, a click at 1250 is ignored, while a click at 1301 is
            // accepted and becomes the new stamp.
            if (clickTimeMills == 0 || (clickTimeMills > 0 &&
                    currentTimeMillis - clickTimeMills > 300)) {
                clickTimeMills = currentTimeMillis;
                if (callback != null) {
                    callback.tuningAccSwitch(true);
                }
            }
        });
        binding.accLoadedBtn.setOnClickListener(v -> {
            long currentTimeMillis = System.currentTimeMillis();
            // Uses the same 300 ms window but does not update clickTimeMills. A stop click is
            // therefore ignored only shortly after a start click or after creation.
            if (clickTimeMills == 0 || (clickTimeMills > 0 &&
                    currentTimeMillis - clickTimeMills > 300)) {
                if (callback != null) {
                    callback.tuningAccSwitch(false);
                }
            }
        });
    }

    /**
     * Runs one spinner turn: the rotation resets to 0, then animates to 360 over 1200 ms. When the
     * turn ends, the method calls itself 100 ms later with the current loadingSwitch, so clearing
     * that flag ends the loop after the current turn. A false argument, or a non-loading state,
     * clears the flag, the animation and all pending handler posts.
     */
    private void invokeLoadingHandler(boolean start) {
        if (binding == null) return;
        try {
            binding.accLoadingView.setRotation(0);
            if (start && (accSwitchState == STATE_LOADING_START ||
                    accSwitchState == STATE_LOADING_STOP)) {
                binding.accLoadingView.animate()
                        .rotation(360)
                        .setDuration(1200)
                        .withEndAction(() -> handler
                                .postDelayed(() -> invokeLoadingHandler(loadingSwitch), 100));
            } else {
                loadingSwitch = false;
                binding.accLoadingView.clearAnimation();
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLoadingAnimation(boolean show) {
        if (binding == null) return;

        // Showing starts the loop only when it is not already running. Hiding always goes through
        // the stop path.
        if (show && !loadingSwitch) {
            loadingSwitch = true;
            invokeLoadingHandler(true);
        } else if (!show) {
            if (loadingSwitch) {
                loadingSwitch = false;
            }
            invokeLoadingHandler(false);
        }
    }

    private void tuningVisibility(View view, boolean show) {
        if (view == null) return;
        int visibility = show ? View.VISIBLE : View.GONE;
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop and drops pending turns when the view leaves the window.
        invokeLoadingHandler(false);
    }

    public int getAccSwitchState() {
        return accSwitchState;
    }

    public void setAccBoostIcon(ImageView icon) {
        this.accBoostIcon = icon;
    }

    public void setAccSwitchBtnCallback(AccSwitchBtnCallback callback) {
        this.callback = callback;
    }

    /**
     * The all-apps switch overrides everything, including the loaded and loading states: on gives
     * PREPARE_START and off gives DISABLED.
     */
    public void setEnabledByAllSwitch(boolean allSwitch) {
        Logger.d(TAG, "setEnabledByAllSwitch: " +
                "allAppSwitch = " + allSwitch);
        // 优先执行总开关状态
        int stateValue = allSwitch ? STATE_PREPARE_START : STATE_DISABLED;
        if (stateValue != accSwitchState) {
            tuningSwitchState(stateValue);
        }
    }

    public void setLoadedByOpenSwitch(boolean enable, boolean allSwitch) {
        Logger.d(TAG, "setLoadedByOpenSwitch: " +
                "openSwitch = " + enable + "; allAppSwitch = " + allSwitch);

        if (!allSwitch) {
            setEnabledByAllSwitch(false);
        } else {
            // With the all-apps switch on, the per-app switch maps to LOADED when on and to
            // PREPARE_START when off.
            int stateValue = enable ? STATE_LOADED : STATE_PREPARE_START;
            if (stateValue != accSwitchState) {
                tuningSwitchState(stateValue);
            }
        }
    }

    public void setLoadingByAimToStart(boolean enable, boolean allSwitch) {
        Logger.d(TAG, "setLoadingByOpenSwitch: " +
                "aimToStart = " + enable + "; allAppSwitch = " + allSwitch);
        if (!allSwitch) {
            setEnabledByAllSwitch(false);
        } else {
            // The target stays the current state unless a transition applies. Aiming to start from
            // any state but LOADED gives LOADING_START. Aiming to stop from any state but
            // PREPARE_START gives LOADING_STOP. So LOADED plus start stays LOADED, while DISABLED
            // plus stop becomes LOADING_STOP.
            int stateValue = accSwitchState;
            if (enable && accSwitchState != STATE_LOADED) {
                stateValue = STATE_LOADING_START;
            } else if (!enable && accSwitchState != STATE_PREPARE_START) {
                stateValue = STATE_LOADING_STOP;
            }
            if (stateValue != accSwitchState) {
                tuningSwitchState(stateValue);
            }
        }
    }

    /**
     * Has no equality check, so a direct call reapplies the state even when it is unchanged.
     */
    public void tuningSwitchState(int state) {
        if (binding == null) return;
        // Must come before setLoadingAnimation, because invokeLoadingHandler starts a turn only
        // when accSwitchState is a loading state.
        accSwitchState = state;
        final boolean isLoadingState = (state == STATE_LOADING_START ||
                state == STATE_LOADING_STOP);
        if (isLoadingState) {
            binding.accLoadingTitle.setText(state == STATE_LOADING_START ?
                    R.string.preparing : R.string.closing);
        }
        // MISSED hides the root, but the child visibilities below are still updated.
        tuningVisibility(binding.getRoot(), state != STATE_MISSED);
        tuningVisibility(binding.accLoadingView, isLoadingState);
        tuningVisibility(binding.accLoadingTitle, isLoadingState);
        tuningVisibility(binding.accLoadedBtn, state == STATE_LOADED);
        // accBoostIcon is null until setAccBoostIcon is called, and tuningVisibility ignores null.
        tuningVisibility(accBoostIcon, state == STATE_LOADED);
        tuningVisibility(binding.accPrepareStartBtn,
                state == STATE_PREPARE_START || state == STATE_DISABLED);

        setLoadingAnimation(isLoadingState);

        // Only DISABLED disables the start button, which stays visible for both DISABLED and
        // PREPARE_START.
        boolean btnEnabled = state != STATE_DISABLED;
        if (binding.accPrepareStartBtn.isEnabled() != btnEnabled) {
            binding.accPrepareStartBtn.setEnabled(btnEnabled);
        }
    }

    public interface AccSwitchBtnCallback {
        void tuningAccSwitch(boolean enable);
    }
}
