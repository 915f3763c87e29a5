/*
 * Keeps the login state reported by the login SDK and ties it to the acceleration service.
 * initLoginSDK stores the context and registers mLoginClientCallback with LoginClientHandler. SDK
 * results then flow through that callback: it updates isLogined, forwards the result to the
 * listener set by registerLoginListener, starts or stops AccService, posts a LoginEvent on the
 * default EventBus and saves the state. restoreLoginStatusBySp and storeLoginStatusToSp share the
 * isLoginedBySp cache and the ignoreLoginStatusBySp flag, so saved state is read at most once and
 * never after a store. initLoginSDK must run first, because the preference and service paths need
 * mContext.
 */
package com.obbedex.acc.login

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.obbedex.acc.AccService
import com.obbedex.acc.Logger
import com.obbedex.acc.event.LoginEvent
import com.obbedex.acc.util.SharedPreferencesUtils
import com.obbedex.login_handler.LoginClientCallback
import com.obbedex.login_handler.LoginClientHandler
import org.greenrobot.eventbus.EventBus

class AccLoginManager {

    /**
     * The holder object creates the instance on the first getInstance call, through JVM class
     * initialization.
     */
    private object Helper {
        val instance = AccLoginManager()
    }

    companion object {
        @JvmStatic
        fun getInstance(): AccLoginManager = Helper.instance
    }

    private var loginCallback: LoginClientCallback? = null

    var isLogined = false
    var mContext: Context? = null
    /**
     * Holds the last value read from or written to preferences; storeLoginStatusToSp writes only
     * when isLogined differs from it.
     */
    private var isLoginedBySp = false
    /**
     * The first restore or store sets this flag. After that, restoreLoginStatusBySp no longer
     * reads preferences, so saved state can't overwrite a status already reported by the SDK.
     */
    private var ignoreLoginStatusBySp = false
    var dialogList: MutableList<Int?> = ArrayList()

    fun initLoginSDK(context: Context, pkgName: String) {
        Log.d("AccLoginManager", "initLoginSDK: ")
        this.mContext = context
        LoginClientHandler.initAndRegister(context, pkgName, mLoginClientCallback)
    }

    fun queryUserIsLogin(context: Context) {
        LoginClientHandler.queryUserIsLogin(context)
    }

    fun requestLogin(context: Context){
        LoginClientHandler.requestLogin(context)
    }

    fun registerLoginListener(loginCallback: LoginClientCallback?) {
        this.loginCallback = loginCallback
    }

    /**
     * 模拟器操作
     */

    fun reStartAllAcc(context: Context?){
        // A null context is ignored, and a failure to start the service is only printed.
        if (context == null){
            return
        }
        try {
            val intent = Intent(context, AccService::class.java)
            intent.action = "nemu.intent.action.RELOAD_ACCELERATION"
            context.startService(intent)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun closeAllAcc(context: Context?) {
        if (context == null){
            return
        }

        try {
            val intent = Intent(context, AccService::class.java)
            intent.action = "nemu.intent.action.ClOSE_ACCELERATION"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    var mLoginClientCallback: LoginClientCallback = object : LoginClientCallback{
        override fun onLoginSuccess() {
            Log.d("AccLoginManager", "onLoginSuccess: ")
            isLogined = true
            loginCallback?.onLoginSuccess()
            // Acceleration is reloaded after login only when the saved all-acceleration switch is
            // on and initLoginSDK has set a context.
            if (mContext != null && SharedPreferencesUtils.isOpenAllAcc(mContext!!)){
                val intent = Intent(mContext, AccService::class.java)
                intent.action = "nemu.intent.action.RELOAD_ACCELERATION"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    mContext?.startForegroundService(intent)
                }else{
                    mContext?.startService(intent)
                }

            }

            // The event is posted before saving; storeLoginStatusToSp then writes only if the
            // value changed.
            EventBus.getDefault().post(LoginEvent(isLogined))
            storeLoginStatusToSp()
        }

        override fun onLoginFailed(errCode: Int, errMsg: String?) {
            Log.d("AccLoginManager", "onLoginFailed: errCode = $errCode   errMsg = $errMsg")
            isLogined = false
            loginCallback?.onLoginFailed(errCode, errMsg)
            EventBus.getDefault().post(LoginEvent(isLogined))
            closeAllAcc(mContext)
            storeLoginStatusToSp()
        }

        // Cancelling leaves isLogined and preferences unchanged and only re-posts the current
        // status.
        override fun onLoginCancel() {
            Log.d("AccLoginManager", "onLoginCancel: ")
            loginCallback?.onLoginCancel()
            EventBus.getDefault().post(LoginEvent(isLogined))
        }

        override fun onQueryUserIsLogin(logined: Boolean) {
            Log.d("AccLoginManager", "onQueryUserIsLogin: logined = $logined")
            isLogined = logined
            loginCallback?.onQueryUserIsLogin(logined)
            if (!isLogined){
                closeAllAcc(mContext)
            }
            EventBus.getDefault().post(LoginEvent(isLogined))
            storeLoginStatusToSp()
        }
    }
    /**
     * Example: preferences hold true while isLogined is false. The first call sets both caches to
     * true, sets the ignore flag and posts true. A later call posts the current status without
     * reading preferences. Without mContext, nothing is posted.
     */
    public fun restoreLoginStatusBySp(){
        try {
            mContext?.let {
                Logger.d("AccLoginManager", "restoreLoginStatusBySp: ignoreSp =  $ignoreLoginStatusBySp")
                if (!ignoreLoginStatusBySp) {
                    val isLoginedSp = SharedPreferencesUtils.isLoginedBySp(it)
                    if (isLoginedBySp != isLoginedSp) {
                        isLoginedBySp = isLoginedSp
                    }
                    if (isLogined != isLoginedBySp) {
                        isLogined = isLoginedBySp
                    }
                    ignoreLoginStatusBySp = true
                }
                EventBus.getDefault().post(LoginEvent(isLogined))
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
    public fun storeLoginStatusToSp() {
        try {
            // Setting the flag here means a later restore can't replace the live status with the
            // saved one, even when nothing is written because mContext is null.
            if (!ignoreLoginStatusBySp) {
                ignoreLoginStatusBySp = true
            }
            if (mContext != null && isLoginedBySp != isLogined){
                isLoginedBySp = isLogined
                Log.w("AccLoginManager", "storeLoginStatusToSp: isLogined = $isLoginedBySp")

                SharedPreferencesUtils.storeLoginStatus(mContext!!, isLoginedBySp)
            }
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun checkCanOpenAllSwitch(context: Context): Boolean{
        // Returns true only when the user is logged in and the saved all-acceleration switch is
        // on.
        return isLogined && SharedPreferencesUtils.isOpenAllAcc(context)
    }
}
