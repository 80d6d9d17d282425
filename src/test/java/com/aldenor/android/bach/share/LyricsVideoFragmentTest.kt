package com.aldenor.android.bach.share

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.aldenor.android.bach.R
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestScreen
import com.aldenor.android.bach.common.storage.StoragePaths
import com.aldenor.android.bach.playing.lyrics.Sentence
import com.aldenor.android.bach.share.lyricsvideo.DurationRangeFilter
import com.aldenor.android.bach.share.lyricsvideo.LyricsPosterBackgrounds
import com.aldenor.android.bach.share.lyricsvideo.LyricsVideoViewModel
import com.aldenor.android.bach.share.lyricsvideo.fragment.LyricsVideoFragment
import com.aldenor.android.bach.share.lyricsvideo.trim.FrameMetadata
import com.aldenor.android.bach.share.lyricsvideo.trim.TrimVideoView
import com.aldenor.android.bach.share.model.LyricsPosterVideoLocal
import com.aldenor.android.bach.share.model.LyricsPosterVideoNet
import com.aldenor.android.common.AppUtil
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.internal.entity.Item
import com.zhihu.matisse.ui.MatisseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * The lyrics video screen as the share path opens it (the player's loader hands over the track's
 * audio; the generator has copied out the background videos). Robolectric has no H.264 encoder
 * and no GL, so the export ends in its error path; the media the screen plays and reads is
 * registered with Robolectric's media shadows.
 */
@RunWith(RobolectricTestRunner::class)
class LyricsVideoFragmentTest {
    private val sentences = arrayListOf(Sentence("one", 1000, 5000), Sentence("two", 5000, 9000),
            Sentence("three", 9000, 16000), Sentence("four", 16000, 20000))
    private val screen = TestScreen.plain()
    private lateinit var page: LyricsVideoFragment

