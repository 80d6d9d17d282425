/*
 * Runs the two manage activities of my music against the test backend as user 5001. For the
 * collection, removing a selected track empties it from the list at once and, after polling, from
 * the server. The recently played screen lists its three tracks with the delete bar hidden. await
 * turns a repository Request into a blocking call by polling a flag set from its observer, so the
 * tests can read the server's state before and after each action.
 */
package com.aldenor.android.bach.mymusic

import com.aldenor.android.bach.TestBackend
import android.content.DialogInterface
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import com.aldenor.android.bach.R
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.repository.MyMusicRepository
import com.aldenor.android.bach.track.ManageTrackFragment
import com.aldenor.android.bach.track.PlaylistManageAdapter
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.arch.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The manage screens of my music, each hosting the track manage list: collected tracks are
 * removed from the user's collection, recently played is shown read-only.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.aldenor.android.bach.mymusic.download"])
class ManageMyMusicActivityTest {
    companion object {
        private const val UID = "5001"
    }

    @Before
    fun setUp() {
        // startApp takes the uid as a Long; this user's seed holds three collected and three
        // recently played tracks.
        TestBackend.startApp(UID.toLong())
    }


    /**
     * Adds an observer whose onError gets the answer, possibly null, and sets done; waitFor then
     * polls until it fires. Returns the answer, or null when the request answered without one.
     */
    private fun <T> await(request: Request<T>): T? {
        var done = false
        var result: T? = null
        request.addObserver(object : OrderedErrorHandler<T>() {
            override fun onError(t: T?, errorCode: ErrorCode) {
                result = t
                done = true
            }
        })
        waitFor("an answer") { done }
        return result
    }

    /**
     * The tracks held by the ManageTrackFragment in the activity's container; a cast failure
     * throws if another fragment is there.
     */
    private fun manageList(activity: android.support.v4.app.FragmentActivity): List<Track> =
        (activity.supportFragmentManager.findFragmentById(R.id.container) as ManageTrackFragment).getTracks()

    @Test
    fun collectedTrackIsRemovedFromTheCollection() {
        val collected = await(MyMusicRepository().fetchTracks(UID, true))!!
        // The seed collection holds three tracks, so the counts below start from 3.
        assertEquals(3, collected.size)
        val activity = Robolectric.buildActivity(ManageFavoriteActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.svPlaylist)
        waitFor("the collected tracks") { manageList(activity).size == 3 }
        // each change of the list replaces the rows
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, manageList(activity).size)
        val first = manageList(activity)[0].getName()

        // a tap on the first row selects it
        (list.adapter as PlaylistManageAdapter).a(list.adapter as PlaylistManageAdapter, null, 0)
        activity.findViewById<View>(R.id.llDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The local list drops the track as soon as the confirm is handled, before the server is
        // checked.
        assertEquals(2, manageList(activity).size)

        // Polls the server with a fresh fetch on each step until the collection holds two tracks.
        waitFor("the server to drop it") {
            val left = await(MyMusicRepository().fetchTracks(UID, true))
            left != null && left.size == 2
        }
        // The track removed from the server is the one that was first in the list.
        assertTrue(await(MyMusicRepository().fetchTracks(UID, true))!!.none { it.getName() == first })
    }

    @Test
    fun recentlyPlayedIsListedWithoutDelete() {
        // Waits for the recently played request to be answered before the activity is built; the
        // answer itself is not used.
        await(MyMusicRepository().getRecentlyPlayed(UID))
        val activity = Robolectric.buildActivity(ManageRecentlyActivity::class.java).setup().get()
        waitFor("the recently played") { manageList(activity).size == 3 }
        // The delete bar is GONE, not merely invisible, on this screen.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llDelete).visibility)
    }
}
