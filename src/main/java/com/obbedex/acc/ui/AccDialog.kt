/*
 * Shows the acceleration dialog as a bottom-anchored overlay window that lists installed apps and
 * lets the user turn acceleration on or off for all of them. A small state machine picks which
 * container is visible: loading, empty feedback, reload-on-failure, or the logged-in app list.
 * AccPresenter loads the data and the AppListAdapter shows it, while a broadcast receiver and
 * EventBus subscriptions keep the rows, the all-apps switch and the login guide current. onCreate
 * must run before onStart, because it inflates the binding and installs the adapter that every
 * later call reads.
 */
package com.obbedex.acc.ui

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.Rational
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.uuromsdk.UUKit
import com.obbedex.acc.AccMachine
import com.obbedex.acc.AccPresenter
import com.obbedex.acc.AccProfile
import com.obbedex.acc.AccState
import com.obbedex.acc.AppReceiver
import com.obbedex.acc.R
import com.obbedex.acc.TrackHelper
import com.obbedex.acc.Utils
import com.obbedex.acc.databinding.NewAccDialogBinding
import com.obbedex.acc.event.LoadAccListEvent
import com.obbedex.acc.event.LoginEvent
import com.obbedex.acc.event.ReAccItemEvent
import com.obbedex.acc.login.AccLoginManager
import com.obbedex.acc.util.MumuUtils
import com.obbedex.acc.util.SharedPreferencesUtils
import com.obbedex.login_handler.LoginClientHandler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The dialog is itself the RootView configuration listener. Its lifecycle drives the rest:
 * onCreate builds views and listeners once, each onStart registers receivers and restarts the
 * state machine, and onStop undoes the registration and notifies the presenter.
 */
class AccDialog(context: Context) : Dialog(context, R.style.Dialog), RootView.ConfigurationListener {

    private lateinit var binding: NewAccDialogBinding
    /**
     * Assigned in onCreate and again in initConfig; the instance from initConfig is the one passed
     * to the adapter and left in this field.
     */
    private var mAccPresenter: AccPresenter? = null

    /**
     * Replaced with a fresh machine on every onStart, so a reopened dialog always starts again
     * from the idle state.
     */
    private var mStateMachine: AccMachine? = null
    /**
     * Reused across adapter change callbacks, so each change updates the same profile before it is
     * handed to the state machine.
     */
    private var mAccProfile: AccProfile? = null
    private var mHandler: Handler? = null

    /**
     * Screen bounds of the dialog window, used by the right-click handler; -1 means not yet
     * measured.
     */
    private var locationStartX = -1
    private var locationStartY = -1
    private var locationEndX = -1
    private var locationEndY = -1

