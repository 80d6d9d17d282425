/*
 * Builds a short shareable video from a background clip, a run of lyric lines and a rendered
 * track/artist watermark, with the song played from a separate MediaPlayer. Background clips come
 * from the view model's LiveData list or a gallery picker. Each load resets the muted preview,
 * restarts the song at the chosen sentence, and pulls one thumbnail per second on an IO thread for
 * the trim view, which also sets trimEnd to the clip length. Lyric choice, trim range and the
 * watermark bitmap all feed a lyrics filter timed by getCurrentPosition, while a 50 ms handler
 * loop rewinds the song once the trimmed length has played. Saving exports through VideoCompiler,
 * and the progress dialog's dismissal replaces the editing controls with share buttons whose
 * callbacks log the view model's share event.
 */
package com.aldenor.android.bach.share.lyricsvideo.fragment

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import androidx.navigation.fragment.NavHostFragment
import android.text.TextUtils
import android.view.TextureView
import android.view.View
import android.view.ViewStub
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment2
import com.aldenor.android.bach.common.datalog.datalogevents.GroupShareEvent
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.bach.common.event.MediaErrorEvent
import com.aldenor.android.bach.common.share.Platform
import com.aldenor.android.bach.common.share.ShareListener
import com.aldenor.android.bach.common.share.ShareManager
import com.aldenor.android.bach.common.share.content.FileContent
import com.aldenor.android.bach.common.storage.StoragePaths
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.aldenor.android.bach.device.MediaManager
import com.aldenor.android.bach.playing.lyrics.Sentence
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.share.lyricsvideo.LyricsVideoViewModel
import com.aldenor.android.bach.share.lyricsvideo.ProgressDialog
import com.aldenor.android.bach.share.lyricsvideo.DurationRangeFilter
import com.aldenor.android.bach.share.lyricsvideo.adapter.EffectAdapter
import com.aldenor.android.bach.share.lyricsvideo.adapter.LyricsAdapter
import com.aldenor.android.bach.share.lyricsvideo.adapter.VideoAdapter
import com.aldenor.android.bach.share.lyricsvideo.trim.FrameMetadata
import com.aldenor.android.bach.share.lyricsvideo.trim.TrimVideoView
import com.aldenor.android.bach.share.model.LyricsPosterEffect
import com.aldenor.android.bach.share.model.LyricsPosterVideoLocal
import com.aldenor.android.bach.share.model.LyricsPosterVideoNet
import com.aldenor.android.bach.share.model.LyricsPosterVideoWrapper
import com.aldenor.android.bach.videoeditor.compile.VideoCompiler
import com.aldenor.android.bach.videoeditor.lyrics.LyricsFilterFactory
import com.aldenor.android.bach.videoeditor.lyrics.PositionSource
import com.aldenor.android.bach.videoeditor.gpufilter.helper.MagicFilterType
import com.aldenor.android.bach.videoeditor.widget.VideoPreviewView
import com.aldenor.android.common.AppUtil
import com.bytedance.common.utility.f
import com.ss.android.messagebus.Subscriber
import com.ss.android.messagebus.ThreadMode
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * The fragment is its own callback target for clicks, layout, panels, adapters, the trim view,
 * sharing and preview errors, and it also serves as the PositionSource that times every lyrics
 * filter it creates.
 */
