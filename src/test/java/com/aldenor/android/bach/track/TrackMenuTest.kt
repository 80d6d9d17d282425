/*
 * Opens TrackMenuDialog through its Builder with a fetched track, the user's playlists from the
 * backend and a TrackMenuPresenter as listener, then taps its rows and checks what follows. The
 * menu page lists a header followed by one row per action. The add-to page lists a create row, a
 * favorites row and then the playlists, so row positions are computed from the adapters' items
 * plus those fixed rows. Effects are checked where they land: the player queue, the backend's
 * playlists and collection, MediaManager's records, toasts, and whether the dialog has closed.
 */
package com.aldenor.android.bach.track

import android.content.ComponentName
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.repository.TrackRepository
import com.aldenor.android.bach.common.services.PlayerService
import com.aldenor.android.bach.device.DownloadQuotaManager
import com.aldenor.android.bach.device.MediaManager
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.track.TrackTestSupport.backendGet
import com.aldenor.android.bach.track.TrackTestSupport.clickRow
import com.aldenor.android.bach.TestBackend.fetchTrack
import com.aldenor.android.bach.track.TrackTestSupport.idle
import com.aldenor.android.bach.track.TrackTestSupport.loadOwnPlaylists
import com.aldenor.android.bach.track.TrackTestSupport.ownPlaylist
import com.aldenor.android.bach.track.TrackTestSupport.playlistTrackIds
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.common.router.SceneState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
 * The track menu as the screens open it: a track, the user's playlists, a TrackMenuPresenter,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the app's network objects keep the first base host a sandbox gives them.
@Config(instrumentedPackages = ["com.aldenor.android.bach.track"])
class TrackMenuTest {
    /**
     * A fresh host for each test; it supplies the context, scene state and router for each
     * presenter.
     */
    private lateinit var host: TrackTestHost

    @Before
    fun setUp() {
        TrackTestSupport.startApp()
        host = Robolectric.buildActivity(TrackTestHost::class.java).setup().get()
    }

    /**
     * The Builder's settings run first and the test's setup block runs last, so a block can turn
     * entries on or off over them. loadOwnPlaylists also copies the playlists into the account's
     * data, and 5001 is passed along with them. The dialog returned is the latest one shown after
     * idling.
     */
    private fun open(track: Track, listener: TrackMenuDialog.TrackMenuListener = TrackMenuPresenter(host, host.sceneState, host.router),
                     setup: TrackMenuDialog.Builder.() -> Unit = {}): TrackMenuDialog {
        TrackMenuDialog.Builder(host).apply {
            setTrack(track)
            setPlaylists(loadOwnPlaylists(), "5001")
            setListener(listener)
            setSceneState(host.sceneState)
            setup()
        }.show()
        idle()
        return ShadowDialog.getLatestDialog() as TrackMenuDialog
    }

    /**
     * The app's toasts carry their text in a tvToastContent view of their own, so the text is read
     * from there for every toast shown so far.
     */
    private fun toasts() = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        .map { it.view!!.findViewById<TextView>(R.id.tvToastContent).text.toString() }

    private fun menuList(dialog: TrackMenuDialog) = dialog.findViewById<RecyclerView>(R.id.menu_content)

    /**
     * The string resource ids of the action rows, with the header item left out.
     */
    private fun labels(dialog: TrackMenuDialog) = (menuList(dialog).adapter as MenuAdapter).getItems()
        .filterIsInstance<MenuAdapter.MenuItem>().map { it.label }

    /**
     * Position 0 is the header, so an action sits one row after its index in labels; a label
     * missing from the menu gives index -1 and taps the header.
     */
    private fun tapMenu(dialog: TrackMenuDialog, label: Int) =
        clickRow(menuList(dialog), 1 + labels(dialog).indexOf(label))

    /**
     * The add-to page's list, found inside the playlist_content page.
     */
    private fun chooseList(dialog: TrackMenuDialog) =
        dialog.findViewById<android.view.View>(R.id.playlist_content).findViewById<RecyclerView>(R.id.choose_content)

