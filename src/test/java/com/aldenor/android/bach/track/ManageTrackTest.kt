/*
 * Drives ManageTrackFragment inside TrackTestHost against the test backend. Each test shows
 * fetched tracks through showTracks, then taps rows and bottom-bar views. It then checks the
 * adapter's selection, the host's deleted list and cancel count, or the playlists the backend
 * stores. Steps that post work are followed by an idle of the main looper, and backend effects are
 * awaited with waitFor because they land asynchronously. Tests that need a server playlist create
 * one through PlaylistRepository and wait for the created entity before using the fragment.
 */
package com.aldenor.android.bach.track

import android.Manifest
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.CheckBox
import android.widget.ListView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.repository.PlaylistRepository
import com.aldenor.android.bach.device.DownloadQuotaManager
import com.aldenor.android.bach.device.MediaManager
import com.aldenor.android.bach.device.MediaService
import com.aldenor.android.bach.track.TrackTestSupport.clickRow
import com.aldenor.android.bach.TestBackend.fetchTrack
import com.aldenor.android.bach.track.TrackTestSupport.idle
import com.aldenor.android.bach.track.TrackTestSupport.loadOwnPlaylists
import com.aldenor.android.bach.track.TrackTestSupport.playlistTrackIds
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.acp.AcpActivity
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Managing a list of tracks: ManageTrackFragment in a host screen, as the Manage*Activity screens
 * embed it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.aldenor.android.bach.track"])
class ManageTrackTest {
    /**
     * Rebuilt in setUp for each test; it also records the fragment's delete and cancel callbacks,
     * which the tests read back.
     */
    private lateinit var host: TrackTestHost
    /**
     * The fragment that the host's layout places in R.id.container, looked up only after the
     * activity has been set up.
     */
    private lateinit var fragment: ManageTrackFragment

    @Before
    fun setUp() {
        // Starts the app signed in as user 5001 on Wi-Fi before any screen exists, so the host's
        // fragment runs under that account.
        TrackTestSupport.startApp()
        // setup() takes the activity through create, start and resume, so the fragment's view
        // exists when it is looked up below.
        host = Robolectric.buildActivity(TrackTestHost::class.java).setup().get()
        fragment = host.supportFragmentManager.findFragmentById(R.id.container) as ManageTrackFragment
    }

    /**
     * Fetches each id from the backend in the given order, hands that list to the fragment and
     * idles so the rows are bound; the same list is returned, so tests can compare by index.
     */
    private fun showTracks(vararg ids: String): List<Track> {
        val tracks = ids.map { fetchTrack(it) }
        fragment.setTracks(tracks)
        idle()
        return tracks
    }

    /**
     * fragment.view is non-null only once the host has been set up, and every helper here relies
     * on that.
     */
    private fun list() = fragment.view!!.findViewById<RecyclerView>(R.id.svPlaylist)
    private fun adapter() = list().adapter as PlaylistManageAdapter
    /**
     * Clicks a view of the fragment's layout by id, then lets posted work run, so a dialog opened
     * by the click is already the latest one.
     */
    private fun tap(id: Int) {
        fragment.view!!.findViewById<android.view.View>(id).performClick()
        idle()
    }

    /**
     * The selection comes back in list order, not tap order: tapping rows 2 then 0 gives tracks 0
     * and 2. The select-all box follows the selection and is checked only once all three rows are
     * picked; tapping it then clears the whole selection, and tapping it again fills it.
     */
    @Test
    fun someOrAllTracksAreSelected() {
        val tracks = showTracks("3001", "3002", "3003")
        clickRow(list(), 2)
        clickRow(list(), 0)
        assertEquals(listOf(tracks[0], tracks[2]), adapter().getSelectedTracks())
        val selectAll = fragment.view!!.findViewById<CheckBox>(R.id.ivSelectAll)
        assertFalse(selectAll.isChecked)

        // Picking the one row still unpicked checks select-all on its own.
        clickRow(list(), 1)
        assertTrue(selectAll.isChecked)
        selectAll.performClick()
        assertEquals(emptyList<Track>(), adapter().getSelectedTracks())
        selectAll.performClick()
        assertEquals(tracks, adapter().getSelectedTracks())
    }