class LyricsVideoFragment : BaseFragment2(PageRegistry.lyricsSharePage, false), DialogInterface.OnDismissListener, View.OnClickListener, View.OnLayoutChangeListener, ShareListener, EffectAdapter.OnEffectClickListener, LyricsAdapter.OnLyricsSelectedListener, VideoAdapter.OnVideoSelectedListener, TrimVideoView.OnSelectChangeListener, PositionSource, VideoPreviewView.OnErrorListener {
    /**
     * Lazy, so the cast of context to Activity happens at the first share or forwarded activity
     * result, after the fragment is attached.
     */
    private val shareManager: ShareManager by lazy { ShareManager.create(context as Activity) }
    /**
     * Set by every share callback after it logs. onDestroy logs only while this is false, so
     * leaving without sharing still records one event.
     */
    private var shareCompleted = false
    private lateinit var tvSave: TextView
    private lateinit var ivBack: ImageView
    private lateinit var tvVideosAction: CheckedTextView
    private lateinit var videosPanel: SlidingUpPanelLayout
    private lateinit var tvTrimAction: CheckedTextView
    private lateinit var trimPanel: SlidingUpPanelLayout
    private lateinit var viewTrimVideo: TrimVideoView
    private lateinit var lavInTrimPanel: LottieAnimationView
    private lateinit var tvTrimTitle: TextView
    private lateinit var trimTitleUnderline: View
    private lateinit var hidePanelMaskInTrim: View
    /**
     * Latest thumbnail list emitted by extractVideoFrames, handed to the trim view.
     */
    private var trimFrames: List<FrameMetadata>? = null
    private lateinit var tvEffectsAction: CheckedTextView
    private lateinit var effectsPanel: SlidingUpPanelLayout
    private lateinit var rvEffects: RecyclerView
    private lateinit var lavInEffectsPanel: LottieAnimationView
    private lateinit var tvEffectsTitle: TextView
    private lateinit var effectsTitleUnderline: View
    private lateinit var hidePanelMaskInEffects: View
    private var effectAdapter: EffectAdapter? = null
    private lateinit var viewGradientBg: View
    private lateinit var llBottomContainer: LinearLayout
    private lateinit var viewBottomDivider: View
    private lateinit var hidePanelMask: View
    private lateinit var vsShareVideo: ViewStub
    /**
     * Stays null until showShareButtons inflates the share stub. saveVideo uses null to mean
     * exporting is still pending and non-null to mean the screen should close.
     */
    private var llShareToFacebook: LinearLayout? = null
    private var llShareToInstagram: LinearLayout? = null
    private var llShareToWhatsapp: LinearLayout? = null
    private lateinit var trackId: String
    private lateinit var vid: String
    private lateinit var lyricsList: ArrayList<String>
    private lateinit var lyricsSentences: ArrayList<Sentence>
    private lateinit var trackName: String
    private lateinit var artist: String
    /**
     * Path of the background clip now in use. Frame extraction compares against it to drop work
     * for a clip that has since been replaced.
     */
    private var videoPath: String? = null
    private var audioPath: String? = null
    /**
     * Set just before export and cleared again on export failure. onDismiss treats null as failure
     * and leaves the screen.
     */
    private var outputPath: String? = null
    private var selectedSentences: List<Sentence>? = null
    /**
     * Initial lyric index from the arguments. It is used both for the adapter's starting selection
     * and for the first onLyricsSelected call.
     */
    private var selectedIndex = 0
    /**
     * -1 means no sentence is chosen yet, so the first onLyricsSelected call always proceeds and
     * scheduleLyricsTick does nothing until then.
     */
    private var selectedSentenceIndex = -1
    /**
     * Trim bounds in milliseconds, taken from the trim view and from the clip duration. trimEnd of
     * 0 means the duration is not known yet.
     */
    private var trimStart = 0L
    private var trimEnd = 0L
    private var selectedEffect: LyricsPosterEffect? = null
    /**
     * Shorter side of the clip divided by the screen width. For example, a 720x1280 clip on a 1080
     * px wide screen gives 0.667. It is used only for the export filter; the preview filters use
     * 1f.
     */
    private var videoScale = 1.0f
    /**
     * Watermark rendered by BitmapCaptureTask. It stays null until the first layout has finished.
     */
    private var backgroundBitmap: Bitmap? = null
    private var progressDialog: ProgressDialog? = null
    private val disposables = CompositeDisposable()
    /**
     * Ignores the first onVisibleStarted, so initial playback comes from the lyric and video
     * selection flow. Later calls resume what onVisibleStopped paused.
     */
    private var skipFirstResume = true
    /**
     * Only the first preview error shows a toast and navigates up; later errors are ignored.
     */
    private var errorShown = false
    /**
     * Set once the export dialog closes. It stops the lyric tick loop and keeps the bottom bar
     * hidden in later panel changes.
     */
    private var panelDismissed = false
    private lateinit var viewModel: LyricsVideoViewModel
    private lateinit var previewView: VideoPreviewView
    /**
     * Created in prepareAudio and released in saveVideo. Callers either check isInitialized or
     * wrap calls in try/catch.
     */
    internal lateinit var audioPlayer: MediaPlayer
    private var backgroundPlayer: MediaPlayer? = null
    private lateinit var textureView: TextureView
    private lateinit var rvVideos: RecyclerView
    private lateinit var lavInVideoPanel: LottieAnimationView
    private var videoAdapter: VideoAdapter? = null
    private lateinit var tvVideosTitle: TextView
    private lateinit var videosTitleUnderline: View
    private lateinit var hidePanelMaskInVideo: View
    private lateinit var tvLyricsAction: CheckedTextView
    private lateinit var lyricsPanel: SlidingUpPanelLayout
    private lateinit var rvLyrics: RecyclerView
    private lateinit var lavInLyricsPanel: LottieAnimationView
    private lateinit var tvLyricsTitle: TextView
    private lateinit var hidePanelMaskInLyrics: View
    private var lyricsAdapter: LyricsAdapter? = null
    private lateinit var clWatermark: ConstraintLayout
    private lateinit var tvWatermarkTrackName: TextView
    private lateinit var tvWatermarkArtistName: TextView
    /**
     * Drives the 50 ms lyric tick loop through onMessage.
     */
    private val messageHandler = FragmentHandler(this)
    /**
     * Kept as one instance so removeCallbacks can cancel a pending retry before another is posted.
     */
    private val saveRetry = Runnable { saveVideo() }

    override fun onEvent(event: GroupShareEvent) {
        // Names the ShareListener implementation explicitly through super<ShareListener>.
        super<ShareListener>.onEvent(event)
    }

    override fun getLayoutId(): Int = R.layout.share_fragment_lyrics_video

    override fun getOverlayLayoutId(): Int = R.layout.layout_background_share_fragment_lyrics_video

