/*
 * Base activity for MVP screens that ties page-view logging and runtime permission requests into
 * the Android lifecycle. A logger is built from sceneState when the instance is created. onCreate
 * hands that logger and the scene state to the presenter before super.onCreate runs. A
 * PermissionController stored by startAcp is run again from onCreate, onNewIntent, permission
 * results and the return from the settings screen. Delayed runnables are posted with logTag as
 * their token.
 */
package com.aldenor.android.bach.common.base

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.transition.Transition
import com.aldenor.android.bach.common.datalog.datalogevents.PageViewEvent
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.datalog.logger.SceneDataLogFactory
import com.aldenor.android.bach.common.utils.MainHandler
import com.aldenor.android.common.acp.AcpOptions
import com.aldenor.android.common.acp.AcpRequester
import com.aldenor.android.common.acp.PermissionController
import com.aldenor.android.common.arch.MvpActivity
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.router.Page
import com.appsflyer.h
import com.bytedance.common.utility.Logger
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.DraweeTransition

abstract class BaseActivity2<P : BasePresenter<MvpView>>(viewPage: Page) : MvpActivity<P>(viewPage), AcpRequester {

    /**
     * Defaults to the page's tag. It labels log lines and is the token for runnables posted
     * through postRunnableDelayed.
     */
    protected open val logTag: String = viewPage.tag

    /**
     * Built once per instance from sceneState. The same logger is handed to the presenter in
     * onCreate and records the page-view show event on every onStart.
     */
    private val eventLog: DataLogger = SceneDataLogFactory.create(sceneState)
    protected fun getEventLog() = eventLog

    @Override
    protected override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT > 21) {
            with(window) {
                sharedElementEnterTransition = DraweeTransition.createTransitionSet(
                        ScalingUtils.ScaleType.CENTER_CROP,
                        ScalingUtils.ScaleType.CENTER_CROP)  as Transition
            }
            with(window) {
                sharedElementEnterTransition = DraweeTransition.createTransitionSet(
                        ScalingUtils.ScaleType.CENTER_CROP,
                        ScalingUtils.ScaleType.CENTER_CROP)  as Transition
            }
        }

        Logger.c(logTag, "onCreateSelected " + logTag + " - " + savedInstanceState)
        // Runs before super.onCreate, so the presenter has its scene state and logger before the
        // superclass's own creation steps.
        presenter.attachLogContext(sceneState, eventLog)
        super.onCreate(savedInstanceState)
        h.c().a(this)
        // Does nothing unless a controller has already been stored by startAcp, for example during
        // super.onCreate.
        permissionHelper?.request()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        permissionHelper?.request()
    }

    @Override
    protected override fun onStart() {
        Logger.c(logTag, "onStart $logTag")
        super.onStart()
        eventLog.logData(PageViewEvent(PageViewEvent.Stage.show))
    }

    /**
     * Null until startAcp runs. Each startAcp call replaces it, so later requests use only the
     * latest options.
     */
    private var permissionHelper: PermissionController? = null

    override fun startAcp(options: AcpOptions) {
        permissionHelper = PermissionController(options, this, false)
        permissionHelper?.request()
    }

    @Override
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // On return from the settings screen the permission request is repeated and the result is
        // not passed to the superclass. Every other request code goes to super as usual.
        if (requestCode == PermissionController.SETTINGS_REQUEST_CODE) {
            permissionHelper?.request()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun getTopFragment(): Fragment? {
        val fragments = supportFragmentManager.fragments
        // Takes the last fragment in the manager's list, or null when none is attached.
        return if (fragments.isNotEmpty()) fragments[fragments.lastIndex] else null
    }

    protected fun postRunnableDelayed(run: Runnable, delay: Long) {
        MainHandler.postWithTokenDelayed(run, logTag, delay)
    }
}
