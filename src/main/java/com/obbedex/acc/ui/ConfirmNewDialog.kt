/*
 * Builds and shows a confirmation dialog in one of two layouts: a notice layout with confirm and
 * cancel buttons, or a warning layout with an icon, title, text and a single button. Callers fill
 * a Builder, then build() and show() it. show() uses a positive dialogCode as a key in
 * AccLoginManager's dialogList to block a second dialog with the same code, and the dismiss
 * listener set in onCreate removes the key again. onCreate sets up the overlay window, inflates
 * the binding, then calls layoutViews, which first sets the DialogLayoutUtil base configuration
 * from the screen size and then sizes every view through getDimension.
 */
package com.obbedex.acc.ui

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Rational
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import com.obbedex.acc.Logger
import com.obbedex.acc.databinding.DialogConfirmNewBinding
import com.obbedex.acc.login.AccLoginManager
import com.obbedex.acc.util.MultiDisplayUtils

/**
 * Every constructor argument has a default, so a bare ConfirmNewDialog(context) is a notice dialog
 * with empty content. Fields prefixed notify only matter when type is TYPE_NOTIFY, and fields
 * prefixed warm only when type is TYPE_WARM.
 */
class ConfirmNewDialog(
    context: Context,
    val type: Int = TYPE_NOTIFY,
    val showCancelBtn: Boolean = true,
    val notifyContent: String = "",
    val notifyConfirmBtnText: String = "确定",
    private val notifyConfirm: (() -> Unit)? = {},
    val notifyCancelBtnText: String = "取消",
    private val notifyCancel: (() -> Unit)? = {},
    val warmBtnText: String = "确定",
    val warmContentText: CharSequence = "加速服务启动中，请稍后再试。",
    private val warmBtn: (() -> Unit)? = {},
    private val dismissCallback: (() -> Unit)? = {},
    private val dialogCode: Int = 0,
) : Dialog(context) {

    companion object {
        fun builder(): Builder {
            return Builder()
        }
    }

    // Chooses which screen measure becomes the DialogLayoutUtil target size, then fixes the window
    // width. It reads the current displayMetrics, so the result follows the context's display and
    // orientation at the moment onCreate runs.
    private fun initDialog() {
        val window = this.window

        val dm = context.resources.displayMetrics
        val displayWidth = dm.widthPixels
        val displayHeight = dm.heightPixels

        // The default target is the full screen width, with a height taken from that width times
        // DIALOG_HEIGHT_WIDTH_RATIO.
        val dialogWidth = displayWidth
        val dialogHeight = (displayWidth * DialogLayoutUtil.DIALOG_HEIGHT_WIDTH_RATIO).toInt()

        // The ratio is height over width, so it is below 1 in landscape. A 2400x1080 screen gives
        // 1080/2400, reduced by Rational to 9/20; when that is below THRESHOLD_HEIGHT_WIDTH_RATIO,
        // the target is 1080 times each landscape ratio instead of being based on the 2400-pixel
        // width.
        val resolutionRatio = Rational(displayHeight, displayWidth)
        val thresholdRatio = DialogLayoutUtil.THRESHOLD_HEIGHT_WIDTH_RATIO
        if (resolutionRatio < thresholdRatio) {
            // 高宽比低于阈值时，按屏幕高度计算基准尺寸
            DialogLayoutUtil.setBaseConfiguration(
                DialogLayoutUtil.DIALOG_SAMPLE_WIDTH,
                DialogLayoutUtil.DIALOG_SAMPLE_HEIGHT,
                (displayHeight * DialogLayoutUtil.LANDSCAPE_WIDTH_TREND_LANDSCAPE_RATIO).toInt(),
                (displayHeight * DialogLayoutUtil.LANDSCAPE_HEIGHT_TREND_LANDSCAPE_RATIO).toInt()
            )
        } else {
            // 否则按照屏幕宽度计算
            DialogLayoutUtil.setBaseConfiguration(
                DialogLayoutUtil.DIALOG_SAMPLE_WIDTH,
                DialogLayoutUtil.DIALOG_SAMPLE_HEIGHT,
                dialogWidth,
                dialogHeight
            )
        }

        // Only the width is scaled; the height wraps content, so the margins set in layoutViews
        // decide how tall the dialog gets.
        window?.setLayout(DialogLayoutUtil.getDimension(480), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    // Assigned in onCreate just before layoutViews. If onCreate returns early on restored state,
    // it is never assigned.
    private lateinit var binding: DialogConfirmNewBinding

    private fun layoutViews() {
        // Runs before any getDimension call below, so every size is computed after the base
        // configuration for this screen is set.
        this.initDialog()

        (binding.close.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            width = DialogLayoutUtil.getDimension(16)
            height = DialogLayoutUtil.getDimension(16)
            setMargins(0, DialogLayoutUtil.getDimension(8), DialogLayoutUtil.getDimension(8), 0)
        }.also {
            binding.close.layoutParams = it
        }
        // The close button only dismisses, so neither notifyCancel nor warmBtn runs.
        // dismissCallback still runs through the dismiss listener set in onCreate.
        binding.close.setOnClickListener {
            this.dismiss()
        }

        (binding.noticeContent.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            setMargins(
                DialogLayoutUtil.getDimension(48),
                DialogLayoutUtil.getDimension(32),
                DialogLayoutUtil.getDimension(48),
                DialogLayoutUtil.getDimension(96)
            )
        }.also {
            // COMPLEX_UNIT_PX means getDimension's integer result is used directly as pixels, with
            // no sp scaling by the system.
            binding.noticeContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, DialogLayoutUtil.getDimension(16).toFloat())
            binding.noticeContent.setLineSpacing(DialogLayoutUtil.getDimension(8).toFloat(), 1f)
            binding.noticeContent.layoutParams = it
        }

        (binding.noticeConfirmBtn.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            width = DialogLayoutUtil.getDimension(196)
            height = DialogLayoutUtil.getDimension(32)
            setMargins(0, 0, 0, DialogLayoutUtil.getDimension(32))
        }.also {
            binding.noticeConfirmBtn.layoutParams = it
            binding.noticeConfirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DialogLayoutUtil.getDimension(14).toFloat())
        }
        (binding.noticeCancelBtn.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            width = DialogLayoutUtil.getDimension(196)
            height = DialogLayoutUtil.getDimension(32)
            setMargins(DialogLayoutUtil.getDimension(8), 0, 0, DialogLayoutUtil.getDimension(32))
        }.also {
            binding.noticeCancelBtn.layoutParams = it
            binding.noticeCancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DialogLayoutUtil.getDimension(14).toFloat())
        }

        (binding.warnIcon.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            width = DialogLayoutUtil.getDimension(24)
            height = DialogLayoutUtil.getDimension(24)
            setMargins(
                DialogLayoutUtil.getDimension(48),
                DialogLayoutUtil.getDimension(32),
                0, 0
            )
        }.also {
            binding.warnIcon.layoutParams = it
        }

        (binding.warnTitle.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            setMargins(DialogLayoutUtil.getDimension(8), 0, 0, 0)
        }.also {
            binding.warnTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DialogLayoutUtil.getDimension(16).toFloat())
            binding.warnTitle.layoutParams = it
        }

        (binding.warnContent.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            setMargins(
                DialogLayoutUtil.getDimension(48),
                DialogLayoutUtil.getDimension(8),
                DialogLayoutUtil.getDimension(48),
                DialogLayoutUtil.getDimension(96)
            )
        }.also {
            binding.warnContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, DialogLayoutUtil.getDimension(14).toFloat())
            binding.warnContent.setLineSpacing(DialogLayoutUtil.getDimension(4).toFloat(), 1f)
            binding.warnContent.layoutParams = it
            // warmContentText is a CharSequence, so spans such as URLSpan survive. This movement
            // method makes those links respond to taps.
            binding.warnContent.movementMethod = LinkMovementMethod.getInstance()
        }

        (binding.warnBtn.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            width = DialogLayoutUtil.getDimension(196)
            height = DialogLayoutUtil.getDimension(32)
            setMargins(0, 0, 0, DialogLayoutUtil.getDimension(32))
        }.also {
            binding.warnBtn.layoutParams = it
            binding.warnBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DialogLayoutUtil.getDimension(14).toFloat())
        }

        // Every element of both layouts is sized above, but only the branch for the current type
        // makes its own views visible and binds text and listeners. A type that matches neither
        // constant sets no content and no button handlers.
        when (type) {
            TYPE_NOTIFY -> {
                binding.noticeContent.visibility = View.VISIBLE
                binding.noticeConfirmBtn.visibility = View.VISIBLE
                binding.noticeCancelBtn.visibility = View.VISIBLE
                binding.noticeContent.text = notifyContent
                binding.noticeConfirmBtn.text = notifyConfirmBtnText
                binding.noticeCancelBtn.text = notifyCancelBtnText
                // For notice buttons the caller's lambda runs first and the dialog is dismissed
                // afterward.
                binding.noticeConfirmBtn.setOnClickListener {
                    notifyConfirm?.invoke()
                    this.dismiss()
                }
                binding.noticeCancelBtn.setOnClickListener {
                    notifyCancel?.invoke()
                    this.dismiss()
                }
            }

            TYPE_WARM -> {
                binding.warnIcon.visibility = View.VISIBLE
                binding.warnTitle.visibility = View.VISIBLE
                binding.warnContent.visibility = View.VISIBLE
                binding.warnBtn.visibility = View.VISIBLE
                binding.warnContent.text = warmContentText
                binding.warnBtn.text = warmBtnText
                // Here the order is reversed: dismiss is requested before warmBtn runs.
                binding.warnBtn.setOnClickListener {
                    this.dismiss()
                    warmBtn?.invoke()
                }
            }
        }

        // Runs after the type branch, so it overrides the VISIBLE set for TYPE_NOTIFY. It only
        // touches the notice cancel button.
        if (!showCancelBtn) {
            binding.noticeCancelBtn.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog re-created from saved state is dismissed right away. It returns before the
        // binding is inflated and before the dismiss listener is registered.
        if (savedInstanceState != null) {
            dismiss()
            return
        }

        val window = this.window
        // TYPE_SYSTEM_ALERT is deprecated from Android O, where TYPE_APPLICATION_OVERLAY replaces
        // it. Either type needs the overlay permission to be granted before show().
        window!!.setType(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
        // Color 0 is fully transparent, so only the inflated layout's own background is drawn.
        window.setBackgroundDrawable(ColorDrawable(0))
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // Passing the same value and mask turns on FLAG_WATCH_OUTSIDE_TOUCH while leaving every
        // other flag as it is.
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH)

        setCanceledOnTouchOutside(true)
        // requestWindowFeature must be called before setContentView, or Android throws. This line
        // must stay above setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE) // 去掉标题栏
        setCancelable(false) // 取消Dialog消失
        binding = DialogConfirmNewBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        layoutViews()

        // Every dismissal path comes through here: close button, notice buttons and warning
        // button. The code is removed from dialogList so a later dialog with the same code can
        // show.
        setOnDismissListener {
            this.dismissCallback?.invoke()
            AccLoginManager.getInstance().dialogList.remove(dialogCode)
        }
    }

    // Deduplication applies only to dialogCode greater than 0. Example: two dialogs built with
    // code 3; the first adds 3 and shows, the second finds 3 and returns without showing. Once the
    // first is dismissed, 3 is removed and a new dialog with code 3 can show.
    override fun show() {
        // 存在相同的弹窗
        if (dialogCode > 0 && AccLoginManager.getInstance().dialogList.contains(dialogCode)) {
            Logger.d("ConfirmNewDialog", "can't show same code  = $dialogCode")
            return
        }
        if (dialogCode > 0) {
            AccLoginManager.getInstance().dialogList.add(dialogCode)
        }
        Logger.d("ConfirmNewDialog", "can dialog ,  code  = $dialogCode")
        super.show()
    }

    // Fluent setters that each return the same Builder. Defaults match the constructor defaults,
    // so setters that are never called leave the dialog's own defaults in place.
    class Builder {
        private var dialogCode: Int = 0
        /**
         * applyContext must be called before build(); otherwise reading this lateinit property
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var builderContext: Context
        private var builderType = TYPE_NOTIFY
        private var builderShowCancelBtn = true
        private var builderNotifyContent = ""
        private var builderNotifyConfirmBtnText = "确定"
        private var builderNotifyConfirm: (() -> Unit)? = {}
        private var builderNotifyCancelBtnText = "取消"
        private var builderNotifyCancel: (() -> Unit)? = {}
        private var builderWarmBtnText = "确定"
        private var builderWarmContentText: CharSequence = "加速服务启动中，请稍后再试。"
        private var builderWarmBtn: (() -> Unit)? = {}
        private var dismissCallback: (() -> Unit)? = {}

        fun applyContext(builderContext: Context): Builder {
            // The context returned by MultiDisplayUtils.getFocusDisplayContext is stored, not the
            // one passed in. It decides which displayMetrics initDialog reads.
            this.builderContext = MultiDisplayUtils.getFocusDisplayContext(builderContext)
            return this
        }

        fun applyDialogCode(dialogCode: Int): Builder {
            this.dialogCode = dialogCode
            return this
        }

        fun applyType(builderType: Int): Builder {
            this.builderType = builderType
            return this
        }

        fun showCancelBtn(builderShowCancelBtn: Boolean): Builder {
            this.builderShowCancelBtn = builderShowCancelBtn
            return this
        }

        /**
         * type = 1 时生效
         */
        fun notifyContent(builderNotifyContent: String): Builder {
            this.builderNotifyContent = builderNotifyContent
            return this
        }

        /**
         * type = 1 时生效
         */
        fun notifyConfirm(builderNotifyConfirm: () -> Unit): Builder {
            this.builderNotifyConfirm = builderNotifyConfirm
            return this
        }

        /**
         * type = 1 时生效
         */
        fun notifyConfirmBtnText(builderNotifyConfirmBtnText: String): Builder {
            this.builderNotifyConfirmBtnText = builderNotifyConfirmBtnText
            return this
        }

        /**
         * type = 1 时生效
         */
        fun notifyCancel(builderNotifyCancel: () -> Unit): Builder {
            this.builderNotifyCancel = builderNotifyCancel
            return this
        }

        /**
         * type = 1 时生效
         */
        fun notifyCancelBtnText(builderNotifyCancelBtnText: String): Builder {
            this.builderNotifyCancelBtnText = builderNotifyCancelBtnText
            return this
        }

        /**
         * type = 2 时生效
         */
        fun warmContentText(builderWarmContentText: CharSequence): Builder {
            this.builderWarmContentText = builderWarmContentText
            return this
        }

        /**
         * type = 2 时生效
         */
        fun warmBtnText(builderWarmBtnText: String): Builder {
            this.builderWarmBtnText = builderWarmBtnText
            return this
        }

        /**
         * type = 2 时生效
         */
        fun warmBtn(builderWarmBtn: () -> Unit): Builder {
            this.builderWarmBtn = builderWarmBtn
            return this
        }

        fun dismissCallback(dismissCallback: () -> Unit): Builder {
            this.dismissCallback = dismissCallback
            return this
        }

        /**
         * Arguments are passed by position in constructor order. Several neighbours share a type,
         * such as the button text Strings and the lambdas, so a swapped pair would still compile.
         */
        fun build(): ConfirmNewDialog {
            return ConfirmNewDialog(
                builderContext,
                builderType,
                builderShowCancelBtn,
                builderNotifyContent,
                builderNotifyConfirmBtnText,
                builderNotifyConfirm,
                builderNotifyCancelBtnText,
                builderNotifyCancel,
                builderWarmBtnText,
                builderWarmContentText,
                builderWarmBtn,
                dismissCallback,
                dialogCode,
            )
        }
    }
}