    /**
     * Creates a playlist on the server, fills it with three tracks and drags the first row to the
     * end; both the fragment's list and the server's order must end as 3002, 3003, 3001.
     */
    @Test
    fun aDraggedTrackKeepsItsNewPlaceOnTheServer() {
        var created: PlaylistEntity? = null
        // The created playlist arrives in the observer's onError as baseError; it is kept, and the
        // wait below ends once it is non-null.
        PlaylistRepository().createPlaylist("Drag order test", true, "drag-order").addObserver(object : OrderedErrorHandler<PlaylistEntity>() {
            override fun onError(baseError: PlaylistEntity?, errorCode: ErrorCode) {
                created = baseError
            }
        })
        waitFor("the playlist") { created != null }
        val id = created!!.id
        val tracks = showTracks("3001", "3002", "3003")
        PlaylistRepository().addTracksToPlaylist(id, tracks)
        // The server must hold the starting order before the drag, so the final check sees a
        // change the drag made.
        waitFor("the tracks") { playlistTrackIds(id) == listOf("3001", "3002", "3003") }
        // The playlist id and drag mode are set before the drag, so the fragment has a server
        // playlist to reorder.
        fragment.setPlaylistId(id)
        fragment.setDragEnabled(true)
        idle()

        // The drag as ItemTouchHelper reports it: the first row moved past the other two, then let go.
        val callback = ItemDragAndSwipeCallback(adapter())
        // The same held view holder is passed to every step, as ItemTouchHelper does for one drag.
        val moved = list().findViewHolderForAdapterPosition(0)!!
        callback.onSelectedChanged(moved, android.support.v7.widget.helper.ItemTouchHelper.ACTION_STATE_DRAG)
        // Two single-step moves: 0 to 1 gives 3002, 3001, 3003, then 1 to 2 gives 3002, 3003,
        // 3001.
        callback.onMoved(list(), moved, 0, list().findViewHolderForAdapterPosition(1)!!, 1, 0, 0)
        callback.onMoved(list(), moved, 1, list().findViewHolderForAdapterPosition(2)!!, 2, 0, 0)
        idle()
        // clearView ends the drag; the server order is checked only after it.
        callback.clearView(list(), moved)

        assertEquals(listOf("3002", "3003", "3001"), fragment.getTracks().map { it.getTrackId() })
        waitFor("the new order on the server") { playlistTrackIds(id) == listOf("3002", "3003", "3001") }
    }

    /**
     * The add-to chooser must leave out the playlist being managed (4004) yet still offer the
     * user's other playlists. Adding to one of them puts both selected tracks on the server and
     * ends manage mode through a single onCancel.
     */
    @Test
    fun theSelectionIsAddedToAnotherPlaylistOfTheUser() {
        var target: PlaylistEntity? = null
        PlaylistRepository().createPlaylist("Road songs", false, "road-songs").addObserver(object : OrderedErrorHandler<PlaylistEntity>() {
            override fun onError(baseError: PlaylistEntity?, errorCode: ErrorCode) {
                target = baseError
            }
        })
        waitFor("Road songs") { target != null }
        // Loaded after Road songs exists, so the account's playlist list includes it.
        loadOwnPlaylists()
        showTracks("3013", "3014")
        // Marks 4004 as the playlist on screen, the one the chooser must leave out.
        fragment.setPlaylistId("4004")
        clickRow(list(), 0)
        clickRow(list(), 1)
        tap(R.id.llAddTo)

        val dialog = ShadowDialog.getLatestDialog() as TrackMenuDialog
        val rows = dialog.findViewById<android.view.View>(R.id.playlist_content).findViewById<RecyclerView>(R.id.choose_content)
        val offered = (rows.adapter as ChooseMenuAdapter).getItems()
        assertFalse(offered.any { it.id == "4004" })
        // The account's own list keeps the playlist being managed.
        assertTrue(AccountManager.getUserData().playlists.any { it.id == "4004" })

        // Positions 0 and 1 hold the create and favorites rows that TrackMenuTest taps, so a
        // playlist from getItems sits two positions further on.
        clickRow(rows, 2 + offered.indexOfFirst { it.id == target!!.id })
        waitFor("the selection in Road songs") { playlistTrackIds(target!!.id).containsAll(listOf("3013", "3014")) }
        // Finishing the add counts as exactly one cancel on the host.
        assertEquals(1, host.cancelled)
    }

