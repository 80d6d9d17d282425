/*
 * Plays a bundled splash video and then leaves the splash screen once. onCreate builds the e_2
 * engine around the raw splash resource, attaches a listener and sends AppLauncher.requestLaunch.
 * The listener's error and d(engine) callbacks call requestStoragePermission, whose granted and
 * denied results both call buildLoadingDialog. That method uses hasNavigated to start
 * MainActivity, and possibly TasteBuilderActivity, a single time, then finishes the splash.
 * setSurface and onDestroy share currentSurface so each Surface is released.
 */
package com.aldenor.android.bach.app

import android.content.Intent
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.view.Surface
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.bach.common.net.VideoNetClient
import com.aldenor.android.bach.debug.DebugSettings
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.acp.PermissionCallback
import com.aldenor.android.common.arch.MvpView
import com.bytedance.common.utility.f
import com.ss.android.common.util.EventsSender
import com.ss.android.module.verify_applog.VerifyManager
import com.ss.ttvideoengine.Resolution
import com.ss.ttvideoengine.e_2

class SplashPresenter(private val splashActivity: SplashActivity) : BasePresenter<MvpView>(splashActivity) {

    /**
     * Needed because requestStoragePermission can run from two listener callbacks, and each
     * permission result calls buildLoadingDialog.
     */
    private var hasNavigated = false

    fun buildLoadingDialog() {
        if (!hasNavigated) {
            hasNavigated = true
            val intent = Intent(splashActivity, MainActivity::class.java)
            // The incoming intent's data, such as a deep-link URI, is copied so it reaches
            // MainActivity.
            val dataIntent = splashActivity.intent
            f.c("handleDeepLink", dataIntent.toString())
            if (dataIntent != null) {
                intent.data = dataIntent.data
            }

            // Debuggable builds point EventsSender at DebugSettings.appServerHost and enable it.
            if (AppConfig.instance.isDebuggable()) {
                val host = DebugSettings.appServerHost
                EventsSender.inst().setHost(host)
                EventsSender.inst().isSenderEnable = true
                VerifyManager.configure("YOUR_APP_ID", "", true)
            }
            splashActivity.startActivity(intent)
            // The launch profile's launch_taste_builder: artists are picked first, until the user is boosted
            if (AppConfig.instance.isLaunchTasteBuilderEnabled() && !AppConfig.instance.isTasteBuilderBoosted()) splashActivity.startActivity(Intent(splashActivity, com.aldenor.android.bach.tastebuilder.TasteBuilderActivity::class.java))

            splashActivity.finish()
        }
    }

    /**
     * Created in onCreate; calling setSurface or release before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var videoEngine: e_2

    private var currentSurface: Surface? = null

    fun setSurface(surfaceTexture: SurfaceTexture?) {
        // A null texture is ignored. The new Surface goes to the engine before the old one is
        // released, and it is kept so the next call or onDestroy releases it.
        surfaceTexture?.let {
            val surface = Surface(it)
            videoEngine.a(surface)
            currentSurface?.release()
            currentSurface = surface
            videoEngine.e()
        }
    }

    override fun onCreate(bundle: Bundle?, bundle1: Bundle?) {
        super.onCreate(bundle, bundle1)
        videoEngine = e_2(getContext().applicationContext, 0)
        videoEngine.a(4, 2)
        videoEngine.a(Resolution.SuperHigh)
        // Standard android.resource URI that addresses the raw splash video by its numeric
        // resource id.
        val uriString = "android.resource://" + splashActivity.applicationContext.packageName + "/" + R.raw.splash
        videoEngine.e(uriString)
        videoEngine.a(VideoNetClient())
        // Once the splash video completes or fails, the storage permission is requested before leaving
        videoEngine.a(object : com.ss.ttvideoengine.h {
            override fun b(engine: e_2?) {
                f.c(logTag, "onPrepare")
            }

            override fun c(engine: e_2?, value: Int) {
                f.c(logTag, "onBufferingUpdate")
            }

            override fun a(engine: e_2?, value: Int) {
            }

            override fun a(engine: e_2?) {
                f.c(logTag, "onRenderStart")
            }

            override fun a(error: com.ss.ttvideoengine.f.a?) {
                f.c(logTag, "onError")
                requestStoragePermission()
            }

            override fun b(engine: e_2?, value: Int) {
                f.c(logTag, "onPlaybackStateChanged")
            }

            override fun d(engine: e_2?) {
                requestStoragePermission()
            }

            override fun c(engine: e_2?) {
                f.c(logTag, "onPrepared")
            }

            override fun a(engine: e_2?, width: Int, height: Int) {
                f.c(logTag, "onVideoSizeChanged")
            }

            override fun d(engine: e_2?, value: Int) {
                f.c(logTag, "onBufferingUpdate")
            }

            override fun a(value: Int) {
            }
        })
        // Sent while the video is being set up; its LaunchCallback only updates cachedFlagOne.
        AppLauncher.requestLaunch()
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE with texts from string resources, after calling
     * AccountManager.refreshUserInfo(). Granted and denied both lead to buildLoadingDialog, so
     * refusing never keeps the user on the splash.
     */
    fun requestStoragePermission() {
        val acpOptions = com.aldenor.android.common.acp.AcpOptions.Builder()
                .setPermissions(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"))
                .setRationalBtnText(getContext().getString(R.string.download_permission_def_rational_btn_text))
                .setRationalMessage(getContext().getString(R.string.download_permission_def_rational_message))
                .setDeniedCloseBtnText(getContext().getString(R.string.download_permission_def_denied_close_btn_text))
                .setDeniedSettingBtnText(getContext().getString(R.string.download_permission_def_denied_setting_btn_text))
                .setDeniedMessage(getContext().getString(R.string.download_permission_def_denied_message))
                .build()
        AccountManager.refreshUserInfo()
        com.aldenor.android.common.acp.AcpManager.request(getContext(), acpOptions, object : PermissionCallback {
            override fun onDenied(permissions: List<String>) {
                buildLoadingDialog()
            }

            override fun onGranted() {
                buildLoadingDialog()
            }
        })
    }

    fun release() {
        videoEngine.h()
    }

    override fun onDestroy() {
        super.onDestroy()
        videoEngine.g()
        videoEngine.h()
        // currentSurface is cleared after release so a later setSurface does not release it again.
        currentSurface?.release()
        currentSurface = null
    }
}