    /**
     * Reads every argument with an empty default. A missing audio file becomes "", which
     * onViewCreated treats as fatal.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filePath = Environment.getExternalStorageDirectory().absolutePath + File.separator + "test.mp4"
        f.c(logTag, "filePath: " + filePath)
        trackId = arguments?.getString("track_id") ?: ""
        vid = arguments?.getString("vid") ?: ""
        lyricsSentences = arguments?.getParcelableArrayList<Sentence>("lyrics_sentences") ?: ArrayList()
        lyricsList = arguments?.getStringArrayList("lyrics") ?: ArrayList()
        selectedIndex = arguments?.getInt("selected_index", 0) ?: 0
        trackName = arguments?.getString("track_name") ?: ""
        artist = arguments?.getString("EXTRA_ARTIST") ?: ""
        audioPath = arguments?.getString("vid_file") ?: ""
        val position = arguments?.getString("position", "") ?: ""
        val audioEventData = arguments?.getSerializable("audio_event_data") as AudioEventData?
        viewModel = ViewModelProviders.of(this).get(LyricsVideoViewModel::class.java)
        // Must run before shareEvent is read on the next line, since the event belongs to the view
        // model's setup.
        viewModel.setup(trackId, getEventLog(), position)
        val event = viewModel.shareEvent
        event.request_id = audioEventData?.requestId ?: ""
        // Registers for media error events; onDestroy unregisters.
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        disposables.dispose()
        // Guarded because the player may never have been created (an uninitialized lateinit
        // throws) or may already be released by saveVideo.
        try {
            audioPlayer.stop()
            audioPlayer.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Records the share event once when the screen closes without any share callback having
        // logged it.
        if (!shareCompleted) {
            viewModel.logShareEvent()
        }
        super.onDestroy()
    }

    @Subscriber(mode = ThreadMode.UI)
    fun handleDownloadStatusChanged(event: MediaErrorEvent) {
        f.c(logTag, "handleDownloadStatusChanged invoked, downloadStatus: " + event.media.fileStatus)
        videoAdapter?.onDownloadEvent(event)
    }

    override fun onVisibleStopped(time: Long) {
        super.onVisibleStopped(time)
        // Each pause sits in its own try, so a failure in one player does not prevent pausing the
        // others.
        try {
            audioPlayer.pause()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            previewView.pause()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            backgroundPlayer?.pause()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onVisibleStarted(time: Long) {
        super.onVisibleStarted(time)
        // Resumes all three players only after the first visible start has been skipped.
        if (!skipFirstResume) {
            try {
                audioPlayer.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                previewView.play()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                backgroundPlayer?.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            skipFirstResume = false
        }
    }

    override fun onError(e: Exception?) {
        // The flag makes repeated preview errors produce a single toast and a single navigateUp.
        if (!errorShown) {
            errorShown = true
            ToastUtil.showMessageRes(R.string.error_10000001)
            finishWithError()
        }
    }

    private fun exit() {
        // Pops this destination off the navigation stack; error exits use the same path.
        NavHostFragment.findNavController(this).navigateUp()
    }

    private fun finishWithError() = exit()

    /**
     * Binds views and configures all four panels. It then seeds the single effect and the lyric
     * selection, and loads the audio. The video list arrives later through LiveData.
     */
    override fun onViewCreated(contentView: View, savedInstanceState: Bundle?) {
        val activity = activity ?: return
        previewView = contentView.findViewById(R.id.share_vpvLyricsBg)
        previewView.setOnErrorListener(this)
        textureView = contentView.findViewById(R.id.share_tvVideoPreview)
        viewGradientBg = contentView.findViewById(R.id.viewGradientBg)
        tvVideosAction = contentView.findViewById(R.id.tvVideoAction)
        videosPanel = contentView.findViewById(R.id.slidingChooseVideo)
        rvVideos = contentView.findViewById(R.id.rvVideos)
        lavInVideoPanel = contentView.findViewById(R.id.lavInVideoPanel)
        tvVideosTitle = contentView.findViewById(R.id.share_tvVideoPanelTitle)
        videosTitleUnderline = contentView.findViewById(R.id.share_videoTitleUnderLine)
        hidePanelMaskInVideo = contentView.findViewById(R.id.viewHidePanelMaskInVideo)
        setupPanel(tvVideosAction, videosPanel, lavInVideoPanel, false, hidePanelMaskInVideo)
        // Each emission rebuilds the grid adapter with 4 columns, so the previous selection is
        // discarded.
        viewModel.lyricsLiveData.observe(this, Observer { videos: List<LyricsPosterVideoWrapper>? ->
            if (videos != null) {
                videoAdapter = VideoAdapter(activity, videos)
                videoAdapter?.setListener(this)
                rvVideos.layoutManager = GridLayoutManager(activity, 4)
                rvVideos.adapter = videoAdapter
                // Posted so the first video is selected on a later main-loop turn.
                // onVideoSelected, and with it loadVideo, then runs after the current setup
                // finishes.
                rvLyrics.post {
                    videoAdapter?.clickFirstItem()
                }
            }
        })
        tvLyricsAction = contentView.findViewById(R.id.tvLyricsAction)
        lyricsPanel = contentView.findViewById(R.id.slidingChooseLyrics)
        rvLyrics = contentView.findViewById(R.id.rvLyrics)
        lavInLyricsPanel = contentView.findViewById(R.id.lavInLyricsPanel)
        tvLyricsTitle = contentView.findViewById(R.id.share_tvLyricsPanelTitle)
        tvLyricsTitle.text = trackName + " - " + artist
        clWatermark = contentView.findViewById(R.id.share_clWatermark)
        tvWatermarkTrackName = contentView.findViewById(R.id.share_tvWatermarkTrackName)
        // The watermark views are drawn into backgroundBitmap after the first layout, so their
        // text must be set here beforehand.
        tvWatermarkTrackName.text = trackName + " - "
        tvWatermarkArtistName = contentView.findViewById(R.id.share_tvWatermarkArtistName)
        tvWatermarkArtistName.text = artist
        hidePanelMaskInLyrics = contentView.findViewById(R.id.viewHidePanelMaskInLyrics)
        setupPanel(tvLyricsAction, lyricsPanel, lavInLyricsPanel, false, hidePanelMaskInLyrics)
        rvLyrics.layoutManager = LinearLayoutManager(activity)
        lyricsAdapter = LyricsAdapter(activity, lyricsList, selectedIndex)
        lyricsAdapter?.setListener(this)
        rvLyrics.adapter = lyricsAdapter
        tvTrimAction = contentView.findViewById(R.id.tvTrimAction)
        trimPanel = contentView.findViewById(R.id.slidingTrimVideo)
        viewTrimVideo = contentView.findViewById(R.id.share_viewTrimVideo)
        viewTrimVideo.onSelectChangeListener = this
        lavInTrimPanel = contentView.findViewById(R.id.lavInTrimVideoPanel)
        tvTrimTitle = contentView.findViewById(R.id.share_tvTrimPanelTitle)
        trimTitleUnderline = contentView.findViewById(R.id.share_trimTitleUnderLine)
        hidePanelMaskInTrim = contentView.findViewById(R.id.viewHidePanelMaskInTrim)
        setupPanel(tvTrimAction, trimPanel, lavInTrimPanel, true, hidePanelMaskInTrim)
        tvEffectsAction = contentView.findViewById(R.id.tvEffectsAction)
        effectsPanel = contentView.findViewById(R.id.slidingEffects)
        rvEffects = contentView.findViewById(R.id.rvEffects)
        lavInEffectsPanel = contentView.findViewById(R.id.lavInEffectsPanel)
        tvEffectsTitle = contentView.findViewById(R.id.share_tvEffectsPanelTitle)
        effectsTitleUnderline = contentView.findViewById(R.id.share_effectsTitleUnderLine)
        hidePanelMaskInEffects = contentView.findViewById(R.id.viewHidePanelMaskInEffects)
        setupPanel(tvEffectsAction, effectsPanel, lavInEffectsPanel, true, hidePanelMaskInEffects)
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, giving a sideways strip of effects.
        rvEffects.layoutManager = LinearLayoutManager(activity, 0, false)
        val effects = ArrayList<LyricsPosterEffect>()
        // One effect of type 0 is preselected and logged at position 0. This list is the only
        // source of selectedEffect.
        val effect = LyricsPosterEffect(0, "Light")
        selectedEffect = effect
        viewModel.shareEvent.effect_tag = effect.effectName
        viewModel.shareEvent.effect_position = 0.toString()
        effects.add(effect)
        effectAdapter = EffectAdapter(activity, effects)
        effectAdapter?.setListener(this)
        rvEffects.adapter = effectAdapter
        llBottomContainer = contentView.findViewById(R.id.llBottomContainer)
        viewBottomDivider = contentView.findViewById(R.id.viewBottomDivider)
        hidePanelMask = contentView.findViewById(R.id.viewHidePanelMask)
        hidePanelMask.setOnClickListener(this)
        vsShareVideo = contentView.findViewById(R.id.share_vsShareVideo)
        ivBack = contentView.findViewById(R.id.ivBack)
        ivBack.setOnClickListener(this)
        tvSave = contentView.findViewById(R.id.tvSave)
        tvSave.setOnClickListener(this)
        contentView.findViewById<View>(R.id.ivBack).setOnClickListener(this)
        contentView.findViewById<View>(R.id.tvSave).setOnClickListener(this)
        // Fires once; onLayoutChange removes the listener on its first call.
        contentView.addOnLayoutChangeListener(this)
        // Without a song file, nothing can be previewed or exported, so the screen exits
        // immediately.
        if (audioPath == null || audioPath == "") {
            ToastUtil.showMessageRes(R.string.error_10000001)
            finishWithError()
        } else {
            try {
                // Must run before prepareAudio, which indexes lyricsSentences with
                // selectedSentenceIndex. Any exception here, such as an IOException from the
                // player or an empty lyric list, ends the screen.
                onLyricsSelected(selectedIndex)
                prepareAudio()
            } catch (e: Exception) {
                ToastUtil.showMessageRes(R.string.error_10000001)
                finishWithError()
            }
        }
    }

