/*
 * Tracks activity lifecycle events to count created, started and resumed activities, keep a weak
 * reference to the last resumed activity, and detect foreground changes. The app counts as
 * foreground from the first start while it was in the background, until the started count falls to
 * zero or below. Each switch notifies listeners in registration order and then reports to
 * MonitorEventReporter. The tracker only receives events once it is registered as the
 * application's lifecycle callbacks.
 */
package com.aldenor.android.bach.common.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.bytedance.common.utility.Logger
import com.bytedance.framwork.core.monitor.MonitorEventReporter
import java.lang.ref.WeakReference

object ActivityTracker : Application.ActivityLifecycleCallbacks {
    interface OnForegroundChangeListener {
        fun onForegroundChanged(isForeground: Boolean)
    }

    var currentActivity: WeakReference<Activity>? = null
        private set
    private var createdCount = 0
    private var resumedCount = 0
    private var startedCount = 0
    private val listeners = ArrayList<OnForegroundChangeListener>()

    public val initialCount: Int

    var isForeground = false
        private set

    private fun hasNoStartedActivities(): Boolean {
        return startedCount <= 0
    }

    fun addListener(listener: OnForegroundChangeListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: OnForegroundChangeListener) {
        listeners.remove(listener)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        createdCount += 1
        Logger.log("SceneStack", "${activity.javaClass.simpleName} ${hashCode()} onActivityCreated $createdCount")
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount += 1

        // This guard keeps a second start silent: A starts (count 1, notify true), B starts (count
        // 2, silent), both stop (count 0, notify false).
        if (!isForeground) {
            isForeground = true
            listeners.forEach {
                it.onForegroundChanged(true)
            }
            MonitorEventReporter.reportForeground(isForeground)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        resumedCount += 1

        // A weak reference, so the tracker does not keep a finished activity alive.
        currentActivity = WeakReference<Activity>(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        resumedCount -= 1
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount -= 1

        if (hasNoStartedActivities()) {
            isForeground = false
            listeners.forEach {
                it.onForegroundChanged(false)
            }
            MonitorEventReporter.reportForeground(isForeground)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Cleared only when the destroyed activity is the tracked one, so destroying any other
        // activity leaves the reference in place.
        if (activity == currentActivity?.get()) {
            currentActivity = null
        }
        createdCount -= 1
        Logger.log("SceneStack", "${activity.javaClass.simpleName}  ${hashCode()} onActivityDestroyed $createdCount")
    }

    init {
        initialCount = createdCount;
    }
}
