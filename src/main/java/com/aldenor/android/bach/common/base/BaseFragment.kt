/*
 * Deprecated MVP fragment base that ties a presenter to page-view logging, background, navigation
 * and transition animations. onCreate hands the presenter the scene state and a logger built from
 * sceneState. onActivityCreated then calls loadData for the subclass's first load. Visibility
 * callbacks log the show event and stay time, and forward to the presenter's onViewVisible and
 * onViewInvisible, which time the visible period. Runnables posted here carry logTag as their
 * token and are cancelled together in onDestroy.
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
import com.aldenor.android.common.arch.AbsMvpFragment
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.router.Page
import com.aldenor.android.common.router.SceneState
import com.bytedance.common.utility.Logger

@Deprecated("过时类库, 后续不在强制要求Presenter", ReplaceWith("BaseFragment2"))
abstract class BaseFragment<P : BasePresenter<MvpView>>(id: Page, autoPadding: Boolean = true) : AbsMvpFragment<P>(id, autoPadding) {

    protected open val logTag: String = page.tag

    private val eventLog: DataLogger = SceneDataLogFactory.create(sceneState)
    protected fun getEventLog() = eventLog

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.c(logTag, "onCreateSelected " + logTag + " - " + savedInstanceState)
        super.onCreate(savedInstanceState)
        // Unlike BaseActivity2, this attaches the log context only after super.onCreate has run.
        presenter.attachLogContext(sceneState, eventLog)
    }

    /**
     * The page's first load, once its views and presenter are ready.
     */
    open fun loadData() {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Fires loadData after the superclass has handled activity creation. Subclasses override
        // loadData rather than this method.
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // Subclasses opt out by returning false from shouldApplyBackground. A null root view is
        // left untouched.
        if (shouldApplyBackground() && rootView != null) {
            rootView.setBackgroundResource(R.color.common_non_transparent)
        }
        return rootView
    }

    open fun shouldApplyBackground() = true

    /**
     * @param id 导航ID
     */
    fun navigate(@IdRes id: Int, bundle: Bundle? = null, state: SceneState? = null) {
        router.navigate(id, bundle, state)
    }

    override fun onVisibleStarted(startedTime: Long) {
        super.onVisibleStarted(startedTime)
        (presenter as? BasePresenter<*>)?.onViewVisible()
        eventLog.logData(PageViewEvent(PageViewEvent.Stage.show))
        Logger.c(logTag, "onResume  " + logTag)
    }

    override fun onVisibleStopped(duration: Long) {
        super.onVisibleStopped(duration)
        Logger.c(logTag, "onPause  " + logTag)
        // Logs the duration handed in by the superclass as stay time before the presenter is told
        // the view went invisible.
        eventLog.logStayTime(duration)
        (presenter as? BasePresenter<*>)?.onViewInvisible()
    }

    override fun onDestroy() {
        Logger.c(logTag, "onDestroy  " + logTag)
        // Removes every runnable posted with this logTag, so delayed work from postRunnable or
        // postRunnableDelayed does not run after destruction.
        MainHandler.cancelWithToken(logTag)
        super.onDestroy()
    }

    fun getNavigator() = router

    fun navigateUp() {
        // Uses the activity's back handling. While the fragment has no activity, activity is null
        // and nothing happens.
        activity?.onBackPressed()
    }

    fun isNotAdded(): Boolean {
        return !isAdded
    }

    protected fun postRunnable(run: Runnable) {
        MainHandler.postWithToken(run, logTag)
    }

    protected fun postRunnableDelayed(run: Runnable, delay: Long) {
        MainHandler.postWithTokenDelayed(run, logTag, delay)
    }

    /**
     * A factor of 3 makes animations slow sharply toward their end. This one instance is shared by
     * every animation the fragment creates.
     */
    private val interpolator = DecelerateInterpolator(3f);

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // A value of 0 means no animation resource was supplied, so the superclass decides. Any
        // other resource is loaded and gets the decelerate interpolator, whether entering or
        // leaving.
        if (nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim)
        } else {
            if (enter) {
                val inAnim = AnimationUtils.loadAnimation(context, nextAnim)
                inAnim.setInterpolator(interpolator)
                return inAnim
            } else {
                return AnimationUtils.loadAnimation(context, nextAnim).apply { setInterpolator(interpolator) }
            }
        }
    }
}
