/*
 * Base fragment with no required presenter that acts as its own SceneHost for logging and
 * navigation. It builds a logger from sceneState and logs a page-view show event each time
 * visibility starts. On destroy it cancels main-handler runnables tokened with logTag. The layout
 * id comes from setContentResId, and navigate falls back to this fragment's current scene state
 * when none is passed. Views get an opaque background, and custom transitions use a decelerating
 * interpolator.
 */
package com.aldenor.android.bach.common.base

import android.os.Bundle
import android.support.annotation.IdRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.datalog.datalogevents.PageViewEvent
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.datalog.logger.SceneDataLogFactory
import com.aldenor.android.bach.common.utils.MainHandler
import com.aldenor.android.common.arch.AbsBaseFragment
import com.aldenor.android.common.router.Page
import com.aldenor.android.common.router.SceneHost
import com.aldenor.android.common.router.SceneState
import com.bytedance.common.utility.Logger

abstract class BaseFragment2(pageId: Page, autoPadding: Boolean = true): AbsBaseFragment(pageId, autoPadding), SceneHost {

    protected val logTag = page.tag

    private val eventLog: DataLogger = SceneDataLogFactory.create(sceneState)
    fun getEventLog() = eventLog

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.c(logTag, "onCreateSelected " + logTag + " - " + savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    /**
     * Starts at 0. getLayoutId returns whatever setContentResId last stored.
     */
    private var contentResId = 0
    override fun getLayoutId() = contentResId
    fun setContentResId(res: Int) {
        contentResId = res
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Applied unconditionally, unlike BaseFragment, where shouldApplyBackground can turn it
        // off.
        view?.setBackgroundResource(R.color.common_non_transparent)
        return view
    }

    protected open fun onViewReady() {}

    override fun onVisibleStarted(startedTime: Long) {
        super.onVisibleStarted(startedTime)
        eventLog.logData(PageViewEvent(PageViewEvent.Stage.show))
        Logger.c(logTag, "onResume  " + logTag)
    }

    fun navigate(@IdRes id: Int, bundle: Bundle? = null, state: SceneState? = null) {
        // When no state is given, the destination gets this fragment's scene state. For example,
        // navigate(id) passes getCurrentState().
        router.navigate(id, bundle, state ?: getCurrentState())
    }

    override fun onDestroy() {
        Logger.c(logTag, "onDestroy  " + logTag)
        MainHandler.cancelWithToken(logTag)
        super.onDestroy()
    }

    private val interpolator = DecelerateInterpolator(3f)

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // Same rule as BaseFragment: resource 0 defers to super, and any other resource is loaded
        // with the shared decelerate interpolator.
        if (nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim)
        } else {
            if (enter) {
                val inAnim = AnimationUtils.loadAnimation(context, nextAnim)
                inAnim.interpolator = interpolator
                return inAnim
            } else {
                return AnimationUtils.loadAnimation(context, nextAnim).apply { setInterpolator(interpolator) }
            }
        }
    }
}