    /**
     * A single receiver that serves all four filters registered in registerAppReceiver, so one
     * unregisterReceiver call in onStop removes every registration.
     */
    private var mReceiver: BroadcastReceiver = object : AppReceiver() {
        override fun installApp(packageName: String?, version: Int, downloadType: Int) {}

        // Adds the package to the accelerated list and marks its row as installed through that
        // package.
        override fun addAccPackage(packageName: String?) {
            val adapter = getAppListAdapter()
            adapter?.apply {
                addAccPackage(packageName)
                setInstalledByAccPkg(packageName)
            }
        }

        // Handled the same way as addAccPackage; only the log line differs.
        override fun addAccPackageDefault(packageName: String?) {
            Log.d("CheckGamesAccTask", "onAddAccPackageDefault: packageName = $packageName")
            val adapter = getAppListAdapter()
            adapter?.apply {
                addAccPackage(packageName)
                setInstalledByAccPkg(packageName)
            }
        }

        // A right click outside the dialog's screen bounds cancels the dialog
        override fun onMouseRightClick(x: Int, y: Int) {
            // Negative coordinates are ignored, so the dialog is never cancelled for them.
            if (x >= 0 && y >= 0) {
                try {
                    // Measures lazily when the cached bounds are missing or empty, for example
                    // when a click arrives before the window was laid out in onStart.
                    if (locationEndX <= 0 || locationEndY <= 0 || locationStartX < 0 || locationStartY < 0) {
                        initLocationXY()
                    }
                    // Still invalid after measuring, such as a window of width 0 at x 0 that gives
                    // locationEndX 0, so there is no reliable area to test against and the click
                    // is dropped.
                    if (locationEndX <= 0 || locationEndY <= 0 || locationStartX < 0 || locationStartY < 0) {
                        return
                    }
                    // The edges count as inside. With a window at (0, 600) sized 1280x120 the
                    // bounds end at (1280, 720): a click at (500, 300) has y below 600 and
                    // cancels, while (500, 650) keeps the dialog open.
                    if (x < locationStartX || x > locationEndX || y < locationStartY || y > locationEndY) {
                        cancel()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Install state is tracked per user, so the same package can be installed for one userId
        // and absent for another.
        override fun onPackageAdded(packageName: String?, userId: Int) {
            val adapter = getAppListAdapter()
            adapter?.setInstalled(packageName, true, userId)
        }

        override fun onNewTask(packageName: String?, reason: String?, userId: Int) {
            // Records the package as running for this user before the row is updated, so
            // hasRunning in onStopAccelerate can later count the remaining users.
            Utils.putRunning(packageName, userId)
            val adapter = getAppListAdapter()
            adapter?.setRunning(packageName, true)
        }

        override fun onStopAccelerate(packageName: String?, reason: String?, userId: Int) {
            // The row is cleared only when no user still runs the package. If it runs for users 0
            // and 10 and user 0 stops, the entry for user 10 remains and the row stays marked as
            // running.
            Utils.removeRunning(packageName, userId)
            if (!Utils.hasRunning(packageName)) {
                getAppListAdapter()?.setRunning(packageName, false)
            }
        }

        override fun onPackageRemoved(packageName: String?, userId: Int) {
            val adapter = getAppListAdapter()
            adapter?.setInstalled(packageName, false, userId)
        }

        override fun onDownloadStateChanged(
            id: String?,
            url: String?,
            filename: String?,
            state: Int,
            percent: Int,
            size: Long,
            error: String?
        ) {
        }
    }

    /**
     * Every caller passes the all-apps switch, so the tag is set on the same view that setChecked
     * changes. With isOnlyChangeUI set, the change listener only updates the adapter's switches
     * and skips persisting, tracking and starting or closing acceleration.
     */
    private fun changeAllSwitch(ss: SimpleSwitch, checked: Boolean, isOnlyChangeUI: Boolean = false, onlyUpdateUI: Boolean = false) {
        Log.d("AccDialog", "changeAllSwitch: isOnlyChangeUI = $isOnlyChangeUI")
        // The listener consumes the flag only when the state changes, so it is not left set otherwise
        ss.setTag(R.id.only_restore_switch_status, isOnlyChangeUI && ss.isChecked != checked)
        binding.loadLogined.allSwitchApp.setChecked(checked)
    }

    /**
     * Safe cast: returns null when no adapter is installed yet or the adapter has another type,
     * and receiver callbacks then do nothing.
     */
    private fun getAppListAdapter(): AppListAdapter? {
        return binding.loadLogined.loginedAppList.adapter as? AppListAdapter
    }

    /**
     * Picks the next state from the profile, with message type taking priority. A failure type
     * goes to reload and a loading type goes to loading. Otherwise an empty installed list goes to
     * feedback and any other list goes to the app list. For example, a normal profile with zero
     * installed apps moves to the feedback state.
     */
    private fun handleNormalMessage(state: AccState, profile: AccProfile) {
        if (profile.messageType == AccProfile.TYPE_LOAD_ACC_LIST_FAIL) {
            mStateMachine?.transitionTo(state, accToReloadPageState)
        } else if (profile.messageType == AccProfile.TYPE_LOADING) {
            mStateMachine?.transitionTo(state, accLoadingState)
        } else if (profile.installedList.isEmpty()) {
            mStateMachine?.transitionTo(state, accFeedBackState)
        } else {
            mStateMachine?.transitionTo(state, accStudioState)
        }
    }

    private fun initConfig() {
        binding.bgCloseIcon.setOnClickListener {
            dismiss()
        }
        // The wider background area around the close icon forwards taps to it, so both share one
        // dismiss path.
        binding.bgCloseIconBg.setOnClickListener {
            binding.bgCloseIcon.performClick()
        }

        binding.root.setConfigurationListener(this)
        binding.loadLogined.loginedAppList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The handler is created here and passed to the presenter, so presenter callbacks that use
        // it are posted to this thread's looper.
        mHandler = Handler()
        mAccPresenter = AccPresenter(this, mHandler)
        val adapter = AppListAdapter(binding.loadLogined.loginedAppList, mAccPresenter)
        // Each change from the adapter copies the new acceleration map and app list into the
        // shared profile and lets the current state decide the next page.
        adapter.setOnAppListChangedListener { accMap, apps ->
            if (mAccProfile == null) {
                mAccProfile = AccProfile()
            }
            mAccProfile?.apply {
                setAccMap(accMap)
                setInstalledList(apps)
            }
            // Safe because the profile was created two lines above if it was missing.
            mStateMachine?.handleCurrentState(mAccProfile!!)
        }
        binding.loadLogined.loginedAppList.adapter = adapter
        binding.loadLogined.allSwitchApp.setOnCheckedChangeListener { button, isChecked ->
            val onlyRestoreStatusFlag = button.getTag(R.id.only_restore_switch_status)
            // A missing or non-Boolean tag counts as a real user change.
            val onlyRestoreStatus = if (onlyRestoreStatusFlag is Boolean) {
                onlyRestoreStatusFlag
            } else {
                false
            }
            Log.d("AccDialog", "initConfig: isChecked = $isChecked ; onlyRestoreStatus = $onlyRestoreStatus")
            // UI-only change: the tag is cleared at once so the next toggle acts normally, and
            // only the per-app switches follow the new value.
            if (onlyRestoreStatus) {
                button.setTag(R.id.only_restore_switch_status, false)
                (binding.loadLogined.loginedAppList.adapter as? AppListAdapter)?.let {
                    it.setDisableSwitch(isChecked)
                }
                return@setOnCheckedChangeListener
            }
            // Shared with the confirm and dismiss callbacks below; only confirming clears it, so
            // any other way of closing the dialog restores the switch.
            var needRestore = true

            if (isChecked) {
                // Turning on needs a logged-in account: the choice is saved, the per-app switches
                // are updated, every acceleration is restarted and the change is tracked.
                if (AccLoginManager.getInstance().isLogined) {
                    Log.d("AccDialog", "initConfig: open1")
                    SharedPreferencesUtils.openAllAcc(context)
                    (binding.loadLogined.loginedAppList.adapter as? AppListAdapter)?.let {
                        it.setDisableSwitch(isChecked)
                    }
                    AccLoginManager.getInstance().reStartAllAcc(context)
                    TrackHelper.trackAllSwitchNew(context, "", isChecked)
                } else {
                    Log.d("AccDialog", "initConfig: open2")
                    // Without login, a login request is shown and the switch is set back to off,
                    // so it never stays on for a logged-out user.
                    LoginClientHandler.requestLogin(context)
                    changeAllSwitch(binding.loadLogined.allSwitchApp, false)
                }
            } else {
                val listAdapter = binding.loadLogined.loginedAppList.adapter as? AppListAdapter
                // Closing while at least one app is being accelerated and running asks for
                // confirmation first. Otherwise the saved choice is cleared and acceleration stops
                // at once.
                if (listAdapter != null && listAdapter.hasItemAccIngAndRunning()) {
                    Log.d("AccDialog", "initConfig: close1")
                    ConfirmNewDialog.builder()
                            .applyContext(context)
                            .applyType(TYPE_NOTIFY)
                            .notifyContent(context.resources.getString(R.string.acc_notify_close_acc_ing_item))
                            .notifyConfirm {
                                needRestore = false
                                SharedPreferencesUtils.closeAllAcc(context)
                                (binding.loadLogined.loginedAppList.adapter as? AppListAdapter)?.let {
                                    it.setDisableSwitch(isChecked)
                                }
                                AccLoginManager.getInstance().closeAllAcc(context)
                                TrackHelper.trackAllSwitchNew(context, "", isChecked)
                            }
                            .notifyCancel {
                                Log.d("AccDialog", "initConfig: notifyCancel")
                            }.dismissCallback {
                                // Closing was not confirmed: switch back on without acting on it
                                if (needRestore) {
                                    changeAllSwitch(binding.loadLogined.allSwitchApp, true,true, false)
                                }
                            }.build().show()
                } else {
                    Log.d("AccDialog", "initConfig: close2")

                    SharedPreferencesUtils.closeAllAcc(context)
                    TrackHelper.trackAllSwitchNew(context, "", isChecked)
                    (binding.loadLogined.loginedAppList.adapter as? AppListAdapter)?.let {
                        it.setDisableSwitch(isChecked)
                    }
                    AccLoginManager.getInstance().closeAllAcc(context)
                }
            }

        }
        // Sets the initial switch without side effects when logged in, restoring the saved
        // all-apps choice as a UI-only change. When logged out the switch is forced off and the
        // per-app switches follow.
        if (AccLoginManager.getInstance().isLogined) {
            changeAllSwitch(
                ss = binding.loadLogined.allSwitchApp,
                checked = SharedPreferencesUtils.isOpenAllAcc(context),
                isOnlyChangeUI = true
            )
        } else {
            changeAllSwitch(
                ss = binding.loadLogined.allSwitchApp,
                checked = false
            )
            (binding.loadLogined.loginedAppList.adapter as? AppListAdapter)?.setDisableSwitch(false)
        }
        setOnDismissListener { dialog -> AccLoginManager.getInstance().registerLoginListener(null) }
        // The feedback button dismisses the dialog before opening the customer-service page in the
        // host browser.
        binding.loadEmptyContainer.feedbacksBtn.setOnClickListener {
            dismiss()
            MumuUtils.openHostBroswer("https://vendor.example/redirect/customerservice")
        }
        // Retry sends a loading profile to the current state. From the reload state
        // handleNormalMessage moves to the loading state, whose enter starts the presenter again.
        binding.loadFailContainer.loadingFailRefresh.setOnClickListener {
            mStateMachine?.let {
                val profile = AccProfile()
                profile.messageType = AccProfile.TYPE_LOADING
                it.handleCurrentState(profile)
            }
        }
    }

    /**
     * Takes the root view's on-screen origin and adds its size. For example, an origin of (0, 600)
     * and a size of 1280x120 gives an end of (1280, 720). Before layout the size is 0, which the
     * right-click handler treats as unmeasured.
     */
    private fun initLocationXY() {
        window?.decorView?.rootView?.let {
            val location = IntArray(2)
            it.getLocationOnScreen(location)
            locationStartX = location[0]
            locationStartY = location[1]
            locationEndX = locationStartX + it.width
            locationEndY = locationStartY + it.height
        }
    }

    /**
     * Compares the event's coordinates with the window attributes' position and size. A point
     * exactly on an edge counts as inside.
     */
    private fun isOutOfBounds(event: MotionEvent): Boolean {
        val x = event.x.toInt()
        val y = event.y.toInt()
        val params = window!!.attributes
        return x < params.x || y < params.y || x > params.x + params.width || y > params.y + params.height
    }

    private fun layoutViews() {
        val resource = context.resources
        // Read from the root view's resources, while the display size below comes from the dialog
        // context's resources.
        val orientation = binding.root.resources.configuration.orientation

        val displayMetrics = resource.displayMetrics
        val displayWidth = displayMetrics.widthPixels
        val displayHeight = displayMetrics.heightPixels

        // Height divided by width. A result below the threshold means a wide screen, so the dialog
        // is sized from the display height. Otherwise it takes the full display width and a height
        // of width times DIALOG_HEIGHT_WIDTH_RATIO.
        val heightWidth = Rational(displayHeight, displayWidth)
        if (heightWidth < DialogLayoutUtil.THRESHOLD_HEIGHT_WIDTH_RATIO) {
            DialogLayoutUtil.setBaseConfiguration(
                DialogLayoutUtil.DIALOG_SAMPLE_WIDTH,
                DialogLayoutUtil.DIALOG_SAMPLE_HEIGHT,
                (DialogLayoutUtil.LANDSCAPE_WIDTH_TREND_LANDSCAPE_RATIO * displayHeight).toInt(),
                (DialogLayoutUtil.LANDSCAPE_HEIGHT_TREND_LANDSCAPE_RATIO * displayHeight).toInt()
            )
        } else {
            DialogLayoutUtil.setBaseConfiguration(
                DialogLayoutUtil.DIALOG_SAMPLE_WIDTH,
                DialogLayoutUtil.DIALOG_SAMPLE_HEIGHT,
                displayWidth,
                (displayWidth * DialogLayoutUtil.DIALOG_HEIGHT_WIDTH_RATIO).toInt()
            )
        }

        // The window size comes from the base configuration set just above, so it must be applied
        // after that step.
        window?.setLayout(DialogLayoutUtil.releaseWidth, DialogLayoutUtil.releaseHeight)

        // Every size after this line comes from getDimension, which runs after the base
        // configuration for the current display is set. Reassigning layoutParams makes the view
        // request a new layout.
        val bgCloseIcon_layoutParams = binding.bgCloseIcon.layoutParams as? ConstraintLayout.LayoutParams
        bgCloseIcon_layoutParams?.width = DialogLayoutUtil.getDimension(24)
        bgCloseIcon_layoutParams?.height = DialogLayoutUtil.getDimension(24)
        binding.bgCloseIcon.layoutParams = bgCloseIcon_layoutParams

        val bgCloseIconBg_layoutParams = binding.bgCloseIconBg.layoutParams as? ConstraintLayout.LayoutParams
        bgCloseIconBg_layoutParams?.height = DialogLayoutUtil.getDimension(40)
        bgCloseIconBg_layoutParams?.width = DialogLayoutUtil.getDimension(140)
        binding.bgCloseIconBg.layoutParams = bgCloseIconBg_layoutParams

        val bgTitle_layoutParams = binding.bgTitle.layoutParams as? ConstraintLayout.LayoutParams
        bgTitle_layoutParams?.setMargins(0, DialogLayoutUtil.getDimension(8), 0, 0)
        // Pixel units keep the computed value as it is, without the sp scaling that setTextSize
        // applies by default.
        binding.bgTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DialogLayoutUtil.getDimension(20).toFloat())
        binding.bgTitle.layoutParams = bgTitle_layoutParams
        binding.bgTitle.setOnClickListener {
            // Debug only: logs how many games the SDK reports as being accelerated.
            Log.d("AccDialog", "layoutViews: size = ${UUKit.getInstance().getAcceleratingGames().size}")
        }

        val courseIcon_layoutParams = binding.courseIcon.layoutParams as? ConstraintLayout.LayoutParams
        courseIcon_layoutParams?.width = DialogLayoutUtil.getDimension(16)
        courseIcon_layoutParams?.height = DialogLayoutUtil.getDimension(16)
        courseIcon_layoutParams?.setMargins(DialogLayoutUtil.getDimension(7), 0, 0, 0)
        binding.courseIcon.layoutParams = courseIcon_layoutParams
        // The info icon opens the network acceleration guide in the host browser.
        binding.courseIcon.setOnClickListener {
            val url = "https://vendor.example/redirect/function/networkacceleration"
            MumuUtils.openHostBroswer(url)
        }

        val bgTitleContent_layoutParams = binding.bgTitleContent.layoutParams as? ConstraintLayout.LayoutParams
        bgTitleContent_layoutParams?.setMargins(0, DialogLayoutUtil.getDimension(4), 0, 0)
        binding.bgTitleContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, DialogLayoutUtil.getDimension(12).toFloat())
        binding.bgTitleContent.layoutParams = bgTitleContent_layoutParams
        binding.bgTitleContent.setOnClickListener {

        }

        val loadingIcon_layoutParams = binding.loadingContainer.loadingIcon.layoutParams as? ConstraintLayout.LayoutParams
        loadingIcon_layoutParams?.width = DialogLayoutUtil.getDimension(100)
        loadingIcon_layoutParams?.height = DialogLayoutUtil.getDimension(100)
        binding.loadingContainer.loadingIcon.layoutParams = loadingIcon_layoutParams

        val loadingTips_layoutParams = binding.loadingContainer.loadingTips.layoutParams as? ConstraintLayout.LayoutParams
        loadingTips_layoutParams?.width = DialogLayoutUtil.getDimension(240)
        binding.loadingContainer.loadingTips.layoutParams = loadingTips_layoutParams
        binding.loadingContainer.loadingTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, DialogLayoutUtil.getDimension(14).toFloat())

        val feedbackIcon_layoutParams = binding.loadEmptyContainer.feedbackIcon.layoutParams as? ConstraintLayout.LayoutParams
        feedbackIcon_layoutParams?.width = DialogLayoutUtil.getDimension(100)
        feedbackIcon_layoutParams?.height = DialogLayoutUtil.getDimension(100)
        binding.loadEmptyContainer.feedbackIcon.layoutParams = feedbackIcon_layoutParams

        val feedbackTips_layoutParams = binding.loadEmptyContainer.feedbackTips.layoutParams as? ConstraintLayout.LayoutParams
        feedbackTips_layoutParams?.width = DialogLayoutUtil.getDimension(240)
        feedbackTips_layoutParams?.setMargins(0, DialogLayoutUtil.getDimension(10), 0, 0)
        binding.loadEmptyContainer.feedbackTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, DialogLayoutUtil.getDimension(14).toFloat())
        binding.loadEmptyContainer.feedbackTips.layoutParams = feedbackTips_layoutParams

        val feedbacksBtn_layoutParams = binding.loadEmptyContainer.feedbacksBtn.layoutParams as? ConstraintLayout.LayoutParams
        feedbacksBtn_layoutParams?.width = DialogLayoutUtil.getDimension(240)
        feedbacksBtn_layoutParams?.height = DialogLayoutUtil.getDimension(32)
        feedbacksBtn_layoutParams?.setMargins(0, DialogLayoutUtil.getDimension(26), 0, 0)
        binding.loadEmptyContainer.feedbacksBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DialogLayoutUtil.getDimension(14).toFloat())
        binding.loadEmptyContainer.feedbacksBtn.layoutParams = feedbacksBtn_layoutParams

