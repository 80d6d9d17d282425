/*
 * Presenter base that holds the scene state and logger handed over by its host and measures how
 * long the view stays visible. attachLogContext must run before getCurrentState, setScene or
 * eventLog are used, because both fields are lateinit and throw until set. onStart and
 * onViewVisible stamp the start time. onStop and onViewInvisible compute the elapsed visible time
 * from that stamp.
 */
package com.aldenor.android.bach.common.base

import android.content.Context
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.widget.LoadingDialog
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType
import com.aldenor.android.common.router.SceneHost
import com.aldenor.android.common.router.SceneState
import com.bytedance.common.utility.Logger

abstract class BasePresenter<V : MvpView>(context: Context) : com.aldenor.android.common.arch.BasePresenter<V>(context), SceneHost {

    protected open val logTag: String = javaClass.simpleName ?: "BasePresenter"

    private var visibleStartTime: Long = 0
    protected fun setVisibleStartTime(time: Long) {
        this.visibleStartTime = time
    }

    protected fun getVisibleStartTime() = visibleStartTime

    protected lateinit var eventLog: DataLogger

    fun attachLogContext(sceneState: SceneState, eventLog: DataLogger) {
        this.sceneState = sceneState
        this.eventLog = eventLog
    }

    private var visibleDuration: Long = 0

    private lateinit var sceneState: SceneState

    override fun getCurrentState() = sceneState

    /**
     * Changes the SceneState object the host passed in, so the host, which holds the same object,
     * sees the new group and page values.
     */
    override fun setScene(groupId: String, groupType: GroupType, pageType: PageType) {
        sceneState.groupId = groupId
        sceneState.groupType = groupType
        sceneState.pageType = pageType
    }

    /**
     * Created on first use from getContext(). A presenter that never touches it never builds a
     * dialog, but dismissLoading builds one before dismissing it.
     */
    protected val loadingDialog by lazy { buildLoadingDialog() }

    private fun buildLoadingDialog() = LoadingDialog(getContext())

    override fun onStart() {
        Logger.c(logTag, "onStart $logTag")
        this.visibleStartTime = System.currentTimeMillis()
    }

    override fun onResume() {
        Logger.c(logTag, "onResume $logTag")
    }

    override fun onPause() {
        Logger.c(logTag, "onPause $logTag")
    }

    override fun onStop() {
        Logger.c(logTag, "onStop $logTag")
        // Elapsed milliseconds since onStart or the last onViewVisible. For example, a start of
        // 1000 and a stop at 4500 give 3500.
        visibleDuration = System.currentTimeMillis() - visibleStartTime
    }

    @Deprecated("错误的生命周期回掉", ReplaceWith("onPause(showTime:Long)"))
    open fun onViewVisible() {
        Logger.c(logTag, "onViewVisible $logTag")
        visibleStartTime = System.currentTimeMillis()
    }

    @Deprecated("错误的生命周期回掉", ReplaceWith("onPause(showTime:Long)"))
    open fun onViewInvisible() {
        Logger.c(logTag, "onViewInVisible $logTag")
        visibleDuration = System.currentTimeMillis() - visibleStartTime
    }

    open fun dismissLoading() {
        loadingDialog.dismiss()
    }

    override fun onDestroy() {
        Logger.c(logTag, "onDestroy $logTag")
    }
}
