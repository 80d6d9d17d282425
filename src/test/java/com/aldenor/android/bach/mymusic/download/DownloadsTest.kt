/*
 * Exercises the downloads and local-music pages inside a FragmentActivity that hosts the my
 * navigation graph. Before each test, setUp seeds the test server's host, starts the app, resets
 * the daily quota, and hands a Robolectric-built MediaService's binder to MediaManager. It also
 * registers a router that records requested destination ids in asked, and tearDown undoes the
 * activity, service link and router. Tests seed download records through MediaManager2 or real
 * downloads through the service, or audio rows through AudioProvider. They then open the page via
 * action_to_device, tap rows, and poll with waitFor.
 */
package com.aldenor.android.bach.mymusic.download

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore.Audio.Media
import android.support.design.widget.TabLayout
import android.support.v7.app.AlertDialog
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import androidx.navigation.LavaHostFragment
import com.aldenor.android.bach.R
import com.aldenor.android.bach.StartRunner
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestBackend.fetchTrack
import com.aldenor.android.bach.app.BachApplication
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.device.DownloadQuotaManager
import com.aldenor.android.bach.device.MediaManager
import com.aldenor.android.bach.device.MediaManager2
import com.aldenor.android.bach.device.MediaService
import com.aldenor.android.bach.mymusic.adapter.DownloadInfoAdapter
import com.aldenor.android.bach.mymusic.download.localmusic.LocalMusicAdapter
import com.aldenor.android.bach.mymusic.download.localmusic.LocalMusicFragment
import com.aldenor.android.bach.mymusic.download.localmusic.ManageLocalActivity
import com.aldenor.android.bach.track.ManageTrackFragment
import com.aldenor.android.bach.track.MenuAdapter
import com.aldenor.android.bach.track.TrackMenuDialog
import com.aldenor.android.bach.track.TrackTestSupport
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.common.acp.AcpActivity
import com.aldenor.android.common.router.Navigator2
import com.aldenor.android.common.router.SceneHost
import com.aldenor.android.common.router.SceneState
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The downloads and local music screens, opened as My music's Downloads entry opens them (action_to_device in the my tab). */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// a sandbox of its own: the downloads and the player queue of other tests stay out of it
@Config(qualifiers = "w400dp-h1200dp", instrumentedPackages = ["sandbox.downloads"])
class DownloadsTest {
    private lateinit var screen: ActivityController<FragmentActivity>
    private lateinit var activity: FragmentActivity
    private lateinit var host: LavaHostFragment
    private lateinit var service: MediaService
    /**
     * Destination ids the app asked the global router for, in order; tests assert on this list
     * instead of following navigation.
     */
    private val asked = ArrayList<Int>()
    /**
     * route only records the id and never navigates, so the page under test stays on screen after
     * a row tap.
     */
    private val router = object : Navigator2.GlobalRouter {
        override fun route(host: SceneHost, id: Int, bundle: Bundle?, state: SceneState?) {
            asked.add(id)
        }
    }

    @Before
    fun setUp() {
        // Seeds the test server's base URL and prepares the host ahead of startApp.
        StartRunner.seedBaseHost(TestBackend.server.baseUrl())
        StartRunner.prepareHost()
        TestBackend.startApp()
        // Reset before each test, so each test's downloads start from a fresh daily count.
        DownloadQuotaManager.resetDailyQuota()
        // The service is created directly and its binder handed to MediaManager as if bound;
        // download() starts media on this same instance.
        service = Robolectric.buildService(MediaService::class.java).create().get()
        MediaManager.onServiceConnected(null, service.onBind(null))
        Navigator2.register(router)
        screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        activity = screen.get()
        // The host gets the my graph, becomes the primary navigation fragment, and is committed
        // synchronously, so openDownloads can navigate at once.
        host = LavaHostFragment().apply { setGraph(R.navigation.my) }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()
    }

    @After
    fun tearDown() {
        // My music (the tab's first page) leaves the message bus with its page
        screen.pause().stop().destroy()
        // Disconnecting the service and unregistering the router after the activity is destroyed
        // leaves the next test to register its own.
        MediaManager.onServiceDisconnected(null)
        Navigator2.unregister(router)
    }