    /**
     * The default menu offers add next, add to playlist and download. setShowDelete together with
     * setShowDownload(false) puts delete in download's place, and setShowAddTo(false) drops the
     * playlist entry.
     */
    @Test
    fun theMenuOffersWhatFitsTheTrackAndTheScreen() {
        val track = fetchTrack("3009")
        val plain = open(track)
        // Item 0 is the header, carrying the track's name and its first artist.
        val header = (menuList(plain).adapter as MenuAdapter).getItems()[0] as MenuAdapter.HeadItem
        assertEquals(track.getName(), header.songName)
        assertEquals(track.getArtists()[0].name, header.author)
        assertEquals(listOf(R.string.common_track_menu_add_to_next, R.string.common_track_menu_add_to_play_list,
            R.string.common_track_menu_download), labels(plain))
        // the menu is the one page shown: no other page (nor the immersive player's copies) lies over it
        val content = menuList(plain).parent as android.view.ViewGroup
        // Among its parent's children, only the menu list may be visible.
        assertEquals(listOf(menuList(plain)), (0 until content.childCount).map { content.getChildAt(it) }.filter { it.visibility == android.view.View.VISIBLE })
        plain.dismiss()

        val ownList = open(track) { setShowDelete(true); setShowDownload(false) }
        assertEquals(listOf(R.string.common_track_menu_add_to_next, R.string.common_track_menu_add_to_play_list,
            R.string.delete), labels(ownList))
        ownList.dismiss()

        val noTargets = open(track) { setShowAddTo(false) }
        assertEquals(listOf(R.string.common_track_menu_add_to_next, R.string.common_track_menu_download), labels(noTargets))
    }

    /**
     * A TrackMenuView built straight on a bare list, with no Builder settings, offers only add
     * next and download.
     */
    @Test
    fun aMenuLeftAtItsDefaultsOffersDownload() {
        // The id matches the one the dialog's menu list uses.
        val list = RecyclerView(host).apply { id = R.id.menu_content }
        TrackMenuView(list, fetchTrack("3009"))
        assertEquals(listOf(R.string.common_track_menu_add_to_next, R.string.common_track_menu_download),
            (list.adapter as MenuAdapter).getItems().filterIsInstance<MenuAdapter.MenuItem>().map { it.label })
    }

