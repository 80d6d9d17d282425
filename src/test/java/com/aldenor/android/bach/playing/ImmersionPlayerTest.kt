package com.aldenor.android.bach.playing

import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.navigation.LavaHostFragment
import com.aldenor.android.bach.R
import com.aldenor.android.bach.StartRunner
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestBackend.fetchTrack
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.app.MainActivity
import com.aldenor.android.bach.app.config.GuideConfig
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.playing.widget.ImmersionPlayerLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The play tab as MainActivity opens it: the immersive player on a queue handed over by a list. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ImmersionPlayerTest {
    private lateinit var controller: org.robolectric.android.controller.ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var player: ImmersionPlayerFragment

    @get:org.junit.Rule
    val testName = org.junit.rules.TestName()

    @Before
    fun setUp() {
        StartRunner.seedBaseHost(TestBackend.server.baseUrl())
        TestBackend.startApp()
        val app = RuntimeEnvironment.getApplication()
        TestBackend.onWifi()
        if (testName.methodName.startsWith("aGuest")) TestBackend.startAsGuest()
        StartRunner.provideBoundServices(app)
        PlayerController.bindPlayerService(app)
        // the first-run guide shows on its own test only; elsewhere the user has seen it
        val firstRun = testName.methodName.startsWith("theFirstRun")
        GuideConfig.setChangeSongShown(firstRun)
        GuideConfig.setRelatedPageShown(firstRun)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        // what a list does to play: hand the queue over and open the play tab at a track
        PlayingQueueCache.setPlayingList(listOf("3001", "3002", "3003").map { fetchTrack(it) })
        activity.navController.navigate(R.id.navigation_play, Bundle().apply { putInt("TRACK_INDEX", 0) })
        waitFor("the player page") { playerPage() != null }
        player = playerPage()!!
    }

    @After
    fun tearDown() {
        // the player page goes with its screen (its playback timer and bus subscriptions too)
        controller.pause().stop().destroy()
        PlayerController.pause()
        PlayerController.setStartPending(false)
        PlayerController.resetCacheHint()
        TestBackend.session("5001")
    }


    private fun playerPage() = (activity.supportFragmentManager.primaryNavigationFragment as? LavaHostFragment)
        ?.childFragmentManager?.fragments?.firstOrNull { it is ImmersionPlayerFragment && it.view != null } as? ImmersionPlayerFragment

    private fun layout() = player.view!!.findViewById<android.view.ViewGroup>(R.id.rvPlayerList)
        .let { pager -> (0 until pager.childCount).map { pager.getChildAt(it) as ImmersionPlayerLayout }.first { it.position == 1 } }

    private fun text(id: Int) = layout().findViewById<TextView>(id).text.toString()

    private fun playingId() = PlayerController.getPlayingTrack()?.getTrackId()

    private fun clipboard() = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager)
        .primaryClip?.getItemAt(0)?.let { it.text ?: it.uri }?.toString()

    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvToastContent)?.text?.toString()

    private fun settle() = ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)

    @Test
    fun showsThePlayingTrackAndItsControlsWork() {
        waitFor("3001 shown") { playingId() == "3001" && text(R.id.tvSongName) == "Harbor Lights" }
        assertTrue(text(R.id.tvSongAuthor).isNotEmpty())
        waitFor("playing") { PlayerController.isPlaying() }

        // play and pause
        layout().findViewById<ImageView>(R.id.ivPlayBtn).performClick()
        settle()
        assertFalse(PlayerController.isPlaying())
        layout().findViewById<ImageView>(R.id.ivPlayBtn).performClick()
        waitFor("playing again") { PlayerController.isPlaying() }

        // loop mode and background video switch
        val loop = PlayerController.loopMode()
        layout().findViewById<ImageView>(R.id.ivLoopMode).performClick()
        assertNotEquals(loop, PlayerController.loopMode())
        val video = PlayerController.isPlayCacheEnabled
        layout().findViewById<ImageView>(R.id.ivVideoSwitch).performClick()
        assertEquals(!video, PlayerController.isPlayCacheEnabled)

        // lyrics: the line sung now
        waitFor("the lyric") { layout().lyric?.sentences?.isNotEmpty() == true }
        assertEquals("Lamps come on along the quay", layout().lyric!!.sentences[0].text)

        // collect and uncollect: the button's animation ends in the change on the server
        val live = layout().liveTrack!!
        for (round in 0..1) {
            val was = live.value!!.isCollected()
            val count = fetchTrack("3001").getCountCollected()
            layout().findViewById<android.view.View>(R.id.llCollect).performClick()
            repeat(3) { settle(); Thread.sleep(300) }
            waitFor("collected: ${!was}") { settle(); live.value!!.isCollected() != was }
            waitFor("the server's count") { fetchTrack("3001").getCountCollected() == count + (if (was) -1 else 1) }
        }

        // share: the sheet's copy-link item puts the track's link on the clipboard; the share count goes up
        val shares = PlayerController.getPlayingTrack()!!.getCountShared()
        layout().findViewById<View>(R.id.llShare).performClick()
        ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.llActionsContainer1).getChildAt(2).performClick()
        settle()
        assertEquals(PlayerController.getPlayingTrack()!!.getShareUrl(), clipboard())
        assertEquals(shares + 1, PlayerController.getPlayingTrack()!!.getCountShared())

        // next by swiping up
        val pager = player.view!!.findViewById<fr.castorflex.android.verticalviewpager.VerticalViewPager>(R.id.rvPlayerList)
        pager.beginFakeDrag()
        pager.fakeDragBy(-pager.height * 0.8f)
        pager.endFakeDrag()
        // the frame the pager's settling ends in (the host draws the page)
        settle()
        repeat(2) { pager.computeScroll() }
        waitFor("3002 playing") { settle(); playingId() == "3002" && text(R.id.tvSongName) == "Slow Tide Waltz" }
        assertEquals(1, pager.currentItem)
    }

    private fun shownTab() = (activity.supportFragmentManager.primaryNavigationFragment as LavaHostFragment)
        .also { assertTrue(it.isAdded && !it.isHidden) }.tag!!.toInt()

    /** The player bar opens the player, drawn over the tabs' pages. */
    private fun reopen() {
        activity.findViewById<View>(R.id.playerBar).performClick()
        waitFor("the player shown") { settle(); playerPage()?.isVisible == true }
        player = playerPage()!!
        waitFor("its opening") { settle(); !layout().animating }
        // drawn over the other pages shown in its container
        val host = player.parentFragment!!.view!!
        val pages = activity.findViewById<android.view.ViewGroup>(R.id.secondaryContainer)
        assertTrue((0 until pages.childCount).map { pages.getChildAt(it) }.filter { it !== host && it.isShown }
            .all { it.z < host.z || it.z == host.z && pages.indexOfChild(it) < pages.indexOfChild(host) })
    }

    @Test
    fun anotherTabTappedStaysShownAndThePlayerBarOpensThePlayerAgain() {
        val bar = activity.findViewById<BottomNavigationView>(R.id.bottomBar)
        waitFor("the player shown") { settle(); !layout().animating }
        for (tab in listOf(R.id.navigation_profile, R.id.navigation_vibe, R.id.navigation_search, R.id.navigation_discovery)) {
            bar.selectedItemId = tab
            settle()
            assertEquals(tab, shownTab())
            assertTrue(bar.menu.findItem(tab).isChecked)
            reopen()
        }
        // back, then the player's own close, each close it
        for (close in listOf({ activity.onBackPressed() }, { layout().findViewById<View>(R.id.ivClose).performClick() })) {
            close()
            waitFor("the player closed") { settle(); shownTab() == R.id.navigation_discovery && playerPage() == null }
            reopen()
        }
    }

    @Test
    fun aGuestsCollectFailsAndLeavesTheTrackUncollected() {
        waitFor("3001 shown") { playingId() == "3001" && text(R.id.tvSongName) == "Harbor Lights" }
        val live = layout().liveTrack!!
        val count = live.value!!.getCountCollected()
        assertFalse(live.value!!.isCollected())
        layout().findViewById<View>(R.id.llCollect).performClick()
        repeat(3) { settle(); Thread.sleep(300) }
        waitFor("the failure shown") { settle(); toast() == activity.getString(R.string.collect_failed) }
        assertFalse(live.value!!.isCollected())
        assertEquals(count, live.value!!.getCountCollected())
    }

    @Test
    fun removingAQueueRowAboveThePlayingTrackKeepsItPlaying() {
        waitFor("3001 playing") { playingId() == "3001" && PlayerController.isPlaying() }
        PlayerController.playNext()
        PlayerController.play()
        waitFor("3002 playing") { playingId() == "3002" && PlayerController.isPlaying() }

        // more sheet, then the play queue, then the first row's remove button
        layout().findViewById<android.view.View>(R.id.ivMoreIcon).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.llCurrentPlaylist).performClick()
        val queue = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvList)
        queue.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
        queue.layout(0, 0, 480, 800)
        assertEquals(3, queue.adapter!!.itemCount)
        queue.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivRemove).performClick()
        settle()
        assertEquals(listOf("3002", "3003"), PlayerController.playlist.map { it.getTrackId() })
        assertEquals("3002", playingId())
        assertTrue(PlayerController.isPlaying())
    }

    @Test
    fun aLyricReportReachesTheServer() {
        waitFor("the lyric") { layout().lyric?.sentences?.isNotEmpty() == true }
        // the report button shows with the video off
        if (PlayerController.isPlayCacheEnabled) layout().findViewById<View>(R.id.ivVideoSwitch).performClick()
        layout().findViewById<View>(R.id.ivReportLyricError).performClick()
        val rows = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.lvArtists)
        // row 0 is the header; row 1 is "out of time"
        rows.performItemClick(rows.getChildAt(1), 1, 1)
        val store = TestBackend.server.javaClass.getDeclaredField("store").apply { isAccessible = true }.get(TestBackend.server)
        val reports = store.javaClass.getDeclaredField("reports").apply { isAccessible = true }.get(store) as List<*>
        waitFor("the report") { reports.any { it.toString().contains("\"lyric_of\":\"3001\"") && it.toString().contains("time_err") } }

        // the last row copies the link where lyrics are added
        layout().findViewById<View>(R.id.ivReportLyricError).performClick()
        val again = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.lvArtists)
        again.performItemClick(null, 4, 4)
        assertTrue(clipboard()!!.contains("lyrics"))
    }

    @Test
    fun draggingTheRelatedDrawerLoadsWhatIsRelatedToThePlayingTrack() {
        waitFor("3001 playing") { settle(); playingId() == "3001" }
        val drawer = player.view!!.findViewById<GuideInterceptDrawerLayout>(R.id.drawerLayout)
        // a drag from the right edge, across the lyrics
        val x = drawer.width - 5f
        val y = layout().bottomAreaHeight / 2f
        val time = android.os.SystemClock.uptimeMillis()
        for ((action, dx) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 30f, MotionEvent.ACTION_MOVE to 120f, MotionEvent.ACTION_MOVE to 300f)) {
            drawer.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x - dx, y, 0))
        }
        val related = player.relatedFragment.view!!.findViewById<RecyclerView>(R.id.relatedView)
        // artists, songs and albums or playlists, each under its title
        waitFor("the related lists") { settle(); (related.adapter?.itemCount ?: 0) > 6 }
    }

    @Test
    fun draggingTheSeekBarMovesPlayback() {
        waitFor("3001 playing") { settle(); playingId() == "3001" && PlayerController.isPlaying() && PlayerController.duration() > 0 }
        layout().findViewById<ImageView>(R.id.ivPlayBtn).performClick()
        val bar = layout().findViewById<android.widget.SeekBar>(R.id.sbPlaying)
        val half = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) / 2f
        val time = android.os.SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 1f, MotionEvent.ACTION_MOVE to half, MotionEvent.ACTION_UP to half)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, bar.height / 2f, 0))
        }
        assertEquals(0.5f, PlayerController.position().toFloat() / PlayerController.duration(), 0.05f)
    }

    @Test
    fun downloadingFetchesThePlayingTrackInTheQualityPicked() {
        // what the Application sets up for downloads
        com.aldenor.android.bach.device.MediaManager.init(RuntimeEnvironment.getApplication())
        com.aldenor.android.bach.device.DownloadQuotaManager.resetDailyQuota()
        // the last track of the queue: a downloaded track plays from its file (the other tests stream 3001)
        waitFor("3001 playing") { settle(); playingId() == "3001" }
        repeat(2) { PlayerController.playNext() }
        waitFor("3003 shown") { settle(); playingId() == "3003" && text(R.id.tvSongName) == "Lantern Season" }
        layout().findViewById<View>(R.id.ivDownloadIcon).performClick()
        settle()
        val picker = player.childFragmentManager.findFragmentByTag("TrackQualityPicker")!!
        val rows = picker.view!!.findViewById<ListView>(R.id.lvChooseQuality)
        // row 0 is the header; then highest, higher, medium
        rows.performItemClick(null, 3, 3)
        settle()
        val media = com.aldenor.android.bach.device.MediaManager.getMedia(PlayerController.getPlayingTrack()!!.getVid(), 1)
        assertEquals(com.aldenor.android.bach.common.info.QUALITY.medium, media.quality)
        val asked = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .first { it.component!!.className == com.aldenor.android.common.acp.AcpActivity::class.java.name }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.buildActivity(com.aldenor.android.common.acp.AcpActivity::class.java, asked).setup()
        waitFor("the download", 15_000) { settle(); media.fileStatus == 3 }
    }

    @Test
    fun theFirstRunGuideShowsSwipingUpThenLeft() {
        val view = player.view!!
        val drawer = view.findViewById<GuideInterceptDrawerLayout>(R.id.drawerLayout)
        // small steps: each part of the guide lasts about a second; the drawer moves as it is drawn
        fun step() = ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS).also { drawer.computeScroll() }
        waitFor("the swipe-up guide") { step(); view.findViewById<View>(R.id.tvGuideViewUp).visibility == View.VISIBLE }
        // shown once: as its demo runs, the next start is marked to skip it
        waitFor("the swipe-up demo") { step(); !GuideConfig.isChangeSongShown() }
    }

    private fun serverCall(path: String, form: Map<String, String>? = null) = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder()
        .url(TestBackend.server.baseUrl() + path).apply { form?.let { post(okhttp3.FormBody.Builder().apply { it.forEach { (k, v) -> add(k, v) } }.build()) } }
        .build()).execute().use { it.body()!!.string() }

    @Test
    fun theCommentsPageListsPagesPostsRepliesLikesAndDeletes() {
        // short steps: the page is read within the track's 30 s, as a reader would before it ends
        fun settle() = ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS)
        // more top comments than a page (20)
        repeat(21) { serverCall("anote/v1/comment/post", mapOf("group_id" to "3001", "text" to "note $it")) }
        // paused, so that the page stays on this track (it follows the player)
        waitFor("3001 playing") { settle(); playingId() == "3001" && PlayerController.isPlaying() }
        layout().findViewById<ImageView>(R.id.ivPlayBtn).performClick()
        layout().findViewById<View>(R.id.llComment).performClick()
        waitFor("the comments page") { settle(); commentsPage() != null }
        val page = commentsPage()!!
        val list = page.view!!.findViewById<RecyclerView>(R.id.commentContent)
        val adapter = list.adapter as com.aldenor.android.bach.playing.adapter.CommentAdapter
        fun row(i: Int, id: Int): View {
            list.scrollToPosition(i)
            settle()
            return list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById(id)
        }
        fun send(text: String) {
            ShadowDialog.getLatestDialog().findViewById<android.widget.EditText>(R.id.etComment).setText(text)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSend).performClick()
        }
        // the first page, then the next one (not the first again) once the list's end shows
        waitFor("page 1") { settle(); adapter.comments.size == 20 }
        row(19, R.id.tvContent)
        waitFor("page 2") { settle(); adapter.comments.any { it.id == "7001" } }
        assertEquals(adapter.comments.size, adapter.comments.map { it.id }.toSet().size)
        // the count of top comments, on the page and on the player
        val top = adapter.comments.count { it.type == 12 }
        assertEquals("Comments ($top)", page.view!!.findViewById<TextView>(R.id.tvCommentCount).text.toString())
        assertEquals(top, PlayerController.getPlayingTrack()!!.getCountComment())

        // post a comment: it goes first, reaches the server, and both counts follow
        page.view!!.findViewById<View>(R.id.tvComment).performClick()
        send("Heard it by the sea")
        waitFor("posted") { settle(); adapter.comments.first().content == "Heard it by the sea" && adapter.comments.first().id != "pending_id" }
        val posted = adapter.comments.first().id
        assertTrue(serverCall("anote/v1/comment/list?group_id=3001&cursor=0&count=1").contains("Heard it by the sea"))
        waitFor("the player's count") { settle(); PlayerController.getPlayingTrack()!!.getCountComment() == top + 1 }

        // like it: logged as a like, liked on the server
        row(0, R.id.llLike).performClick()
        assertEquals("comment_like", com.ss.android.common.applog.AppLog.recordedEvents().last { it.name.startsWith("comment_") }.name)
        waitFor("liked") { serverCall("anote/v1/comment/list?group_id=3001&cursor=0&count=1").contains("\"user_digged\":true") }

        // reply to it: the reply sits under it, and the count of top comments stays
        row(0, R.id.replyCommentButton).performClick()
        send("And by the harbor")
        waitFor("replied") { settle(); adapter.comments[1].content == "And by the harbor" && adapter.comments[1].id != "pending_id" }
        assertEquals(posted, adapter.comments[1].belongTo)
        waitFor("the player's count") { settle(); PlayerController.getPlayingTrack()!!.getCountComment() == top + 1 }

        // delete it after the confirmation: it goes with its reply, here and on the server
        row(0, R.id.deleteCommentButton).performClick()
        (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("deleted") { settle(); adapter.comments.none { it.id == posted || it.belongTo == posted } }
        assertFalse(serverCall("anote/v1/comment/list?group_id=3001&cursor=0&count=30").contains("Heard it by the sea"))
        waitFor("the player's count back") { settle(); PlayerController.getPlayingTrack()!!.getCountComment() == top }
    }

    private fun commentsPage() = (activity.supportFragmentManager.primaryNavigationFragment as? LavaHostFragment)
        ?.childFragmentManager?.fragments?.firstOrNull { it is com.aldenor.android.bach.playing.comment.TrackCommentFragment && it.view != null }
}
