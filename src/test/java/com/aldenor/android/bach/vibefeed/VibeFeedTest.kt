/*
 * Runs the main activity on its vibe tab against the test backend and a bound player service, and
 * checks the feed's loading, paging, playback on Wi-Fi and mobile data, likes, sharing and saving.
 * setUp seeds the base host and starts the app before binding services. openVibes builds the
 * activity, switches tab and waits for at least three feed items. It then makes each shown item's
 * TextureView report a surface, since nothing draws here. The main looper is idled by hand, so the
 * helpers advance the clock by set amounts to let scrolls settle, taps register and refresh
 * animations end. tearDown destroys the screen only if a test opened it, then resets the player
 * and setting flag that tests share.
 */
package com.aldenor.android.bach.vibefeed

import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.SurfaceTexture
import android.media.MediaMetadataRetriever
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.SystemClock
import android.provider.MediaStore
import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.widget.TextView
import androidx.navigation.LavaHostFragment
import com.aldenor.android.bach.R
import com.aldenor.android.bach.StartRunner
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.app.MainActivity
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.datalog.logger.SceneDataLogFactory
import com.aldenor.android.bach.common.widget.ShareDialog
import com.aldenor.android.bach.device.MediaManager
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.setting.SettingModel
import com.aldenor.android.common.acp.AcpActivity
import com.aldenor.android.common.router.SceneState
import com.facebook.FacebookOperationCanceledException
import com.facebook.FacebookSdk
import com.facebook.internal.NativeProtocol
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.ss.android.common.applog.AppLog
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/** The vibe tab of the main screen: the feed, its videos on the engine stand-in, likes, full song, mobile data, share, save. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class VibeFeedTest {
    /**
     * These four are set by openVibes; being lateinit, any helper that uses them fails if called
     * before it.
     */
    private lateinit var screen: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var feed: VibeFeedFragment
    private lateinit var list: RecyclerView

    @Before
    fun setUp() {
        // The base host is seeded before the app starts, so startup requests go to the test
        // server; the player service is bound only after the app's bound services are provided.
        StartRunner.seedBaseHost(TestBackend.server.baseUrl())
        TestBackend.startApp()
        StartRunner.provideBoundServices(RuntimeEnvironment.getApplication())
        PlayerController.bindPlayerService(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        // the screen goes away, and its feed's players and downloader with it
        if (::screen.isInitialized) screen.pause().stop().destroy()
        // PlayerController and SettingModel.flag live across tests, so they are reset even when no
        // screen was built.
        PlayerController.pause()
        PlayerController.setStartPending(false)
        SettingModel.flag = false
    }

    /**
     * Makes a connected network of the given ConnectivityManager type, such as TYPE_WIFI or
     * TYPE_MOBILE, the active one; tests call it before openVibes.
     */
    private fun network(type: Int) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
    }

    /** The main screen on the vibe tab, its feed loaded and each shown item's surface made (as the display does). */
    private fun openVibes() {
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = screen.get()
        // Selecting the bottom bar item switches tabs as a tap would; idling runs the resulting
        // fragment work.
        activity.findViewById<BottomNavigationView>(R.id.bottomBar).selectedItemId = R.id.navigation_vibe
        ShadowLooper.idleMainLooper()
        val host = activity.supportFragmentManager.primaryNavigationFragment as LavaHostFragment
        // The newest child of the primary host is the tab's current page.
        feed = host.childFragmentManager.fragments.last() as VibeFeedFragment
        list = feed.view!!.findViewById(R.id.rvList)
        // The tests expect a page of three from the backend: it stays 3 after a refresh and
        // becomes 6 after loading more.
        waitFor("the feed") { (list.adapter?.itemCount ?: 0) >= 3 }
        ShadowLooper.idleMainLooper()
        showSurfaces()
    }

    private fun showSurfaces() {
        for (i in 0 until list.childCount) {
            val surface = list.getChildAt(i).findViewById<TextureView>(R.id.svVideo)
            // Calls the listener directly with a new SurfaceTexture sized 720 by 1280, since no
            // display creates surfaces here; only the children laid out at this moment get one.
            surface.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 720, 1280)
        }
    }

    /** The user moves the list a little; when it settles, the item over half visible plays. */
    private fun scrollAndSettle() {
        // A one-pixel scroll is enough to make the list settle again; 500 ms of clock lets the
        // smooth scroll end.
        list.smoothScrollBy(0, 1)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
    }

    private fun first(id: Int): View = item(0, id)

    /**
     * Throws on the !! when the position has no view holder, that is when it is not laid out.
     */
    private fun item(position: Int, id: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)

    /**
     * Playing means all three hold: the pause icon is gone, the video surface shows and the
     * loading spinner is gone.
     */
    private fun playing(position: Int = 0) = item(position, R.id.ivPause).visibility == View.GONE &&
            item(position, R.id.svVideo).visibility == View.VISIBLE && item(position, R.id.pbLoading).visibility == View.GONE

    /**
     * Reads the text of the app's custom toast layout, not a plain toast message.
     */
    private fun toast() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvToastContent).text.toString()

    /**
     * A down and an up 30 ms apart at (10, 10); the at parameter lets two taps be placed close in
     * time, as the double-tap test does with 120 ms between them.
     */
    private fun tap(target: View, at: Long) {
        target.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        target.dispatchTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, 10f, 10f, 0))
    }

    /** Waits with the device clock running (refresh springs back, the engine ticks). */
    private fun until(what: String, condition: () -> Boolean) =
        waitFor(what) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); condition() }

    /**
     * Asks the backend through a new view model rather than the shown feed, so the answer reflects
     * the stored like. Clearing feeds first lets the wait tell the fresh result from an old one,
     * and first throws if the vibe is missing.
     */
    private fun likedOnBackend(vibeId: String): Boolean {
        val model = VibeFeedViewModel().apply { initialize(SceneDataLogFactory.create(SceneState(PageRegistry.vibesPage))) }
        model.feeds.value = null
        model.loadFeeds(true, vibeId)
        waitFor("the feed from the backend") { model.feeds.value?.isNotEmpty() == true }
        return model.feeds.value!!.first { it.vibeId == vibeId }.myVibeStat
    }

    @Test
    fun theFeedComesFromTheBackendAndPullRefreshesAndScrollingLoadsMore() {
        openVibes()
        val refresh = feed.view!!.findViewById<SmartRefreshLayout>(R.id.ptrFeedContainer)
        // Waits for the opening load's refresh state to clear before starting a pull refresh.
        until("the first load to finish") { refresh.state == RefreshState.None }
        assertEquals(3, list.adapter!!.itemCount)
        assertTrue(refresh.autoRefresh())
        until("the refresh") { refresh.state == RefreshState.None }
        assertEquals(3, list.adapter!!.itemCount)
        // at the end of the list, pulling up loads more
        list.scrollToPosition(2)
        ShadowLooper.idleMainLooper()
        assertEquals(RefreshState.None, refresh.state)
        // The gesture goes straight to the refresh layout: down at y 400, a move to y 0, then up.
        // That is a 400-pixel pull upward at the list's end, with all three events sharing one
        // event time.
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 0f, MotionEvent.ACTION_UP to 0f)) {
            refresh.onTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
        // 6 is the first page of three plus one more page of three.
        until("more vibes") { list.adapter!!.itemCount == 6 }
    }

    @Test
    fun theShownVibePlaysOnWifiATapPausesItAndSwipingPlaysTheNext() {
        network(ConnectivityManager.TYPE_WIFI)
        openVibes()
        scrollAndSettle()
        until("the video to play") { playing() }
        val t = SystemClock.uptimeMillis()
        tap(first(R.id.svVideo), t)
        // 400 ms of clock pass after the single tap, longer than the 120 ms gap used for a double
        // tap, before the pause is awaited.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        until("the pause") { first(R.id.ivPause).visibility == View.VISIBLE }
        // Clicking the pause icon resumes the same video.
        first(R.id.ivPause).performClick()
        until("the video to play again") { playing() }
        // a swipe up: the next vibe is over half visible when the list settles, and plays
        list.smoothScrollBy(0, list.getChildAt(0).height)
        // A full second of clock lets the item-high scroll end and settle, so position 1 becomes
        // the item over half visible.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        until("the next video to play") { playing(1) }
    }

    @Test
    fun aDoubleTapLikesOnTheBackendTheIconUnlikesAndFullSongOpensThePlayer() {
        network(ConnectivityManager.TYPE_WIFI)
        openVibes()
        // The id is read before the taps, so the backend check looks up this exact vibe.
        val vibeId = (list.adapter as VibeFeedAdapter).getItem(0)!!.vibeId
        val t = SystemClock.uptimeMillis()
        // Two taps 120 ms apart form a double tap that likes the vibe; the wait then polls the
        // backend until the like is stored.
        tap(first(R.id.svVideo), t)
        tap(first(R.id.svVideo), t + 120)
        until("the like on the backend") { likedOnBackend(vibeId) }
        // Clicking the like icon on a liked vibe takes the like back, which the next wait checks
        // on the backend.
        first(R.id.ivIcon).performClick()
        until("the unlike on the backend") { !likedOnBackend(vibeId) }

        first(R.id.ivFullSong).performClick()
        ShadowLooper.idleMainLooper()
        val host = activity.supportFragmentManager.primaryNavigationFragment as LavaHostFragment
        // The full-song button switches the main screen to the play tab, whose host fragment is
        // tagged with that tab's id as text.
        assertEquals(R.id.navigation_play.toString(), host.tag)
    }

    @Test
    fun onMobileDataTheWarningsCancelDoesNotPlayAndItsContinuePlays() {
        network(ConnectivityManager.TYPE_MOBILE)
        openVibes()
        scrollAndSettle()
        // On mobile data the settle raises a warning instead of playing; Cancel is pressed, and a
        // second of clock passes before checking that nothing plays.
        val warning = ShadowDialog.getLatestDialog() as AlertDialog
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(!playing())
        // A second settle raises the warning again, and this time Continue lets the video play.
        scrollAndSettle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until("the video to play") { playing() }
    }

    @Test
    fun theShareSheetsCopyLinkPutsTheVibesLinkOnTheClipboard() {
        openVibes()
        val vibe = (list.adapter as VibeFeedAdapter).getItem(0)!!
        first(R.id.ivShareIcon).performClick()
        val sheet = ShadowDialog.getLatestDialog() as ShareDialog
        // The fourth sheet item copies the link: the clip's first item must hold the vibe's
        // shareUrl as a uri, the sheet must close and the success toast show.
        sheet.findViewById<View>(R.id.ivItemFour).performClick()
        ShadowLooper.idleMainLooper()
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(vibe.shareUrl, clip.getItemAt(0).uri.toString())
        assertTrue(!sheet.isShowing)
        assertEquals(activity.getString(R.string.share_success), toast())
    }

    @Test
    fun aWhatsAppOrFacebookShareAnsweredShowsItsMessageAndLogsItsEvent() {
        // as the Application does; a device grants the manifest's INTERNET at install
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET)
        openVibes()
        val vibeId = (list.adapter as VibeFeedAdapter).getItem(0)!!.vibeId
        // The first sheet item starts a share for a result; answering it with RESULT_OK and no
        // data is taken as a WhatsApp share that went through.
        fromTheSheet(R.id.ivItemOne)
        val chooser = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null)
        ShadowLooper.idleMainLooper()
        assertEquals(activity.getString(R.string.share_success), toast())
        // The newest recorded event is the one this share logged; its name, status, platform and
        // group id, the vibe's id, are checked together.
        val event = AppLog.recordedEvents().last()
        assertEquals(listOf("group_share", "success", "whatsapp", vibeId),
            listOf(event.name, event.params["status"], event.params["share_platform"], event.params["group_id"]))
        // Facebook's dialog closed
        fromTheSheet(R.id.ivItemThree)
        val facebook = shadowOf(activity).nextStartedActivityForResult
        // Builds the result the Facebook SDK's protocol returns for a cancelled dialog, wrapping a
        // FacebookOperationCanceledException, and delivers it with RESULT_CANCELED.
        val closed = NativeProtocol.createProtocolResultIntent(facebook.intent, null, FacebookOperationCanceledException())
        shadowOf(activity).receiveResult(facebook.intent, Activity.RESULT_CANCELED, closed)
        ShadowLooper.idleMainLooper()
        assertEquals(activity.getString(R.string.share_cancel), toast())
        assertEquals(listOf("canceled", "facebook"), AppLog.recordedEvents().last().params.let { listOf(it["status"], it["share_platform"]) })
    }

    /**
     * Opens the first vibe's share sheet and clicks the given item in the newest dialog.
     */
    private fun fromTheSheet(item: Int) {
        first(R.id.ivShareIcon).performClick()
        (ShadowDialog.getLatestDialog() as ShareDialog).findViewById<View>(item).performClick()
    }

    /**
     * The first vibe's video saved from the sheet, on Wi-Fi, the storage permission
     * granted when Android asks for it; [then] gets the video's file and the progress dialog.
     */
    private fun saveFromTheSheet(then: (File, Dialog) -> Unit) {
        // Wi-Fi, the storage permission and MediaManager are all set up before the screen opens.
        network(ConnectivityManager.TYPE_WIFI)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        MediaManager.init(RuntimeEnvironment.getApplication())
        // The finally disconnects MediaManager even when a wait or an assertion inside fails.
        try {
            openVibes()
            val vid = (list.adapter as VibeFeedAdapter).getItem(0)!!.videoInfo.vid
            // The download is expected under the vid's name in download directory 2; duration
            // metadata of 15000 is registered for that path before the save starts.
            val file = File(MediaManager.getDownloadDir(2), vid)
            // what a device's retriever reads from the downloaded video
            ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "15000")
            fromTheSheet(R.id.ivItemFive)
            val progress = ShadowDialog.getLatestDialog()
            // Android starts the storage permission's activity; the permission is granted
            Robolectric.buildActivity(AcpActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
            // Polls with the clock running until the media's fileStatus is 3.
            until("the download") { MediaManager.getMedia(vid, 2).fileStatus == 3 }
            // then runs inside the try, so MediaManager is disconnected only after its checks
            // finish.
            then(file, progress)
        } finally {
            MediaManager.onServiceDisconnected(null)
        }
    }

    @Test
    fun theSheetsSaveDownloadsTheVideoAndHandsItToTheWatermarkStep() = saveFromTheSheet { file, progress ->
        assertEquals(activity.getString(R.string.vibes_saved), progress.findViewById<TextView>(R.id.tvHint).text.toString())
        // The progress dialog first shows the saved text, then closes once its finish animation
        // ends.
        until("the finish animation to close the progress") { !progress.isShowing }
        // No codec runs here: the watermark step fails, and the download goes to the gallery as it is.
        until("the download in the gallery") {
            // The gallery entry shows up as a ContentResolver insert whose DATA column is the
            // downloaded file's path.
            shadowOf(activity.contentResolver).insertStatements.any { it.contentValues.getAsString(MediaStore.Video.Media.DATA) == file.absolutePath }
        }
        // The directory holds just the downloaded file, and that file is not empty.
        assertEquals(listOf(file), MediaManager.getDownloadDir(2)!!.listFiles()!!.toList())
        assertTrue(file.length() > 0)
        // saved once: a second save only says so
        fromTheSheet(R.id.ivItemFive)
        ShadowLooper.idleMainLooper()
        // The second save answers only with the already-downloaded toast.
        assertEquals(activity.getString(R.string.download_status_downloaded), toast())
    }
}