    /**
     * With a real PlayerService bound and a two-track queue playing, "add to next" closes the menu
     * and makes the tapped track the next one.
     */
    @Test
    fun playNextPutsTheTrackAfterThePlayingOne() {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(PlayerService::class.java).create()
        // Robolectric hands this binder to any bindService call for PlayerService, so
        // PlayerController talks to the service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlayerService::class.java),
            service.get().onBind(Intent()))
        PlayerController.bindPlayerService(app)
        idle()
        try {
            PlayerController.playTrackList(app, listOf(fetchTrack("3001"), fetchTrack("3002")), SceneState())
            // The queue is filled before the menu is used, so there is a playing track for the new
            // one to follow.
            waitFor("3001 queued") { PlayerController.playlist.size == 2 }
            val dialog = open(fetchTrack("3005"))
            tapMenu(dialog, R.string.common_track_menu_add_to_next)
            assertFalse(dialog.isShowing)
            assertEquals("3005", PlayerController.getNextTrack()?.getTrackId())
        } finally {
            // Destroyed in every case, so no bound service outlives the test.
            service.destroy()
        }
    }

    @Test
    fun aTrackIsAddedToAnExistingPlaylist() {
        // The backend must not already hold the pair, so the wait below shows that the tap added
        // it.
        assertFalse(playlistTrackIds("4004").contains("3007"))
        val dialog = open(fetchTrack("3007"))
        tapMenu(dialog, R.string.common_track_menu_add_to_play_list)
        val rows = chooseList(dialog)
        // Rows 0 and 1 are the create and favorites rows, so playlist i sits at position 2 + i.
        val position = 2 + (rows.adapter as ChooseMenuAdapter).getItems().indexOfFirst { it.id == "4004" }
        clickRow(rows, position)
        waitFor("3007 in playlist 4004") { playlistTrackIds("4004").contains("3007") }
    }

    /**
     * Runs the create flow twice, once private and once public. Each loop opens a new menu and
     * names a new playlist. It then waits for that playlist on the backend, with is_public the
     * opposite of the private box, the track inside it, and the menu closed.
     */
    @Test
    fun aPlaylistIsCreatedPrivateOrPublicAsChosenWithTheTrackInIt() {
        for ((name, private) in listOf("Rainy day songs" to true, "Sunny day songs" to false)) {
            val dialog = open(fetchTrack("3008"))
            tapMenu(dialog, R.string.common_track_menu_add_to_play_list)
            // Row 0 opens the create form.
            clickRow(chooseList(dialog), 0)
            val form = dialog.findViewById<android.view.View>(R.id.playlist_create)
            form.findViewById<EditText>(R.id.etName).setText(name)
            form.findViewById<CheckBox>(R.id.cbPrivate).isChecked = private
            form.findViewById<android.view.View>(R.id.tvDone).performClick()
            // The titles differ between loops, so ownPlaylist's first title match is the playlist
            // just made.
            waitFor("playlist $name") { ownPlaylist(name) != null }
            val created = ownPlaylist(name)!!
            assertEquals(!private, created.getBoolean("is_public"))
            waitFor("3008 in $name") { playlistTrackIds(created.getString("id")).contains("3008") }
            waitFor("the menu closed") { !dialog.isShowing }
        }
    }

    @Test
    fun aTrackIsCollectedFromTheFavoritesRow() {
        // The ids of the user's collected tracks, read again from the backend on each call.
        fun collected() = backendGet("/anote/v1/me/collection/track").getJSONArray("tracks").let { list ->
            (0 until list.length()).map { list.getJSONObject(it).getString("id") }
        }
        assertFalse(collected().contains("3011"))
        // Fetched before collecting, so getCountCollected here is the count that the +1 below is
        // measured against.
        val track = fetchTrack("3011")
        val dialog = open(track)
        tapMenu(dialog, R.string.common_track_menu_add_to_play_list)
        // Row 1 of the add-to list is the favorites row.
        clickRow(chooseList(dialog), 1)
        waitFor("3011 collected") { collected().contains("3011") }
        waitFor("its message") { toasts().contains(host.getString(R.string.added_to_collection)) }
        // The repository's live data for 3011 must show the count one higher.
        waitFor("its count") { TrackRepository().getTrackLiveData("3011").value!!.getCountCollected() == track.getCountCollected() + 1 }
    }

    @Test
    fun aTrackIsDownloadedAtTheChosenQuality() {
        // Permission is turned on and the quota reset, so the download is not refused.
        AppConfig.setDownloadPermission(true)
        DownloadQuotaManager.resetDailyQuota()
        val track = fetchTrack("3012")
        val dialog = open(track)
        tapMenu(dialog, R.string.common_track_menu_download)
        // The quality list is a ListView in the same dialog; row 0 is passed as both position and
        // id.
        val qualities = dialog.findViewById<ListView>(R.id.lvItems)
        // The rows: excellent (highest), good (higher), regular (medium).
        qualities.performItemClick(qualities.adapter.getView(0, null, qualities), 0, 0)
        idle()
        assertFalse(dialog.isShowing)
        val media = MediaManager.getMedia(track.getVid(), 1)
        assertEquals(QUALITY.highest, media.quality)
        // Straight after the choice, the media record holds quality highest and file status 1.
        assertEquals(1, media.fileStatus)
    }

    /**
     * The presenter's closeMenu is overridden to record the tracks it receives after the normal
     * close. Tapping delete must close the menu and pass just track 3006.
     */
    @Test
    fun deleteHandsTheTrackToTheScreenThatListsIt() {
        val removed = ArrayList<Track>()
        val ownPlaylistMenu = object : TrackMenuPresenter(host, host.sceneState, host.router) {
            override fun closeMenu(dialog: TrackMenuDialog, tracks: List<Track>) {
                super.closeMenu(dialog, tracks)
                removed.addAll(tracks)
            }
        }
        // Delete is offered only when turned on in the builder.
        val dialog = open(fetchTrack("3006"), ownPlaylistMenu) { setShowDelete(true) }
        tapMenu(dialog, R.string.delete)
        assertFalse(dialog.isShowing)
        assertEquals(listOf("3006"), removed.map { it.getTrackId() })
    }
}
