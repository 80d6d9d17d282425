/*
 * Checks that ActivityTracker reports the app in the foreground between an activity's start and
 * stop callbacks. The test calls those callbacks directly on an activity that was built but never
 * moved through its lifecycle.
 */
package com.aldenor.android.bach.common.utils

import android.app.Activity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityTrackerTest {

    @Test
    fun theAppIsInFrontWhileAnActivityIsStarted() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        ActivityTracker.onActivityStarted(activity)
        assertTrue(ActivityTracker.isForeground)
        ActivityTracker.onActivityStopped(activity)
        assertFalse(ActivityTracker.isForeground)
    }
}
