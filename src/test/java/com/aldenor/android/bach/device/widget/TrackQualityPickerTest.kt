/*
 * Checks that the quality picker dialog, filled from a list of tracks, posts a QualityEvent on the
 * message bus only when a row with a size is tapped, and closes itself after such a tap. The test
 * object registers itself on the bus in setUp and leaves it in tearDown, so every event posted
 * during a test ends up in chosen.
 */
package com.aldenor.android.bach.device.widget

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.widget.ListView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.event.QualityEvent
import com.aldenor.android.bach.common.info.BitRateInfo
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.common.AppUtil
import com.ss.android.messagebus.Subscriber
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrackQualityPickerTest {
    /**
     * Filled by onQuality in the order events arrive; it stays empty until a row with a size is
     * picked.
     */
    private val chosen = ArrayList<QUALITY>()

    @Subscriber
    fun onQuality(event: QualityEvent) {
        chosen.add(event.quality)
    }

    @Before
    fun setUp() {
        // AppUtil is initialised with the application before the bus registration and before any
        // dialog is built.
        AppUtil.init(RuntimeEnvironment.getApplication())
        EventBusHelper.register(this)
    }

    @After
    fun tearDown() = EventBusHelper.unregister(this)

    /**
     * Builds a Track whose setHr and setMr entries carry the given sizes in bytes; a size of 0
     * gives a row with no size.
     */
    private fun track(hr: Int, mr: Int) = Track().apply {
        setHr(BitRateInfo().apply { size = hr })
        setMr(BitRateInfo().apply { size = mr })
    }

    @Test
    fun aPickedRowPostsItsQualityAndAnEmptyRowPostsNothing() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val picker = TrackQualityPicker.create()
        // Two tracks: the high row sums 3 MB, the medium row has no size.
        picker.showWithTracks(listOf(track(1048576, 0), track(2097152, 0)), activity.supportFragmentManager)
        // Draining the main looper lets the dialog fragment attach and inflate, so dialog and its
        // list are non-null below.
        shadowOf(Looper.getMainLooper()).idle()
        val list = picker.dialog!!.findViewById<ListView>(R.id.lvChooseQuality)
        assertEquals(1, list.headerViewsCount)

        // The header takes position 0: position 2 is the medium-size row.
        list.performItemClick(null, 2, 2)
        // The empty row posts nothing and leaves the picker attached.
        assertTrue(chosen.isEmpty())
        assertTrue(picker.isAdded)

        list.performItemClick(null, 1, 1)
        shadowOf(Looper.getMainLooper()).idle()
        // Position 1 is the first row below the header, the one for the highest quality.
        assertEquals(listOf(QUALITY.highest), chosen)
        // After a valid pick the dialog fragment is no longer added.
        assertTrue(!picker.isAdded)
    }
}