    /** A track downloaded by the app's downloader, as the track menu's download starts it. */
    private fun download(id: String): Track {
        // Fetches the track from the test backend; its vid then looks up the media record passed
        // to the service.
        val track = fetchTrack(id)
        val media = MediaManager.getMedia(track.getVid(), 1).apply {
            title = id
            infoType = 1
            quality = QUALITY.higher
            // ORing with 4 keeps any bits fileType already had.
            fileType = fileType or 4
        }
        // The service starts mergeMedia's result, while the wait polls the object built here, for
        // up to 15 s, until its fileStatus is 3.
        service.startMedia(MediaManager2.mergeMedia(media))
        waitFor("the download of $id", 15_000) { media.fileStatus == 3 }
        return track
    }

    /**
     * Blocks on the player media DAO's cached-track query; the delete tests poll this until an id
     * is gone.
     */
    private fun downloadedIds() = CommonDataManager.getPlayerMediaDao().getCachedTracks().blockingGet().map { it.getTrackId() }

    /** What My music's Downloads entry does. */
    private fun openDownloads(): DownloadMusicFragment {
        // This is the same action My music's entry fires. Idling the looper lets the navigation
        // finish before the last child is cast, and that cast throws if another page ends up last.
        host.navController.navigate(R.id.action_to_device)
        ShadowLooper.idleMainLooper()
        return host.childFragmentManager.fragments.last() as DownloadMusicFragment
    }

    /**
     * The list sits in the page's MyMusicDownloadFragment child; first throws if no such child
     * exists.
     */
    private fun downloadsList(page: DownloadMusicFragment) =
        page.childFragmentManager.fragments.first { it is MyMusicDownloadFragment }.view!!.findViewById<RecyclerView>(R.id.llMyMusicDownloadList)

    private fun listed(list: RecyclerView) = (list.adapter as DownloadInfoAdapter).data.map { it.getTrackId() }