        val loadingFailIcon_layoutParams = binding.loadFailContainer.loadingFailIcon.layoutParams as? ConstraintLayout.LayoutParams
        loadingFailIcon_layoutParams?.width = DialogLayoutUtil.getDimension(100)
        loadingFailIcon_layoutParams?.height = DialogLayoutUtil.getDimension(100)
        binding.loadFailContainer.loadingFailIcon.layoutParams = loadingFailIcon_layoutParams

        val loadingFailTips_layoutParams = binding.loadFailContainer.loadingFailTips.layoutParams as? ConstraintLayout.LayoutParams
        loadingFailTips_layoutParams?.width = DialogLayoutUtil.getDimension(240)
        loadingFailTips_layoutParams?.setMargins(0, DialogLayoutUtil.getDimension(10), 0, 0)
        binding.loadFailContainer.loadingFailTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, DialogLayoutUtil.getDimension(14).toFloat())
        binding.loadFailContainer.loadingFailTips.layoutParams = loadingFailTips_layoutParams

        val loadingFailRefresh_layoutParams = binding.loadFailContainer.loadingFailRefresh.layoutParams as? ConstraintLayout.LayoutParams
        loadingFailRefresh_layoutParams?.width = DialogLayoutUtil.getDimension(240)
        loadingFailRefresh_layoutParams?.height = DialogLayoutUtil.getDimension(32)
        loadingFailRefresh_layoutParams?.setMargins(0, DialogLayoutUtil.getDimension(26), 0, 0)
        binding.loadFailContainer.loadingFailRefresh.setTextSize(TypedValue.COMPLEX_UNIT_PX, DialogLayoutUtil.getDimension(14).toFloat())
        binding.loadFailContainer.loadingFailRefresh.layoutParams = loadingFailRefresh_layoutParams

        binding.loadNoLogin.loadNoLoginTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, DialogLayoutUtil.getDimension(16).toFloat())
        val loginBtn_layoutParams = binding.loadNoLogin.loginBtn.layoutParams as? ConstraintLayout.LayoutParams
        loginBtn_layoutParams?.width = DialogLayoutUtil.getDimension(240)
        loginBtn_layoutParams?.height = DialogLayoutUtil.getDimension(32)
        binding.loadNoLogin.loginBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DialogLayoutUtil.getDimension(14).toFloat())
        binding.loadNoLogin.loginBtn.layoutParams = loginBtn_layoutParams

        val noLoginAppList_layoutParams = binding.loadNoLogin.noLoginAppList.layoutParams as? ConstraintLayout.LayoutParams
        noLoginAppList_layoutParams?.setMargins(0, DialogLayoutUtil.getDimension(246), 0, 0)
        binding.loadNoLogin.noLoginAppList.setPadding(0, DialogLayoutUtil.getDimension(48), 0, 0)
        binding.loadNoLogin.noLoginAppList.layoutParams = noLoginAppList_layoutParams

        val noLoginListTitle_layoutParams = binding.loadNoLogin.noLoginListTitle.layoutParams as? ConstraintLayout.LayoutParams
        noLoginListTitle_layoutParams?.setMargins(
                DialogLayoutUtil.getDimension(24),
                DialogLayoutUtil.getDimension(14),
                DialogLayoutUtil.getDimension(24),
                0
        )
        binding.loadNoLogin.noLoginListTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DialogLayoutUtil.getDimension(14).toFloat())

        val loadLoginedTips_layoutParams = binding.loadLogined.loadLoginedTips.layoutParams as? ConstraintLayout.LayoutParams
        loadLoginedTips_layoutParams?.setMargins(
                DialogLayoutUtil.getDimension(48),
                0, 0,
                DialogLayoutUtil.getDimension(13)
        )
        binding.loadLogined.loadLoginedTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, DialogLayoutUtil.getDimension(14).toFloat())
        binding.loadLogined.loadLoginedTips.layoutParams = loadLoginedTips_layoutParams

        val toLoginGuide_layoutParams = binding.loadLogined.toLoginGuide.layoutParams as? ConstraintLayout.LayoutParams
        toLoginGuide_layoutParams?.setMargins(
            DialogLayoutUtil.getDimension(8),
            0,
            DialogLayoutUtil.getDimension(16),
            0
        )
        binding.loadLogined.toLoginGuide.setTextSize(TypedValue.COMPLEX_UNIT_PX, DialogLayoutUtil.getDimension(14).toFloat())
        binding.loadLogined.toLoginGuide.layoutParams = toLoginGuide_layoutParams

        val allSwitchApp_layoutParams = binding.loadLogined.allSwitchApp.layoutParams as? ConstraintLayout.LayoutParams
        allSwitchApp_layoutParams?.width = DialogLayoutUtil.getDimension(38)
        allSwitchApp_layoutParams?.height = DialogLayoutUtil.getDimension(18)
        // The checked track color is set here rather than in the layout, so it is applied on every
        // layoutViews pass.
        binding.loadLogined.allSwitchApp.setCheckedTrackColor(binding.loadLogined.allSwitchApp.resources.getColor(R.color.blue_light))
        allSwitchApp_layoutParams?.setMargins(0, 0, DialogLayoutUtil.getDimension(48), 0)
        binding.loadLogined.allSwitchApp.layoutParams = allSwitchApp_layoutParams

        val loginedAppList_layoutParams = binding.loadLogined.loginedAppList.layoutParams as? ConstraintLayout.LayoutParams
        loginedAppList_layoutParams?.setMargins(0, DialogLayoutUtil.getDimension(118), 0, 0)
        binding.loadLogined.loginedAppList.setPadding(0, 0, DialogLayoutUtil.getDimension(6), 0)
        binding.loadLogined.loginedAppList.layoutParams = loginedAppList_layoutParams

        val loadLogin_layoutParams = binding.loadLogined.root.layoutParams as? ConstraintLayout.LayoutParams
        loadLogin_layoutParams?.setMargins(0, DialogLayoutUtil.getDimension(40), 0, 0)
        binding.loadLogined.root.layoutParams = loadLogin_layoutParams
    }

    /**
     * Any configuration change closes this dialog and asks Utils.showDialog to open one again, so
     * the views are built and sized for the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        dismiss()
        Utils.showDialog(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // From Android O on, apps must use TYPE_APPLICATION_OVERLAY for overlay windows. Older
        // versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        } else {
            window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
        }
        // Lets the window receive ACTION_OUTSIDE events for touches outside its bounds.
        window?.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH)
        // Inflated before layoutViews and initConfig, which both read the lateinit binding.
        binding = NewAccDialogBinding.inflate(LayoutInflater.from(context))
        val params = window?.attributes
        params?.windowAnimations = R.style.AccDialogAnimation
        window?.setGravity(Gravity.BOTTOM)
        setContentView(binding.root)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        mAccPresenter = AccPresenter(this, mHandler)
        layoutViews()
        initConfig()
        // Registered after initConfig has set up the views that the subscriber methods touch. The
        // dismiss listener below unregisters it and tells the adapter that the dialog closed.
        EventBus.getDefault().register(this)
        setOnDismissListener { dialog ->
            EventBus.getDefault().unregister(this)
            getAppListAdapter()?.onAccDialogDismiss()
        }
        // Sets up the login SDK with this module's package name each time the dialog is created.
        AccLoginManager.getInstance().initLoginSDK(context, "com.obbedex.acc")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoadAccListEvent(event: LoadAccListEvent) {
        // Only a failed load is handled here; a successful load reaches the states through the
        // adapter's list change callback.
        if (!event.isLoadSuccess) {
            mStateMachine?.let {
                val profile = AccProfile()
                profile.messageType = AccProfile.TYPE_LOAD_ACC_LIST_FAIL
                it.handleCurrentState(profile)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        // After login, the switch is turned on as a real change when the saved choice says all-on,
        // so the listener's on branch restarts acceleration. After logout, the switch is turned
        // off as a UI-only change and acceleration is closed here directly.
        if ( event.isLogined && (!binding.loadLogined.allSwitchApp.isChecked()&&SharedPreferencesUtils.isOpenAllAcc(context))) {
                changeAllSwitch(binding.loadLogined.allSwitchApp, true)
        }else if (!event.isLogined && binding.loadLogined.allSwitchApp.isChecked()) {
                changeAllSwitch(
                    ss = binding.loadLogined.allSwitchApp,
                    checked = false,
                    isOnlyChangeUI = true,
                    onlyUpdateUI = false
                )
                AccLoginManager.getInstance().closeAllAcc(context)
        }

        // The login guide is visible exactly when logged out, matching the rule used when
        // accStudioState is entered.
        if (event.isLogined) {
            binding.loadLogined.toLoginGuide.visibility = View.GONE
        } else {
            binding.loadLogined.toLoginGuide.visibility = View.VISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReAccItemEvent(event: ReAccItemEvent) {
        Log.d("AccDialog", "onReAccItemEvent: ")
        // Checking the switch without the UI-only tag goes through the full on branch of the
        // listener, including the login check.
        if (!binding.loadLogined.allSwitchApp.isChecked()) {
            binding.loadLogined.allSwitchApp.setChecked(true)
        }
    }

    override fun onStart() {
        super.onStart()
        // Order matters: receivers come first so no change is missed, then layout, then bounds
        // measurement on the sized window, and only then the fresh state machine moves to idle.
        registerAppReceiver()
        layoutViews()
        initLocationXY()
        mStateMachine = AccMachine()
        mAccPresenter?.queryRunningByInstalled()
        // A null source state means there is no previous state to leave.
        mStateMachine?.transitionTo(null, accIdleState)
        mAccPresenter?.onDialogStart()
        sendAccDialogShowingAd(true)
    }

    override fun onStop() {
        super.onStop()
        // Pairs with registerAppReceiver in onStart; the next onStart registers the receiver
        // again.
        context.unregisterReceiver(mReceiver)
        mAccPresenter?.onDialogStop()
        sendAccDialogShowingAd(false)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the initial press is checked, so a gesture that starts inside is never cancelled
        // when it moves out.
        if (event.action == MotionEvent.ACTION_DOWN && isOutOfBounds(event)) {
            cancel()
            return true
        }
        return super.onTouchEvent(event)
    }

    /**
     * Four filters on the same receiver. The second one has the package data scheme, so it matches
     * only intents that carry package data. The stop-accelerate action is also in the third
     * filter, which matches it without any data.
     */
    private fun registerAppReceiver() {
        var intentFilter = IntentFilter()
        intentFilter.addAction("com.obbedex.ACTION_ADD_INSTALLATION")
        intentFilter.addAction("com.obbedex.ACTION_UPDATE_INSTALLATION")
        intentFilter.addAction("com.obbedex.ACTION_REMOVE_INSTALLATION")
        context.registerReceiver(mReceiver, intentFilter)
        intentFilter = IntentFilter()
        intentFilter.addAction("nemu.intent.action.NEW_TASK")
        intentFilter.addAction("uu.intent.action.STOP_ACCELERATE")
        intentFilter.addAction("com.obbedex.acc.ACTION_ADD_ACC_PACKAGE")
        intentFilter.addAction("com.obbedex.acc.ACTION_ADD_ACC_PACKAGE_DEFAULT")
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        intentFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED)
        intentFilter.addDataScheme("package")
        context.registerReceiver(mReceiver, intentFilter)
        intentFilter = IntentFilter()
        intentFilter.addAction("uu.intent.action.STOP_ACCELERATE")
        intentFilter.addAction("com.obbedex.action.INSTALL_APP")
        context.registerReceiver(mReceiver, intentFilter)
        intentFilter = IntentFilter()
        intentFilter.addAction("com.netease.nemu_vapi_android.action.VMOUSE_RCLICK")
        context.registerReceiver(mReceiver, intentFilter)
   }

    /**
     * Tells the launcher package whether the dialog is showing. Send failures are only logged, so
     * onStart and onStop carry on.
     */
    private fun sendAccDialogShowingAd(isShowing: Boolean) {
        try {
            val intent = if (isShowing) {
                Intent("com.obbedex.acc.ACC_DIALOG.OPEN")
            } else {
                Intent("com.obbedex.acc.ACC_DIALOG.CLOSE")
            }
            intent.`package` = "com.obbedex.launcher"
            context.sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike getAppListAdapter, this uses a non-safe cast, so initConfig must have installed the
     * adapter before the presenter calls it. The same applies to setInstalledMap and showEmpty.
     */
    fun onAccsLoaded(success: Boolean, accRecords: Map<String, Long>?) {
        Log.d("AccDialog", "onAccsLoaded: ")
        (binding.loadLogined.loginedAppList.adapter as AppListAdapter).setAccRecords(accRecords)
    }

    fun setInstalledMap(installedMap: Map<String, Boolean>?) {
        (binding.loadLogined.loginedAppList.adapter as AppListAdapter).setInstalledMap(installedMap)
    }

    fun showEmpty() {
        (binding.loadLogined.loginedAppList.adapter as AppListAdapter).setAppListEmpty()
    }

    /**
     * Entry state after each onStart: shows the loading container. Any message, whatever its
     * content, moves it on to the loading state.
     */
    private val accIdleState: AccState = object : AccState() {
        override fun enter() {
            binding.loadingContainer.root.visibility = View.VISIBLE
        }

        override fun exit() {
            binding.loadingContainer.root.visibility = View.GONE
        }

        override fun handleMessage(profile: AccProfile) {
            mStateMachine?.transitionTo(this, accLoadingState)
        }
    }


    /**
     * Entering starts the presenter's load and keeps the loading container visible until the next
     * state is chosen.
     */
    val accLoadingState: AccState = object : AccState() {
        override fun enter() {
            mAccPresenter?.start()
            binding.loadingContainer.root.visibility = View.VISIBLE
        }

        override fun exit() {
            binding.loadingContainer.root.visibility = View.GONE
        }

        override fun handleMessage(profile: AccProfile) {
            handleNormalMessage(this, profile)
        }
    }


    /**
     * Shown when there are no installed apps to list; its button leads to customer service.
     */
    val accFeedBackState: AccState = object : AccState() {
        override fun enter() {
            binding.loadEmptyContainer.root.visibility = View.VISIBLE
        }

        override fun exit() {
            binding.loadEmptyContainer.root.visibility = View.GONE
        }

        override fun handleMessage(profile: AccProfile) {
            handleNormalMessage(this, profile)
        }
    }


    /**
     * Shown after a failed list load; its refresh button sends a loading profile to retry.
     */
    val accToReloadPageState: AccState = object : AccState() {
        override fun enter() {
            binding.loadFailContainer.root.visibility = View.VISIBLE
        }

        override fun exit() {
            binding.loadFailContainer.root.visibility = View.GONE
        }

        override fun handleMessage(profile: AccProfile) {
            handleNormalMessage(this, profile)
        }
    }

    /**
     * Shows the app list page and sets the login guide from the current login state, since login
     * may have changed while another page was visible.
     */
    val accStudioState: AccState = object : AccState() {
        override fun enter() {
            binding.loadLogined.root.visibility = View.VISIBLE
            if (AccLoginManager.getInstance().isLogined) {
                binding.loadLogined.toLoginGuide.visibility = View.GONE
            } else {
                binding.loadLogined.toLoginGuide.visibility = View.VISIBLE
            }
        }

        override fun exit() {
            binding.loadLogined.root.visibility = View.GONE
        }

        override fun handleMessage(profile: AccProfile) {
            handleNormalMessage(this, profile)
        }
    }
}