    /**
     * Two selected tracks downloaded at the second quality row must both be recorded as
     * QUALITY.higher; after storage access is granted, each must reach file status 3.
     */
    @Test
    fun theSelectionIsDownloadedAtTheChosenQuality() {
        // Download permission is turned on and the day's quota is reset, so neither blocks the
        // downloads in this test.
        AppConfig.setDownloadPermission(true)
        DownloadQuotaManager.resetDailyQuota()
        val app = RuntimeEnvironment.getApplication()
        MediaManager.init(app)
        // The media service is bound by hand: MediaManager receives the binder of a service that
        // Robolectric created.
        MediaManager.onServiceConnected(null, Robolectric.buildService(MediaService::class.java).create().get().onBind(null))
        val tracks = showTracks("3015", "3016")
        clickRow(list(), 0)
        clickRow(list(), 1)
        tap(R.id.llDownload)

        val dialog = ShadowDialog.getLatestDialog() as TrackMenuDialog
        val qualities = dialog.findViewById<ListView>(R.id.lvItems)
        // Row 1 of the quality list is the one recorded as QUALITY.higher below.
        qualities.performItemClick(qualities.adapter.getView(1, null, qualities), 1, 1)
        idle()
        for (track in tracks) {
            assertEquals(QUALITY.higher, MediaManager.getMedia(track.getVid(), 1).quality)
        }
        // Choosing a quality also ends manage mode once.
        assertEquals(1, host.cancelled)

        // storage access given, the downloads finish while the screen hears of them
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The activity the app started last is set up only after the grant, so it finds the
        // permission already given.
        Robolectric.buildActivity(AcpActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        try {
            waitFor("the downloads", 15_000) { tracks.all { MediaManager.getMedia(it.getVid(), 1).fileStatus == 3 } }
        } finally {
            // Disconnects in every case, so MediaManager does not keep this test's service into
            // the next test.
            MediaManager.onServiceDisconnected(null)
        }
    }

    /**
     * The delete button opens a confirm dialog. Its negative button hands nothing to the host; its
     * positive button hands over only the selected row's track.
     */
    @Test
    fun theSelectionIsDeletedOnlyAfterTheConfirmDialog() {
        val tracks = showTracks("3017", "3018", "3019")
        // Turns the delete action on before it is tapped.
        fragment.setShowDelete(true)
        clickRow(list(), 1)

        tap(R.id.llDelete)
        val refused = ShadowDialog.getLatestDialog() as AlertDialog
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // Refusing leaves the host's list empty.
        assertEquals(emptyList<Track>(), host.deleted)

        tap(R.id.llDelete)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertNotNull(confirm.getButton(DialogInterface.BUTTON_POSITIVE))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Only the track of row 1 is passed, not the whole list.
        assertEquals(listOf(tracks[1]), host.deleted)
    }

    /**
     * Tapping cancel must reach the host exactly once.
     */
    @Test
    fun cancelTellsTheScreen() {
        showTracks("3020")
        tap(R.id.tvCancel)
        assertEquals(1, host.cancelled)
    }
}
