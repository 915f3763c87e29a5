/*
 * Sends a user feedback message to the server, or opens the feedback web page, once the SDK has
 * its basic data and has been initialized. submitFeedback checks preconditions, builds a
 * NewFeedback, hands it to FeedbackManager, then queues a request whose callback turns each
 * outcome into one Boost code for the listener. A re-auth handler attached to that callback
 * rebuilds the URL from the same feedback and flushes again after re-authentication.
 * openFeedbackWebView reaches WebViewActivity.launch by reflection and reports whether the call
 * went through.
 */
package com.quameza.romsdk.internal.core

import android.content.Context
import android.text.TextUtils
import androidx.annotation.Keep
import com.android.volley.VolleyError
import com.quameza.romsdk.BoostKitListener
import com.quameza.romsdk.RomSdkCode.Boost
import com.quameza.romsdk.SdkState
import com.quameza.romsdk.internal.activity.WebViewActivity
import com.quameza.romsdk.internal.model.NewFeedback
import com.quameza.romsdk.internal.model.response.FailureResponse
import com.quameza.romsdk.internal.model.response.FeedbackResponse
import com.quameza.romsdk.internal.model.response.NetworkResponse
import com.sybetro.utils.NetworkUtils
import com.ps.framework.network.GsonHelper
import network.ReAuthHandler
import network.ResponseCallback
import util.FeedbackManager
import util.GameInfo
import util.Logger2

/**
 * 填写反馈
 *
 */
object RomSdkFeedback {
    /**
     * 通过api 直接填写提交反馈
     *
     * @param content 反馈内容
     * @param contact 反馈联系方式
     * @param listener 回调
     */
    @JvmStatic
    fun submitFeedback(content: String, contact: String, listener: BoostKitListener) {
        // Basic data is checked before initialization, so when both are missing the listener gets
        // BASE_DATA, not INIT_FIRST_ERROR.
        if (!SdkState.isBasicDataSet()) {
            Logger2.warn("FEEDBACK", "doFeedback, but underlying data is not set")
            listener.onResponse(Boost.BASE_DATA, "Basic information not set", null)
            return
        }
        if (!SdkState.isInitialized()) {
            Logger2.warn("FEEDBACK", "doFeedback please call init first")
            listener.onResponse(Boost.INIT_FIRST_ERROR, "Initialization not completed", null)
            return
        }
        // An empty content or contact ends the call with PARAMS_ERROR, and nothing is sent.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(contact)) {
            Logger2.warn("FEEDBACK", "doFeedback parameter error")
            listener.onResponse(Boost.PARAMS_ERROR, "Parameter error", null)
            return
        }
        val feedback = NewFeedback()
        feedback.content = content
        feedback.contact = contact
        feedback.lastGame = GameInfo.lastGame() // 最近操作的一个游戏
        feedback.lastAcc = GameInfo.lastAccount() // 反馈时刻选择的账号
        feedback.networkType = NetworkUtils.networkType()
        // The manager gets the feedback before request and flush are called further down.
        FeedbackManager.instance().setFeedback(feedback)
        val callback: ResponseCallback<FeedbackResponse> =
            object : ResponseCallback<FeedbackResponse>() {
                override fun onError(error: VolleyError) {
                    Logger2.error("FEEDBACK", "New Feedback Network Exception: " + error.message)
                    listener.onResponse(Boost.NETWORK_ERROR, "Network Error", null)
                }

                override fun onFailure(response: FailureResponse<FeedbackResponse>) {
                    // 返回状态码错误
                    Logger2.error("FEEDBACK", "New feedback content is invalid: " + GsonHelper().dump(response))
                    // The failure response is serialized to JSON and added to the message, so the
                    // listener sees the server's answer.
                    listener.onResponse(Boost.SDK_ERROR, "SDK internal error" + GsonHelper().dump(response), null)
                }

                override fun onSuccess(response: FeedbackResponse) {
                    //只要是反馈成功就认为反馈成功
                    Logger2.info("FEEDBACK", "The new feedback content was obtained successfully")
                    listener.onResponse(Boost.SUCCESS, "success", null)
                }
            }
        callback.setReAuth(object : ReAuthHandler {
            // Starts at 2, and each onRetry lowers it by one; canRetry stays true until it reaches
            // 0, so after two onRetry calls it reports false.
            private var retry = 2
            override fun onRetry() {
                retry--
            }

            override fun getRequestUrl(): String {
                return FeedbackManager.instance().getFeedbackUrl(feedback)
            }

            override fun onReAuthResponse(oldResponse: NetworkResponse) {
                // Replays the earlier response through the same callback, so the listener still
                // gets exactly one of the success, failure or error codes.
                callback.onResponse(oldResponse as FeedbackResponse)
            }

            override fun canRetry(): Boolean {
                return retry > 0
            }

            override fun retriesLeft(): Int {
                return retry
            }

            override fun onReAuthSuccess() {
                Logger2.info("INIT", "re-auth success, request again:" + getRequestUrl())
                // Sends the queued request again once re-authentication has succeeded.
                FeedbackManager.instance().flush()
            }
        })
        // The request is registered first, then flush is called; onReAuthSuccess repeats the
        // flush.
        FeedbackManager.instance().request(callback)
        FeedbackManager.instance().flush()
    }

    /**
     * 外部拉起反馈
     *
     * @param context 用于打开反馈页面的上下文
     * @return 反馈是否成功打开
     */
    @Keep
    @JvmStatic
    fun openFeedbackWebView(context: Context): Boolean {
        if (!SdkState.isBasicDataSet()) {
            Logger2.warn("FEEDBACK", "doFeedback, but underlying data is not set")
            return false
        }
        if (!SdkState.isInitialized()) {
            Logger2.warn("FEEDBACK", "doFeedback please call init first")
            return false
        }
        try {
            val openFeedbackUrl = WebViewActivity::class.java.getMethod("launch",
                Context::class.java,
                String::class.java,
                String::class.java,
                String::class.java
            )
            // The null receiver only works if launch is static; any exception from the lookup or
            // the call falls into the catches below.
            openFeedbackUrl.invoke(null, context, null, Conf.ConfDefaults.BASE_URL, "")
            return true
        } catch (e: ClassNotFoundException) {
            // 没有引入依赖
            Logger2.error("WEBVIEW", "A request to open the feedback page, but the developer has not introduced the dependency of Feedback")
        } catch (e: Throwable) {
            e.printStackTrace()
            Logger2.warn("WEBVIEW", "The request to open the feedback page failed, $e")
        }
        // Reached after any caught exception, so true is returned only when invoke finished
        // without throwing.
        return false
    }
}
