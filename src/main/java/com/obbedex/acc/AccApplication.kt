/*
 * Sets up process-wide services when the app starts: a background worker thread for posted tasks,
 * Sentry crash and trace reporting with recent logcat attached, and broadcast receivers that all
 * feed one AccMsgReceiver. onCreate hands the application to UUKit, then starts Sentry, registers
 * the receivers on Android 8.0 and later, and calls MumuUtils.init() last. The worker thread
 * starts when the companion is first touched, and nothing here stops it, so post and postDelayed
 * run tasks one at a time on that single looper.
 */
package com.obbedex.acc

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.HandlerThread

import com.netease.uuromsdk.UUKit
import com.obbedex.acc.device.DeviceHelper
import com.obbedex.acc.util.MumuUtils

import io.sentry.Attachment
import io.sentry.EventProcessor
import io.sentry.Hint
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.android.core.SentryAndroid

class AccApplication : Application() {
    companion object {
        /**
         * Started on creation, so sWorker can bind to its looper on the next line; tasks posted
         * there run in FIFO order off the main thread.
         */
        private val sWorkerThread = HandlerThread("mumu-launcher-worker").apply { start() }
        private val sWorker = Handler(sWorkerThread.looper)

        var isAccInterrupt = false

        fun post(r: Runnable) {
            sWorker.post(r)
        }

        /**
         * The delay counts from the time of the call, so 500 runs the task on the worker thread no
         * sooner than half a second later.
         */
        fun postDelayed(r: Runnable, delayMillis: Long) {
            sWorker.postDelayed(r, delayMillis)
        }
    }

    private fun initSentry(context: Context, dsn: String) {
        android.util.Log.d("AccApplication", "initSentry: ")
        SentryAndroid.init(context) { options ->
            options.dsn = dsn
            options.environment = "release"
            // 0.03 samples about 3 in 100 transactions for performance tracing; error events are
            // not affected by this rate.
            options.tracesSampleRate = 0.03
            // attach the recent logcat output to every reported event
            options.addEventProcessor(object : EventProcessor {
                override fun process(event: SentryEvent, hint: Hint): SentryEvent? {
                    // Runs logcat as a child process and reads the last 1000 lines at Info
                    // priority or higher for every tag.
                    val logcat = Runtime.getRuntime().exec("logcat -t 1000 *:I").inputStream
                    // MODE_PRIVATE overwrites logcat.txt on each event, so the attachment holds
                    // only the dump taken for the current event.
                    logcat.use { input ->
                        context.openFileOutput("logcat.txt", Context.MODE_PRIVATE).use { output ->
                            input.copyTo(output)
                        }
                    }
                    // This path must match where openFileOutput wrote the file, which is filesDir
                    // plus the same name.
                    hint.addAttachment(
                            Attachment(
                                    context.filesDir.path + "/logcat.txt",
                                    "logcat.txt",
                                    "text/plain"
                            )
                    )
                    // Returning the event keeps it, and returning null would drop it.
                    return super.process(event, hint)
                }
            })
            options.setEnableScopeSync(true)
        }

        // These tags are added to the scope after init and go out with every event sent
        // afterwards.
        Sentry.configureScope { scope ->
            scope.setTag("device.id", DeviceHelper.getUuid())
            scope.setTag("device.brand", Build.BRAND)
            scope.setTag("rom.fingerprint", Build.FINGERPRINT)
        }
    }

    override fun onCreate() {
        super.onCreate()

        android.util.Log.d("AccService", "onCreate: ")

        UUKit.getInstance().setApplication(this)

        initSentry(this, getString(R.string.sentry_dsn))

        // receivers are registered only on Android 8.0 and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intentFilter = IntentFilter("nemu.intent.action.NEW_TASK")
            // All five registrations share this one receiver, so it must tell the broadcasts apart
            // by their intent action.
            val receiver = AccMsgReceiver()
            // With a data scheme set, the filter matches only intents that carry a package: URI.
            intentFilter.addDataScheme("package")
            applicationContext.registerReceiver(receiver, intentFilter)

            val intentFilter1 = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
            intentFilter1.addDataScheme("package")
            applicationContext.registerReceiver(receiver, intentFilter1)

            // This filter has no data scheme, so it matches only intents that carry no data URI.
            val actionFilter = IntentFilter()
            actionFilter.addAction("nemu.intent.action.SHOW_ACCELERATOR_PANEL")
            actionFilter.addAction("nemu.intent.action.ACCELERATE")
            actionFilter.addAction("uu.intent.action.STOP_ACCELERATE")
            actionFilter.addAction("com.obbedex.action.OPERATE_APP")
            applicationContext.registerReceiver(receiver, actionFilter)

            val bootFilter = IntentFilter()
            bootFilter.addAction(Intent.ACTION_BOOT_COMPLETED)
            applicationContext.registerReceiver(receiver, bootFilter)

            val pkgRemovedFilter = IntentFilter()
            pkgRemovedFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
            pkgRemovedFilter.addDataScheme("package")
            applicationContext.registerReceiver(receiver, pkgRemovedFilter)
        }
        // init mumu utils
        MumuUtils.init()
    }
}