    private fun row(list: RecyclerView, trackId: String): View {
        // Adapter positions are one past data indices because position 0 is the header row, so
        // data index 2 is position 3. A missing id gives indexOfFirst -1 and thus the header at
        // position 0.
        val position = 1 + (list.adapter as DownloadInfoAdapter).data.indexOfFirst { it.getTrackId() == trackId }
        // Scrolling and then idling lays the row out, so that findViewHolderForAdapterPosition
        // returns a holder.
        list.scrollToPosition(position)
        ShadowLooper.idleMainLooper()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun downloadedAndDownloadingTracksAreListedAndADownloadedOnePlays() {
        val done = download("3010")
        val pending = fetchTrack("3011")
        // 3011 is saved into the media records, not started, with fileStatus 2 and progress 40;
        // the row's bar is asserted to show that 40.
        MediaManager2.saveMedia(MediaManager.getMedia(pending.getVid(), 1).apply {
            title = "3011"
            infoType = 1
            fileType = fileType or 4
            fileStatus = 2
            downloadProgress = 40
        })
        val list = downloadsList(openDownloads())
        // Listing is asynchronous, so the test waits for both ids before it looks up any row.
        waitFor("both downloads listed") { listed(list).containsAll(listOf("3010", "3011")) }

        val progress = row(list, "3011").findViewById<CircularProgressBar>(R.id.ivDownloadProgress)
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(40f, progress.progress)
        assertEquals(View.VISIBLE, row(list, "3010").findViewById<View>(R.id.ivDownloadOperationIcon).visibility)

        // the downloading one does not play; the downloaded one plays in a queue of the downloaded ones
        row(list, "3011").performClick()
        // Tapping the unfinished row asks for no destination, so asked stays empty.
        assertEquals(emptyList<Int>(), asked)
        row(list, "3010").performClick()
        assertEquals(listOf(R.id.navigation_play), asked)
        // The queue was set by the tap on 3010; it holds the finished track and leaves out 3011.
        val queue = PlayingQueueCache.playingList!!.map { it.getTrackId() }
        assertTrue(queue.contains(done.getTrackId()) && !queue.contains("3011"))
    }

    @Test
    fun aPendingDownloadIsCancelledByItsIconAndAFailedOneRetriedByATap() {
        val track = fetchTrack("3015")
        val media = MediaManager.getMedia(track.getVid(), 1).apply {
            title = "3015"
            infoType = 1
            quality = QUALITY.higher
            fileType = fileType or 4
            // Saved with fileStatus 1 and never started, so its row shows the ivPending icon
            // tapped below.
            fileStatus = 1
        }
        MediaManager2.saveMedia(media)
        val list = downloadsList(openDownloads())
        waitFor("the pending download listed") { listed(list).contains("3015") }
        row(list, "3015").findViewById<View>(R.id.ivPending).performClick()
        // Tapping ivPending moves the record to fileStatus 4, after which the row shows the
        // operation icon.
        waitFor("the download stopped") { media.fileStatus == 4 }
        waitFor("the retry icon") { row(list, "3015").findViewById<View>(R.id.ivDownloadOperationIcon).visibility == View.VISIBLE }

        val app = RuntimeEnvironment.getApplication()
        // The retry needs download permission, a reinitialised MediaManager, Wi-Fi and granted
        // storage permission before the tap. The tap then starts AcpActivity, which the test
        // builds from that started intent.
        AppConfig.setDownloadPermission(true)
        // what the Application does at its start: the download options, then the service
        MediaManager.onServiceDisconnected(null)
        MediaManager.init(app)
        MediaManager.onServiceConnected(null, service.onBind(null))
        TestBackend.onWifi()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        row(list, "3015").performClick()
        Robolectric.buildActivity(AcpActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // Polls a fresh getMedia lookup, not the saved object, for up to 15 s.
        waitFor("the download done again", 15_000) { MediaManager.getMedia(track.getVid(), 1).fileStatus == 3 }
    }

    /** Opens a row's track menu by its more icon and taps delete there. */
    private fun deleteFromMenu(more: View) {
        more.performClick()
        // The latest dialog must be a TrackMenuDialog, or the cast fails.
        val menu = ShadowDialog.getLatestDialog() as TrackMenuDialog
        val items = menu.findViewById<RecyclerView>(R.id.menu_content)
        // Only MenuItem entries carry labels. The index of delete among them is shifted by one for
        // the menu's first row, so delete at label 2 is row 3, and a missing delete gives row 0.
        val labels = (items.adapter as MenuAdapter).getItems().filterIsInstance<MenuAdapter.MenuItem>().map { it.label }
        TrackTestSupport.clickRow(items, 1 + labels.indexOf(R.string.delete))
    }

    @Test
    fun aDownloadIsDeletedFromItsMenu() {
        download("3012")
        val list = downloadsList(openDownloads())
        waitFor("the download listed") { listed(list).contains("3012") }
        deleteFromMenu(row(list, "3012").findViewById(R.id.ivDownloadOperationIcon))

        // The row leaves the adapter's data right after the menu tap, while the file's removal is
        // polled separately.
        assertFalse(listed(list).contains("3012"))
        waitFor("the download deleted", 15_000) { !downloadedIds().contains("3012") }
    }

    @Test
    fun manageDeletesTheSelectedDownloadsAfterConfirming() {
        download("3013")
        download("3014")
        val list = downloadsList(openDownloads())
        waitFor("the downloads listed") { listed(list).containsAll(listOf("3013", "3014")) }
        // Position 0 is the header; its ivManager starts ManageDownloadActivity, read back from
        // the application's started-activity queue.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivManager).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ManageDownloadActivity::class.java.name, intent.component!!.className)

        // The activity is built from that same intent, so it receives the same extras.
        val manage = Robolectric.buildActivity(ManageDownloadActivity::class.java, intent).setup().get()
        val fragment = manage.supportFragmentManager.findFragmentById(R.id.container) as ManageTrackFragment
        waitFor("the downloads to manage") { fragment.getTracks().map { it.getTrackId() }.containsAll(listOf("3013", "3014")) }
        // The first listed track is chosen; tapping row 0 of svPlaylist selects it before llDelete
        // and the positive button.
        val chosen = fragment.getTracks()[0].getTrackId()
        TrackTestSupport.clickRow(manage.findViewById(R.id.svPlaylist), 0)
        manage.findViewById<View>(R.id.llDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the chosen download deleted", 15_000) { !downloadedIds().contains(chosen) }
        // After the delete, the fragment's own track list no longer holds the chosen one either.
        assertFalse(fragment.getTracks().any { it.getTrackId() == chosen })
    }

    /** The device's audio as MediaStore lists it. */
    class AudioProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Projection, selection, args and sort are ignored: every query returns all rows in this
         * fixed column order, which song() fills position by position.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(Media._ID, Media.TITLE, Media.ARTIST, Media.ALBUM, Media.ALBUM_ID, Media.DURATION, Media.SIZE, Media.DATA, Media.IS_MUSIC)).apply {
                rows.forEach { addRow(it) }
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            /**
             * Shared by every provider instance and every test; openLocalMusic clears and refills
             * it before registering.
             */
            val rows = ArrayList<Array<Any>>()
        }
    }

    /**
     * Writes a 10-byte temp mp3, so DATA (index 7) is a real file, matching SIZE 10; index 1 is
     * the title. An isMusic of 0 gives a row that the three-song test expects not to be listed.
     */
    private fun song(id: Long, title: String, isMusic: Int = 1): Array<Any> {
        val file = File.createTempFile("song", ".mp3").apply { writeBytes(ByteArray(10)) }
        return arrayOf(id, title, "Cellar Band", "Demos", 0L, 180_000L, 10L, file.path, isMusic)
    }

    private fun openLocalMusic(vararg songs: Array<Any>): View {
        AudioProvider.rows.clear()
        AudioProvider.rows.addAll(songs)
        // Registers the provider under the media authority, so the page's audio queries return
        // these rows.
        Robolectric.setupContentProvider(AudioProvider::class.java, "media")
        val page = openDownloads()
        // Tab 1 is local music; the returned view is the LocalMusicFragment's.
        page.view!!.findViewById<TabLayout>(R.id.tlTab).getTabAt(1)!!.select()
        ShadowLooper.idleMainLooper()
        return page.childFragmentManager.fragments.first { it is LocalMusicFragment }.view!!
    }

    @Test
    fun aLocalMusicChangeWhileTheDownloadsTabIsShownLeavesThePageOpen() {
        val page = openDownloads()
        // The event is posted while tab 0 is shown, and the page must stay added.
        EventBusHelper.post(LocalMusicChangedEvent())
        assertTrue(page.isAdded)
    }

    @Test
    fun localMusicShowsOnePlayAllHeaderWhenItsViewIsMadeAgain() {
        openLocalMusic(song(79, "Cellar Loop"))
        val tabs = (host.childFragmentManager.fragments.last() as DownloadMusicFragment).childFragmentManager
        val local = tabs.fragments.first { it is LocalMusicFragment }
        // Detaching and reattaching rebuilds the fragment's view; the final check is that row 0
        // then holds a single child, so exactly one play-all header.
        tabs.beginTransaction().detach(local).attach(local).commitNow()
        ShadowLooper.idleMainLooper()
        val list = local.view!!.findViewById<RecyclerView>(R.id.rvLocalMusicList)
        waitFor("the device's music") { (list.adapter as LocalMusicAdapter).data.size == 1 }
        assertEquals(1, (list.findViewHolderForAdapterPosition(0)!!.itemView as ViewGroup).childCount)
    }

    @Test
    fun localMusicListsTheDevicesAudioAndPlaysOne() {
        val list = openLocalMusic(song(71, "Attic Tape"), song(72, "Basement Demo"), song(73, "Ringtone", 0))
            .findViewById<RecyclerView>(R.id.rvLocalMusicList)
        val adapter = list.adapter as LocalMusicAdapter
        // Three rows go in, but the one with isMusic 0 is left out, so two are listed.
        waitFor("the device's music") { adapter.data.size == 2 }
        assertEquals(setOf("Attic Tape", "Basement Demo"), adapter.data.map { it.getName() }.toSet())

        // Row 1 is the first track after the header; the queue must equal the adapter's whole
        // list, in order.
        TrackTestSupport.clickRow(list, 1)
        assertEquals(listOf(R.id.navigation_play), asked)
        assertEquals(adapter.data.map { it.getTrackId() }, PlayingQueueCache.playingList!!.map { it.getTrackId() })
    }

    @Test
    // its own sandbox: the app's Application starts there (the scan asks for storage through it)
    @Config(application = BachApplication::class, instrumentedPackages = ["sandbox.localmusic"])
    fun withNoLocalMusicAScanAsksForStorageAndListsWhatItFinds() {
        val page = openLocalMusic()
        val adapter = page.findViewById<RecyclerView>(R.id.rvLocalMusicList).adapter as LocalMusicAdapter
        // With no audio rows, the scan-result view shows.
        waitFor("the empty result") { page.findViewById<View>(R.id.llScanResult).visibility == View.VISIBLE }

        // The row is added before the scan so that the scan finds it, and mkdirs gives the scan an
        // external storage directory.
        AudioProvider.rows.add(song(74, "Garage Loop"))
        Environment.getExternalStorageDirectory().mkdirs()
        page.findViewById<View>(R.id.tvStartScan).performClick()
        val app = RuntimeEnvironment.getApplication()
        // The scan first starts AcpActivity; granting the permission and building that activity
        // from its intent lets the scan go on.
        val asked = shadowOf(app).nextStartedActivity
        assertEquals(AcpActivity::class.java.name, asked.component!!.className)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.buildActivity(AcpActivity::class.java, asked).setup()

        waitFor("the scan's result") { adapter.data.map { it.getName() } == listOf("Garage Loop") }
        assertEquals(View.GONE, page.findViewById<View>(R.id.llScanResult).visibility)
        // Both the scan-result panel and the scanning view are hidden once music is listed.
        assertEquals(View.GONE, page.findViewById<View>(R.id.rlScanning).visibility)
    }

    @Test
    fun aLocalTrackIsDeletedFromItsMenuWithItsFile() {
        val porch = song(75, "Porch Take")
        val list = openLocalMusic(porch, song(76, "Shed Session")).findViewById<RecyclerView>(R.id.rvLocalMusicList)
        val adapter = list.adapter as LocalMusicAdapter
        waitFor("the device's music") { adapter.data.size == 2 }
        // Data index plus one, for the header row.
        val position = 1 + adapter.data.indexOfFirst { it.getName() == "Porch Take" }
        list.scrollToPosition(position)
        ShadowLooper.idleMainLooper()
        deleteFromMenu(list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.ivDownloadOperationIcon))

        assertEquals(listOf("Shed Session"), adapter.data.map { it.getName() })
        // porch[7] is the temp file path that song() wrote.
        assertFalse(File(porch[7] as String).exists())
    }

    @Test
    fun manageLocalDeletesTheSelectedTracksAfterConfirming() {
        val songs = listOf(song(77, "Alley Echo"), song(78, "Yard Hum"))
        val list = openLocalMusic(*songs.toTypedArray()).findViewById<RecyclerView>(R.id.rvLocalMusicList)
        waitFor("the device's music") { (list.adapter as LocalMusicAdapter).data.size == 2 }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivManager).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ManageLocalActivity::class.java.name, intent.component!!.className)

        val manage = Robolectric.buildActivity(ManageLocalActivity::class.java, intent).setup().get()
        val fragment = manage.supportFragmentManager.findFragmentById(R.id.container) as ManageTrackFragment
        waitFor("the tracks to manage") { fragment.getTracks().size == 2 }
        val chosen = fragment.getTracks()[0]
        TrackTestSupport.clickRow(manage.findViewById(R.id.svPlaylist), 0)
        manage.findViewById<View>(R.id.llDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, fragment.getTracks().size)
        // Each song's file must exist exactly when it is not the chosen one; for example, choosing
        // Alley Echo gives [false, true] on both sides.
        assertEquals(songs.map { it[1] != chosen.getName() }, songs.map { File(it[7] as String).exists() })
    }
}