    @Throws(IOException::class)
    private fun prepareAudio(): Boolean {
        PlayerController.pause()
        audioPlayer = MediaPlayer()
        audioPlayer.setDataSource(audioPath)
        audioPlayer.prepare()
        val fromTime = lyricsSentences[selectedSentenceIndex].time
        audioPlayer.seekTo(fromTime.toInt())
        scheduleLyricsTick()
        return true
    }

    private fun setBottomContainerVisible(visible: Int) {
        llBottomContainer.visibility = visible
        viewBottomDivider.visibility = visible
    }

    private fun hideBottomContainerIfDismissed() {
        // After export the bottom bar stays hidden when other panel changes would show it.
        if (panelDismissed) {
            setBottomContainerVisible(View.INVISIBLE)
        }
    }

    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Runs only on the first layout; the listener removes itself right away.
        val view = v ?: return
        view.removeOnLayoutChangeListener(this)
        // Each title underline takes its title's measured text width, which is only known after
        // layout.
        videosTitleUnderline.getLayoutParams().width = tvVideosTitle.measuredWidth
        trimTitleUnderline.getLayoutParams().width = tvTrimTitle.measuredWidth
        effectsTitleUnderline.getLayoutParams().width = tvEffectsTitle.measuredWidth
        // Started here because the watermark's measured size is zero before the first layout.
        BitmapCaptureTask(this).execute()
        // Sets scaleY to the bottom bar's height in pixels. onPanelSlide later adds the open part
        // of a panel to the same value.
        viewGradientBg.scaleY = llBottomContainer.getMeasuredHeight().toFloat()
        f.c(logTag, "~~~~mViewGradientBg.scaleY: " + viewGradientBg.scaleY)
    }

    /**
     * Needs both a sentence list and an effect, and returns quietly until both exist. It replaces
     * the preview's filter with one at scale 1f, adding the watermark bitmap when ready.
     * BitmapCaptureTask calls it again once the bitmap arrives. An IllegalStateException from the
     * preview is printed and ignored.
     */
    private fun applyLyricsFilter() {
        val sentences = selectedSentences ?: return
        val effect = selectedEffect ?: return
        try {
            previewView.clearLyricsFilter()
            val filter = LyricsFilterFactory.createFilter(effect.effectType, resources, sentences, 1f)
            filter.setPositionSource(this)
            backgroundBitmap?.let {
                filter.setBitmap(it)
            }
            previewView.setLyricsFilter(filter)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * Collapsed-by-default panels (trim and effects) use anchor 1, so anchoring opens them fully.
     * The other panels (videos and lyrics) anchor at two item heights. Panel height 0 leaves no
     * visible strip while collapsed.
     */
    private fun setupPanel(tab: CheckedTextView, panel: SlidingUpPanelLayout, lottieView: LottieAnimationView, defaultCollapsed: Boolean, maskInPanel: View) {
        val activity = activity ?: return
        tab.setOnClickListener(this)
        lottieView.setAnimation("anim_lyric_more.json")
        maskInPanel.setOnClickListener(this)
        val screenHeight = resources.displayMetrics.heightPixels
        if (defaultCollapsed) {
            panel.setPanelHeight(0)
            // A 1794 px tall screen gives a panel of 598 px (a third). A 2160 px screen gives 540
            // px (a quarter).
            if (screenHeight < 1900) {
                panel.getLayoutParams().height = screenHeight / 3
            } else {
                panel.getLayoutParams().height = screenHeight / 4
            }
            panel.setAnchorPoint(1f)
        } else {
            panel.setPanelHeight(0)
            panel.getLayoutParams().height = screenHeight * 3 / 4
            // Anchor is a fraction of the panel height. For example, a 2000 px screen gives a 1500
            // px panel, and a 100 px item height gives an anchor of 200 / 1500 ≈ 0.133.
            panel.setAnchorPoint(activity.getResources().getDimension(R.dimen.share_lyrics_video_item_height) * 2 / panel.getLayoutParams().height)
        }
        panel.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(view: View?, slideOffset: Float) {
                // The gradient grows with the open part of the panel. A 500 px panel at offset 0.5
                // over a 150 px bottom bar gives 400.
                viewGradientBg.scaleY = panel.getLayoutParams().height * slideOffset + llBottomContainer.getMeasuredHeight()
                f.c(logTag, "mViewGradientBg.scaleY: " + viewGradientBg.scaleY)
                // For fully anchoring panels, the arrow animation follows the slide directly and
                // the mask stays at alpha 102 of 255, about 40 % black.
                if (panel.getAnchorPoint() == 1f) {
                    lottieView.setProgress(slideOffset)
                    hidePanelMask.setBackgroundColor(Color.argb(102, 0, 0, 0))
                } else if (!(slideOffset < panel.getAnchorPoint())) {
                    // Map the range above the anchor point to 0..1
                    val targetOffset = (slideOffset - panel.getAnchorPoint()) / (1 - panel.getAnchorPoint())
                    // With anchor 0.2 and offset 0.6, targetOffset is 0.5 and the alpha is 51.
                    // Offsets below the anchor leave the mask and the animation unchanged.
                    hidePanelMask.setBackgroundColor(Color.argb((102 * targetOffset).toInt(), 0, 0, 0))
                    f.c(logTag, "targetOffset: " + targetOffset)
                    lottieView.setProgress(targetOffset)
                }
            }

            override fun onPanelStateChanged(view: View?, previousState: SlidingUpPanelLayout.PanelState?, newState: SlidingUpPanelLayout.PanelState?) {
                // Runs on every state change, so after export the bottom bar is hidden before the
                // branch below.
                hideBottomContainerIfDismissed()
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    // A collapsed panel is made invisible so it cannot catch touches. The mask
                    // goes with it and the bottom bar returns.
                    view?.visibility = View.INVISIBLE
                    hidePanelMask.visibility = View.INVISIBLE
                    setBottomContainerVisible(View.VISIBLE)
                } else {
                    setBottomContainerVisible(View.INVISIBLE)
                    // The mask is shown transparent only the first time it appears. onPanelSlide
                    // then fades it in from there.
                    if (hidePanelMask.getVisibility() == View.INVISIBLE) {
                        hidePanelMask.visibility = View.VISIBLE
                        hidePanelMask.setBackgroundColor(Color.argb(0, 0, 0, 0))
                    }
                }
            }
        })
    }

    /**
     * show is the id of the tab whose panel should open, or -1 to close all. Generated view ids
     * are positive, so -1 never matches a tab.
     */
    private fun updatePanels(show: Int) {
        if (show > 0) {
            llBottomContainer.visibility = View.INVISIBLE
        } else {
            lavInLyricsPanel.visibility = View.VISIBLE
        }
        togglePanel(show, tvVideosAction, videosPanel)
        togglePanel(show, tvLyricsAction, lyricsPanel)
        togglePanel(show, tvTrimAction, trimPanel)
        togglePanel(show, tvEffectsAction, effectsPanel)
    }

    private fun togglePanel(show: Int, tab: CheckedTextView, panel: SlidingUpPanelLayout) {
        // The matching tab's panel opens to its anchor if it was collapsed, and the tab is
        // checked. Every other panel collapses, and onPanelStateChanged then hides it.
        if (show == tab.getId()) {
            panel.visibility = View.VISIBLE
            panel.alpha = 1f
            if (panel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                panel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED)
            }
            if (panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            }
            tab.setChecked(true)
        } else {
            tab.setChecked(false)
            panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED)
        }
    }

    override fun onClick(v: View?) {
        // Dispatches by view id. The share ids exist only after the share stub is inflated.
        val view = v ?: return
        when (view.getId()) {
            R.id.ivBack -> exit()
            R.id.llShareToFacebook -> shareTo(Platform.Facebook)
            R.id.llShareToInstagram -> shareTo(Platform.Instagramp)
            R.id.llShareToWhatsapp -> shareTo(Platform.WhatsApp)
            R.id.tvEffectsAction, R.id.tvLyricsAction, R.id.tvTrimAction, R.id.tvVideoAction -> updatePanels(view.getId())
            R.id.tvSave -> saveVideo()
            R.id.viewHidePanelMask, R.id.viewHidePanelMaskInEffects, R.id.viewHidePanelMaskInLyrics, R.id.viewHidePanelMaskInTrim, R.id.viewHidePanelMaskInVideo -> updatePanels(-1)
            else -> return
        }
    }

    private fun shareTo(platform: Platform) {
        // Stores the platform label first, because the share callbacks read it to decide the
        // logged status.
        when (platform) {
            Platform.WhatsApp -> viewModel.shareEvent.share_platform = "whatsapp"
            Platform.Facebook -> viewModel.shareEvent.share_platform = "facebook"
            Platform.Instagramp -> viewModel.shareEvent.share_platform = "instagram"
            else -> {}
        }
        // Does nothing when there is no exported file.
        outputPath?.let {
            val fileContent = FileContent(File(it))
            shareManager.share(fileContent, platform)
        }
    }

    override fun onShareComplete(platform: Platform) {
        viewModel.shareEvent.status = "success"
        shareCompleted = true
        viewModel.logShareEvent()
    }

    override fun onShareCancel(platform: Platform) {
        // A cancel for Instagram is logged as success; for other platforms it is logged as
        // canceled.
        if ("instagram" == viewModel.shareEvent.share_platform) {
            viewModel.shareEvent.status = "success"
        } else {
            viewModel.shareEvent.status = "canceled"
        }
        shareCompleted = true
        viewModel.logShareEvent()
    }

    override fun onShareError(platform: Platform, e: Exception?) {
        // An error for Instagram is likewise logged as success; for other platforms it is logged
        // as failed.
        if ("instagram" == viewModel.shareEvent.share_platform) {
            viewModel.shareEvent.status = "success"
        } else {
            viewModel.shareEvent.status = "failed"
        }
        shareCompleted = true
        viewModel.logShareEvent()
    }

    private fun saveVideo() {
        // Before the share buttons exist, this starts the export. Afterwards the save button reads
        // "done" and this leaves the screen.
        if (llShareToFacebook == null) {
            // trimEnd is set by frame extraction. Until then, the same Runnable is retried every
            // 1.5 s instead of exporting with no duration.
            if (trimEnd <= 0L) {
                // Video duration not known yet, try again later
                tvSave.removeCallbacks(saveRetry)
                tvSave.postDelayed(saveRetry, 1500L)
                return
            }
            tvSave.removeCallbacks(saveRetry)
            // Closes every panel before the progress dialog appears.
            updatePanels(-1)
            val activity = activity ?: return
            val videoPath = videoPath ?: return
            val audioPath = audioPath ?: return
            val selectedSentences = selectedSentences ?: return
            progressDialog = ProgressDialog(activity)
            progressDialog?.setOnDismissListener(this)
            progressDialog?.show()
            previewView.pause()
            // The song player is stopped and released here and is not created again. Later calls
            // on it therefore fall into the surrounding try/catch blocks.
            audioPlayer.stop()
            audioPlayer.release()
            // The compiler takes microseconds, so a sentence at 12 500 ms becomes 12 500 000.
            val audioStartTime = 1000 * lyricsSentences[selectedSentenceIndex].time
            outputPath = StoragePaths.getMoviesDirectory(activity).absolutePath + "/" + StoragePaths.createVideoFileName()
            // Logged in milliseconds; for example, a trim of 2000 to 17000 logs 15000.
            viewModel.shareEvent.duration = (trimEnd - trimStart).toString()
            // With trimStart 2000 and trimEnd 17000, the video starts at 2 000 000 µs and lasts 15
            // 000 000 µs. The audio start comes from the selected sentence, not from the trim
            // start.
            exportVideo(videoPath, audioPath, outputPath!!, selectedSentences, 1000 * trimStart, audioStartTime, 1000 * (trimEnd - trimStart), selectedEffect, videoScale, backgroundBitmap)
            return
        }
        exit()
    }

    /**
     * Reached after the export dialog closes. It ends the lyric loop and switches the screen to
     * sharing, or leaves the screen when the export produced no output.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        // Set first, so the tick loop stops on its next run whatever the result.
        panelDismissed = true
        if (outputPath == null) {
            finishWithError()
            return
        }
        showShareButtons()
        activity
        val videoPath = videoPath
    }

    /**
     * Returns early on repeat calls, so the stub is inflated at most once. Turning the save button
     * into "done" switches saveVideo to its exit branch, and hiding back leaves done as the only
     * way out.
     */
    private fun showShareButtons() {
        if (llShareToFacebook != null) {
            return
        }
        val parent = vsShareVideo.inflate()
        llShareToFacebook = parent.findViewById<LinearLayout>(R.id.llShareToFacebook)
        llShareToFacebook?.setOnClickListener(this)
        llShareToInstagram = parent.findViewById<LinearLayout>(R.id.llShareToInstagram)
        llShareToInstagram?.setOnClickListener(this)
        llShareToWhatsapp = parent.findViewById<LinearLayout>(R.id.llShareToWhatsapp)
        llShareToWhatsapp?.setOnClickListener(this)
        tvSave.setText(R.string.common_done)
        ivBack.visibility = View.INVISIBLE
        hideBottomContainerIfDismissed()
    }

    /**
     * Configures the compiler with no colour filter, plus a lyrics filter scaled by videoScale and
     * carrying the watermark when present. On any failure, outputPath is cleared and the dialog
     * dismissed, so onDismiss then exits. On success, the exported file is previewed.
     */
    private fun exportVideo(source: String, audio: String, dest: String, sentences: List<Sentence>, videoStartTime: Long, audioStartTime: Long, duration: Long, effect: LyricsPosterEffect?, videoScale: Float, bitmap: Bitmap?) {
        val compiler = VideoCompiler()
        compiler.setSourcePath(source)
        compiler.setAudioPath(audio)
        compiler.setFilterType(MagicFilterType.NONE)
        compiler.setOutputPath(dest)
        if (effect != null) {
            val effectType = effect.effectType
            val lyricsFilter = LyricsFilterFactory.createFilter(effectType, resources, sentences, videoScale)
            if (bitmap != null) {
                lyricsFilter.setBitmap(bitmap)
            }
            compiler.setLyricsFilter(lyricsFilter)
        }
        compiler.setListener(object : VideoCompiler.Listener {
            override fun onComplete() {
                startPreviewVideo()
            }

            override fun onProgress(progress: Float) {
                // Progress is posted to the main thread through tvSave before it reaches the
                // dialog.
                tvSave.post {
                    progressDialog?.setProgress(progress)
                }
            }

            override fun onError(errCode: Int) {
                outputPath = null
                progressDialog?.dismiss()
                ToastUtil.showMessageRes(R.string.common_error_hint)
            }
        })
        try {
            f.c(logTag, "clipVideo")
            compiler.clip(videoStartTime, audioStartTime, duration)
        } catch (e: IOException) {
            e.printStackTrace()
            outputPath = null
            progressDialog?.dismiss()
            ToastUtil.showMessageRes(R.string.common_error_hint)
        }
    }

    private fun startPreviewVideo() {
        // Posted to the main thread. It marks the dialog done, then replays the exported file in
        // the preview.
        lavInEffectsPanel.post {
            progressDialog?.showDone()
            val path = outputPath
            if (path != null) {
                previewView.clearLyricsFilter()
                previewView.reset()
                val effect = selectedEffect
                if (effect != null) {
                    previewView.clearLyricsFilter()
                    // The new filter is built with null sentences and the fragment as position
                    // source.
                    val filter = LyricsFilterFactory.createFilter(effect.effectType, resources, null, 1f)
                    filter.setPositionSource(this)
                    previewView.setLyricsFilter(filter)
                }
                previewView.setVideoPath(listOf(path))
                previewView.prepare()
                // Volume 0.5 here, unlike the muted background previews, because the exported file
                // carries the song.
                previewView.setVolume(0.5f)
                previewView.play()
                val uri = Uri.fromFile(File(path))
                // Asks the media scanner to index the new file so it shows up in the device's
                // media library.
                activity?.sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri))
            }
        }
    }

    /**
     * Stores the new lines, rebuilds the preview filter and restarts playback from the sentence.
     */
    private fun onSentencesChanged(firstSentence: Sentence, sentences: List<Sentence>) {
        selectedSentences = sentences
        applyLyricsFilter()
        startAudioFromSentence()
    }

    private fun resetPreviewVideo() {
        // Does nothing until a clip path is set.
        val videoPath = videoPath
        if (!TextUtils.isEmpty(videoPath)) {
            previewView.reset()
            previewView.setVideoPath(listOf(videoPath))
            previewView.prepare()
            // Muted, because the song plays from audioPlayer.
            previewView.setVolume(0f)
            previewView.play()
        }
    }

    /**
     * Bounds update on every move, but playback restarts only when a drag ends, which also marks
     * the share event as edited.
     */
    override fun onSelectChanged(startTime: Long, endTime: Long, isDragEnd: Boolean) {
        trimStart = startTime
        trimEnd = endTime
        f.c(logTag, "trim duration: start: " + trimStart + ", end: " + trimEnd)
        if (isDragEnd) {
            viewModel.shareEvent.status = "edit"
            startAudioFromSentence()
        }
    }

    override fun onLyricsSelected(sentenceIndex: Int) {
        // Reselecting the current line does nothing. Any selection after the first marks the share
        // event as edited.
        if (selectedSentenceIndex == sentenceIndex) {
            return
        }
        if (selectedSentences != null) {
            viewModel.shareEvent.status = "edit"
        }
        selectedSentenceIndex = sentenceIndex
        val newSentences = ArrayList<Sentence>()
        // Without a known trimEnd, the budget is Long.MAX_VALUE - trimStart, so every remaining
        // sentence is taken.
        var duration = (if (trimEnd > 0L) trimEnd else Long.MAX_VALUE) - trimStart
        val fromSentence = lyricsSentences[sentenceIndex]
        f.c(logTag, "fromTime: " + fromSentence.time + ", content: " + fromSentence.text)
        var totalDuration = 0L
        var i = sentenceIndex
        // Collect sentences from the selected one, shifted to start at 0, until the trimmed duration is filled
        while (duration > 0L) {
            if (i >= lyricsSentences.size || selectedSentenceIndex != sentenceIndex) {
                break
            }
            val sentence = lyricsSentences[i]
            val shifted = Sentence(sentence.text, sentence.time - fromSentence.time, sentence.endTime - fromSentence.time)
            newSentences.add(shifted)
            duration -= shifted.duration
            totalDuration = shifted.duration + totalDuration
            i++
        }
        onSentencesChanged(fromSentence, newSentences)
    }

    /**
     * Returns until prepareAudio has created the player. It moves the preview to trimStart and the
     * song to the sentence start, both in milliseconds.
     */
    private fun startAudioFromSentence() {
        if (!::audioPlayer.isInitialized) {
            return
        }
        previewView.seekTo(trimStart.toInt())
        previewView.play()
        val fromTime = lyricsSentences[selectedSentenceIndex].time
        audioPlayer.seekTo(fromTime.toInt())
        audioPlayer.start()
    }

    override fun onEffectClick(effect: LyricsPosterEffect) {
    }

    /**
     * Reports the song position relative to the selected sentence, matching the shifted sentence
     * times. Audio at 14 200 ms with the sentence at 12 000 gives 2200. A released player returns
     * 0.
     */
    override fun getCurrentPosition(): Int {
        return if (::audioPlayer.isInitialized) {
            try {
                audioPlayer.getCurrentPosition() - lyricsSentences[selectedSentenceIndex].time.toInt()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                0
            }
        } else {
            0
        }
    }

    override fun onVideoSelected(selectedVideo: LyricsPosterVideoWrapper, position: Int) {
        // Switching away from an already loaded clip marks the share event as edited.
        if (videoPath != null) {
            viewModel.shareEvent.status = "edit"
        }
        val video = selectedVideo.videoInfo
        if (video is LyricsPosterVideoNet) {
            // A recommended clip is used only if its file is already available locally. Otherwise
            // the path is left unchanged, but the cover and log fields still switch to it.
            val file = MediaManager.getMedia(video.vid, 2).file
            if (file != null) {
                videoPath = file.absolutePath
                loadVideo(file.absolutePath)
            }
            effectAdapter?.setCoverUrl(video.video_image.getImgUrl())
            viewModel.shareEvent.background_id = video.vid
            viewModel.shareEvent.background_type = "recommend"
            viewModel.shareEvent.background_position = position.toString()
        } else if (video is LyricsPosterVideoLocal) {
            // A local clip is loaded from its own path, and its cover file becomes the effect
            // cover.
            videoPath = video.videoPath
            loadVideo(video.videoPath)
            effectAdapter?.setCoverUrl(Uri.fromFile(File(video.coverPath)).toString())
            viewModel.shareEvent.background_id = ""
            viewModel.shareEvent.background_type = "local"
            viewModel.shareEvent.background_position = position.toString()
        }
    }

    override fun onLocalVideoClick() {
        // The picker's result is handled in onActivityResult, which accepts only request code 106.
        if (activity != null) {
            Matisse.from(this).choose(MimeType.ofVideo()).a(true).a(1)
                    .c(AppUtil.dpToPx(120f)).b(-1).thumbnailScale(0.85f)
                    .imageEngine(com.zhihu.matisse.a.a.a())
                    .addFilter(DurationRangeFilter(5000L, 30000L)).d(106)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // -1 is Activity.RESULT_OK. Anything other than an OK picker result with data goes
        // straight to the share manager.
        if (requestCode != 106 || resultCode != -1 || data == null) {
            shareManager.dispatchActivityResult(requestCode, resultCode, data)
            return
        }
        f.c(logTag, data.toString())
        val paths = Matisse.obtainPathResult(data)
        // Only the first picked path is used. The grid selection is cleared because the clip no
        // longer comes from the list.
        if (paths != null && paths.size > 0) {
            val path = paths[0]
            f.c(logTag, "select file: " + path)
            videoPath = path
            videoPath?.let {
                loadVideo(it)
            }
            videoAdapter?.clearSelection()
            viewModel.shareEvent.status = "edit"
            viewModel.shareEvent.background_id = ""
            viewModel.shareEvent.background_type = "local"
            viewModel.shareEvent.background_position = ""
        }
        // Forwarded after picker handling too, so the share manager still sees every result.
        shareManager.dispatchActivityResult(requestCode, resultCode, data)
    }

    private fun loadVideo(path: String) {
        // Preview and audio restart synchronously; frames are extracted in the background. Only
        // synchronous failures reach this catch; extraction errors reach the observer's onError.
        try {
            resetPreviewVideo()
            startAudioFromSentence()
            extractVideoFrames(path)
        } catch (e: Exception) {
            ToastUtil.showMessageRes(R.string.error_10000001)
            finishWithError()
        }
    }

    /**
     * Runs on an IO thread and writes trimEnd and videoScale from that thread. It takes one frame
     * per second: a 12 700 ms clip yields frames at 0–11 s, requested at i × 1 000 000 µs. Frames
     * are capped at 150 dp tall with the width keeping the aspect ratio, so a 1920x1080 clip with
     * a 450 px cap gives 800 px wide.
     */
    private fun extractVideoFrames(path: String) {
        val observable = Observable.create(object : ObservableOnSubscribe<List<FrameMetadata>> {
            override fun subscribe(emitter: ObservableEmitter<List<FrameMetadata>>) {
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(path)
                trimEnd = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
                val duration = (trimEnd / 1000).toInt()
                val frameRate = 1
                val frameInterval = 1f / frameRate
                val totalFrame = duration * frameRate
                val videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
                val videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
                val scaleSize = Math.min(videoWidth.toFloat(), videoHeight.toFloat())
                videoScale = scaleSize / resources.displayMetrics.widthPixels
                f.c(logTag, "duration: " + duration + ", frameRate: " + frameRate + ", totalFrame: " + totalFrame + ", videoWidth: " + videoWidth + ", videoHeight: " + videoHeight)
                val bitmapMaxHeight = AppUtil.dpToPx(150f)
                val bitmapMaxWidth = videoWidth * bitmapMaxHeight / videoHeight
                val list = ArrayList<FrameMetadata>()
                for (i in 0 until totalFrame step 1) {
                    // Stop when another video has been selected meanwhile
                    if (path != videoPath) {
                        retriever.release()
                        return
                    }
                    f.c(logTag, "index: " + i)
                    // Scaled frame retrieval needs API 27; older devices get full-size frames.
                    val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        retriever.getScaledFrameAtTime((i * frameInterval * 1000 * 1000).toLong(), MediaMetadataRetriever.OPTION_CLOSEST_SYNC, bitmapMaxWidth, bitmapMaxHeight)
                    } else {
                        retriever.getFrameAtTime((i * frameInterval * 1000 * 1000).toLong(), MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    }
                    // Frames the retriever cannot decode are skipped, so indices in the list can
                    // have gaps.
                    if (bitmap != null) {
                        list.add(FrameMetadata(i, bitmap, i))
                    }
                }
                retriever.release()
                // Emits only if this clip is still the current one after the last frame.
                if (path == videoPath) {
                    emitter.onNext(list)
                }
                emitter.onComplete()
            }
        })
        val subscriber = object : io.reactivex.observers.DisposableObserver<List<FrameMetadata>>() {
            // Delivered on the main thread, where the trim view receives the frames.
            override fun onNext(frames: List<FrameMetadata>) {
                trimFrames = frames
                trimFrames?.let {
                    viewTrimVideo.setFrameMetadatas(it)
                }
            }

            override fun onComplete() {
            }

            // Any extraction failure, including missing metadata, ends the screen.
            override fun onError(e: Throwable) {
                ToastUtil.showMessageRes(R.string.error_10000001)
                finishWithError()
            }
        }
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber)
        // Added to the composite, so onDestroy disposes a running extraction.
        disposables.add(subscriber)
    }

    private fun onMessage(msg: Message?) {
        when (msg?.what) {
            // Message 1 is the only one sent, by scheduleLyricsTick.
            1 -> {
                scheduleLyricsTick()
            }
        }
    }

    // Loops the audio back to the selected sentence once the trimmed duration has played; re-runs every 50 ms
    private fun scheduleLyricsTick() {
        // Once the export dialog has closed, no further tick is scheduled, which ends the loop.
        if (panelDismissed) {
            return
        }
        if (selectedSentenceIndex >= 0) {
            try {
                val time = lyricsSentences[selectedSentenceIndex].time
                val position = audioPlayer.getCurrentPosition()
                // With the sentence at 12 000, trimStart 2000 and trimEnd 17000, the song is
                // rewound once its position reaches 27 000.
                if (trimEnd > 0L && position - time >= trimEnd - trimStart) {
                    startAudioFromSentence()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Rescheduled even when the check above throws, so the loop keeps running.
        messageHandler.sendEmptyMessageDelayed(1, 50L)
    }

    // Renders the watermark view into a bitmap used by the lyrics filter
    private class BitmapCaptureTask(fragment: LyricsVideoFragment) : AsyncTask<Any, Unit, Bitmap?>() {
        /**
         * Holds the fragment weakly, so a pending task does not keep the fragment alive.
         */
        private val fragmentRef = WeakReference(fragment)

        override fun doInBackground(vararg params: Any): Bitmap? {
            val fragment = fragmentRef.get() ?: return null
            // Uses the watermark's measured size, which is valid because the task starts from
            // onLayoutChange.
            val bitmap = Bitmap.createBitmap(fragment.clWatermark.measuredWidth, fragment.clWatermark.measuredHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            fragment.clWatermark.draw(canvas)
            return bitmap
        }

        override fun onPostExecute(result: Bitmap?) {
            // Runs on the main thread. It stores the bitmap and rebuilds the preview filter so the
            // watermark appears.
            val fragment = fragmentRef.get() ?: return
            fragment.backgroundBitmap = result
            fragment.applyLyricsFilter()
        }
    }

    /**
     * Created with the fragment, so it posts to the main looper. The weak reference lets the loop
     * die quietly once the fragment is collected.
     */
    class FragmentHandler(fragment: LyricsVideoFragment) : Handler() {
        private val fragmentRef = WeakReference(fragment)

        override fun handleMessage(msg: Message?) {
            fragmentRef.get()?.onMessage(msg)
        }
    }

    companion object
}
