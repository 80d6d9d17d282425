/*
 * Sets up the app process. onCreate runs a fixed sequence of SDK and subsystem initialisers. Some
 * further work waits in appLogCallback, which AppLogPlugin.start receives. A static instance is
 * set at construction so getAppContext works from anywhere. isMainProcess restricts the
 * player-service binding and the one-time launch tasks to the main process. Memory trims and
 * termination are passed on to the image cache, the media manager and the database.
 */
package com.aldenor.android.bach.app

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.support.multidex.MultiDexApplication
import com.aldenor.android.bach.app.init.AppLogConfig
import com.aldenor.android.bach.app.init.AppLogPlugin
import com.aldenor.android.bach.app.init.AppsFlyerInit
import com.aldenor.android.bach.app.init.DebugToolsInit
import com.aldenor.android.bach.app.init.MonitorInit
import com.aldenor.android.bach.app.init.NetworkInit
import com.aldenor.android.bach.app.init.ReactNativeInit
import com.aldenor.android.bach.app.init.SessionInit
import com.aldenor.android.bach.common.NotificationHandler
import com.aldenor.android.bach.common.db.LavaDatabase
import com.aldenor.android.bach.common.net.NetEventReporter
import com.aldenor.android.bach.common.utils.ActivityTracker
import com.aldenor.android.bach.common.utils.AppStartup
import com.aldenor.android.bach.common.utils.MainHandler
import com.aldenor.android.bach.device.MediaManager
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.push.PushManager
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.image.FrescoInitializer
import com.aldenor.android.common.AppUtil
import com.bytedance.common.utility.f
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.ss.android.common.applog.AppLog
import com.ss.android.common.applog.w
import io.reactivex.plugins.RxJavaPlugins
import org.json.JSONObject

class BachApplication : MultiDexApplication() {
    /**
     * Assigned in the constructor, before attachBaseContext and onCreate, so instance is set
     * before any lifecycle code runs.
     */
    init {
        instance = this
    }
    /**
     * Makes the posted launch tasks run at most once, even if a() is called repeatedly.
     */
    private var initialized = false
    private val appLogCallback = object : AppLog.e {
        // Only the block guarded by initialized is one-time: it fires on the first call that sees
        // a non-empty deviceId in the main process. MonitorInit, SessionInit and the push call
        // after it run on every call.
        override fun a() {
            if (!initialized) {
                val deviceId = w.b()
                if (!deviceId.isNullOrEmpty()) {
                    if (isMainProcess()) {
                        initialized = true
                        f.c("BachApplication", "serviceDeviceId " + w.b())

                        MainHandler.postWithToken(Runnable {
                            AppLauncher.tryToLaunchImmersion()
                            ReactNativeInit.init2(this@BachApplication)
                        }, "BachApplication")
                    }
                }
            }
            MonitorInit.initMonitor(this@BachApplication)
            SessionInit.init(this@BachApplication)

            // The map starts empty, and the same instance goes to AppLog.a and then to the push
            // call, so whatever it holds after the first call reaches the second.
            val map = hashMapOf<String, String>()
            AppLog.a(map)
            f.e("LavaDevice", com.ss.android.b.d.c())
            com.ss.android.pushmanager.a.a.a().a(this@BachApplication, map)
        }

        override fun a(z: Boolean) {
        }

        override fun a(p0: JSONObject?) {

        }
    }

    fun isMainProcess(): Boolean {
        // A null process list counts as not the main process.
        val runningAppProcesses = (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
            ?: return false
        val pid = Process.myPid()
        // Only the process whose name equals the package name matches; a secondary process such as
        // "<package>:push" fails the name check.
        return runningAppProcesses.any { pid == it.pid && it.processName == packageName }
    }


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before any onCreate code, so ErrorCode is set up before every initialiser below.
        ErrorCode.init(base)
    }
    override fun onCreate() {
        super.onCreate()
        // When this check returns true, none of the setup below runs in this process.
        if (com.b.a.a.a(this)) {
            return
        }

        DebugToolsInit.init(this)

        MonitorInit.initCrashReporting(this)
        AppUtil.init(this)

        registerActivityLifecycleCallbacks(ActivityTracker)

        FacebookSdk.sdkInitialize(applicationContext, null)
        AppEventsLogger.activateApp(this)

        // One config instance is shared by NetworkInit and AppLogPlugin.start.
        val config = AppLogConfig(this)

        NetworkInit.init(config)
        FrescoInitializer.initialize(this, NetEventReporter)

        FacebookSdk.sdkInitialize(applicationContext)

        AccountManager.init(this)
        // Hands appLogCallback over; its a() performs the deferred launch work above.
        AppLogPlugin.start(config, appLogCallback)

        AppsFlyerInit.init(this)
        initPush()

        if (isMainProcess()) {
            // AppUtil.context is available here because AppUtil.init ran earlier in onCreate.
            PlayerController.bindPlayerService(AppUtil.context)
        }
        AppStartup.onAppCreate()

        MediaManager.init(this)
        RxJavaPlugins.setErrorHandler(ThrowableConsumer())

    }

    private fun initPush() {
        PushManager.init(this, 1301)
        PushManager.run {
            addHandler(NotificationHandler(this@BachApplication))
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // The trim level is passed through so the cache can decide how much to drop.
        FrescoInitializer.clearImageCache(level)
    }

    override fun onTerminate() {
        super.onTerminate()
        MediaManager.release(this)
        LavaDatabase.getDatabase(this).close()
    }


    companion object {

        lateinit var instance: BachApplication
            private set

        var deviceId: String = ""

        /**
         * Throws UninitializedPropertyAccessException if called before the application object is
         * constructed.
         */
        fun getAppContext(): Context {
            return instance.applicationContext
        }

    }
}