    @Before
    fun setUp() {
        TestBackend.startApp(5001)
        val app = RuntimeEnvironment.getApplication()
        val audio = File(app.cacheDir, "track_audio.mp4").apply { writeBytes(ByteArray(8)) }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.path), ShadowMediaPlayer.MediaInfo(60_000, 0))
        // Each background gets 12_400 ms, and at a frame per whole second that makes the 12 frames
        // the test waits for.
        LyricsPosterBackgrounds.backgroundIds.forEach { addVideo(StoragePaths.getLyricsVideoPath(app, it).also { p -> File(p).writeBytes(ByteArray(8)) }, 12_400) }
        page = screen.open(LyricsVideoFragment(), Bundle().apply {
            putString("track_id", "3001"); putString("vid", "v3001"); putString("track_name", "Song"); putString("EXTRA_ARTIST", "Singer")
            putStringArrayList("lyrics", ArrayList(sentences.map { it.text })); putParcelableArrayList("lyrics_sentences", sentences)
            putInt("selected_index", 1); putString("position", "list"); putString("vid_file", audio.path)
        })
    }

    @After
    fun tearDown() {
        screen.close()
    }

    /** A video Robolectric's player and metadata reader know: its length, size and a frame a second. */
    private fun addVideo(path: String, durationMs: Int) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(durationMs, 0))
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs.toString())
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280")
        val height = AppUtil.dpToPx(150f)
        for (s in 0 until durationMs / 1000) {
            ShadowMediaMetadataRetriever.addScaledFrame(DataSource.toDataSource(path), s * 1_000_000L, 720 * height / 1280, height,
                    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        }
    }

    private fun <T : View> view(id: Int) = page.view!!.findViewById<T>(id)
    /**
     * Forced layout binds holders; the !! throws when no holder exists for position i.
     */
    private fun row(list: RecyclerView, i: Int): View {
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test
    fun makeALyricsVideo() {
        val model = ViewModelProviders.of(page).get(LyricsVideoViewModel::class.java)
        // the controls are drawn over the preview, not under it
        assertNotNull((page.view as ViewGroup).let { it.getChildAt(it.childCount - 1) }.findViewById<View>(R.id.tvSave))
        // the backgrounds: the copied local videos first, then the backend's for the track
        TestBackend.waitFor("the videos") { model.lyricsLiveData.value != null }
        val videos = model.lyricsLiveData.value!!.map { it.videoInfo }
        // The first two backgrounds are local copies, and at least one backend video must follow
        // them.
        assertTrue(videos.take(2).all { it is LyricsPosterVideoLocal } && videos.drop(2).isNotEmpty() && videos.drop(2).all { it is LyricsPosterVideoNet })
        // the first video is picked by default; its frames fill the trim strip, up to its 12 s
        val trim = view<TrimVideoView>(R.id.share_viewTrimVideo)
        TestBackend.waitFor("the frames") { trim.findViewById<RecyclerView>(R.id.share_rvVideoFrames).adapter?.itemCount == 12 }
        assertEquals("local", model.shareEvent.background_type)
        // background_position "0" is the first video, the one picked by default.
        assertEquals("0", model.shareEvent.background_position)
        assertEquals("Light", model.shareEvent.effect_tag) // the one effect, preselected

        // the start line: the audio starts at the picked line
        assertTrue(page.audioPlayer.currentPosition in 5000..5999)
        row(view(R.id.rvLyrics), 2).performClick()
        // Row 2 is the sentence three, which starts at 9000 ms.
        TestBackend.waitFor("the audio at the third line") { page.audioPlayer.currentPosition in 9000..9999 }
        assertEquals("edit", model.shareEvent.status)

        // a video from the gallery
        row(view(R.id.rvVideos), 0).performClick()
        val picker = shadowOf(screen.activity).nextStartedActivityForResult
        assertEquals(MatisseActivity::class.java.name, picker.intent.component!!.className)
        val picked = File(RuntimeEnvironment.getApplication().cacheDir, "picked.mp4").apply { writeBytes(ByteArray(8)) }
        addVideo(picked.path, 8_000)
        shadowOf(screen.activity).receiveResult(picker.intent, -1,
                Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, arrayListOf(picked.path)))
        TestBackend.waitFor("the picked video's frames") { trim.findViewById<RecyclerView>(R.id.share_rvVideoFrames).adapter?.itemCount == 8 }
        // A gallery video has no place in the list, so background_position is empty.
        assertEquals("", model.shareEvent.background_position)

        // export: no encoder here, so the saving dialog closes on the error and the screen leaves
        // without offering the failed file for sharing
        Navigation.setViewNavController(page.view!!, NavController(screen.activity))
        view<View>(R.id.tvSave).performClick()
        val saving = ShadowDialog.getLatestDialog()
        TestBackend.waitFor("the saving dialog to close") { !saving.isShowing }
        ShadowLooper.idleMainLooper()
        assertNull(page.view!!.findViewById<View>(R.id.llShareToWhatsapp))
        val cursorEnd = trim.findViewById<View>(R.id.share_frameCursorEnd)
        // The reported duration maps the end cursor's offset onto 15 s across the cursor's travel,
        // which is the strip width minus the cursor width; an offset of half the travel would give
        // 7500.
        assertEquals((15_000 * cursorEnd.translationX / (trim.measuredWidth - cursorEnd.measuredWidth)).toLong().toString(), model.shareEvent.duration)
    }

    @Test
    fun theTrimKeepsFiveToFifteenSeconds() {
        val trim = view<TrimVideoView>(R.id.share_viewTrimVideo)
        var heard: Pair<Long, Long>? = null
        trim.onSelectChangeListener = object : TrimVideoView.OnSelectChangeListener {
            override fun onSelectChanged(startAtMs: Long, endAtMs: Long, fromUser: Boolean) {
                if (fromUser) heard = startAtMs to endAtMs
            }
        }
        // An exact 330x80 px measure and layout give the cursor arithmetic below fixed widths.
        trim.measure(View.MeasureSpec.makeMeasureSpec(330, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY))
        trim.layout(0, 0, 330, 80)
        // a 20 s video: the strip holds 15 s of it
        trim.setFrameMetadatas((0 until 20).map { FrameMetadata(it, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), it) })
        val start = trim.findViewById<View>(R.id.share_frameCursorStart)
        val end = trim.findViewById<View>(R.id.share_frameCursorEnd)
        val frame = (trim.findViewById<RecyclerView>(R.id.share_rvVideoFrames).measuredWidth / 15).toFloat()
        // At the start the end cursor sits 15 frame widths in, which selects the full 15 s.
        val full = end.translationX
        assertEquals(15 * frame, full)
        // Each drag is a down, a move by dx and an up at the same y, sent to the cursor itself.
        fun drag(cursor: View, dx: Float) {
            cursor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 10f, 0))
            cursor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100f + dx, 10f, 0))
            cursor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100f + dx, 10f, 0))
        }
        drag(end, frame) // not past 15 s
        assertEquals(full, end.translationX)
        drag(end, -11 * frame) // 4 s left: refused
        assertEquals(full, end.translationX)
        drag(end, -10 * frame) // 5 s
        assertEquals(5 * frame, end.translationX)
        assertEquals("5.0s", trim.findViewById<TextView>(R.id.share_tvTrimDuration).text.toString())
        drag(start, 1f) // would leave less than 5 s
        assertEquals(0f, start.translationX)
        // Only changes made by the user are recorded; the end equals 5000 ms only when 15 frame
        // widths fill 330 minus the cursor's width.
        assertEquals(0L, heard!!.first)
        assertEquals((15_000 * 5 * frame / (330 - end.measuredWidth)).toLong(), heard!!.second)
    }

    @Test
    fun theGalleryTakesFiveToThirtySecondVideos() {
        val filter = DurationRangeFilter(5000L, 30000L)
        val app = RuntimeEnvironment.getApplication()
        // Both 5000 and 30000 ms give null from a, so both bounds are inclusive; 4999 returns the
        // too-short message and 30001 a non-null result.
        assertNull(filter.a(app, Item("a.mp4", 5000L)))
        assertNull(filter.a(app, Item("b.mp4", 30000L)))
        assertEquals(app.getString(R.string.duration_is_too_short), filter.a(app, Item("c.mp4", 4999L))!!.message)
        assertNotNull(filter.a(app, Item("d.mp4", 30001L)))
    }
}
