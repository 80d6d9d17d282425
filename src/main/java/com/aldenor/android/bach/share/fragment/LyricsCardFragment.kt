/*
 * Builds a shareable lyrics card: the user picks lyric lines and a background image, adjusts the
 * text size and how dark the background is, then saves the card as a PNG and can share it.
 * Fragment arguments feed a LyricsCardViewModel, and LiveData observers redraw the card text, the
 * background, the tag pages and the image lists whenever the view model changes. Two sliding
 * panels, one for lyrics and one for backgrounds, are driven together by updatePanelState, and
 * their slide offsets also fade the editing controls. Saving captures the card's drawing cache,
 * writes the file on an IO thread and then inflates an animated preview with share buttons. Share
 * results and activity results update the view model's share event, which is logged once, either
 * by a share callback or in onDestroy.
 */
package com.aldenor.android.bach.share.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewStub
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment2
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.bach.common.datalog.datalogevents.GroupShareEvent
import com.aldenor.android.bach.common.share.Platform
import com.aldenor.android.bach.common.share.ShareListener
import com.aldenor.android.bach.common.share.ShareManager
import com.aldenor.android.bach.common.share.content.ImageContent
import com.aldenor.android.bach.common.storage.StoragePaths
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.aldenor.android.bach.share.event.TrackStatus
import com.aldenor.android.bach.share.view.DraggableConstraintLayout
import com.aldenor.android.bach.share.view.ZoomableTextView
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType
import com.aldenor.android.common.router.Scene
import com.bytedance.common.utility.Logger
import androidx.navigation.fragment.NavHostFragment
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Arrays

/**
 * Acts as its own click, layout, seek bar, share and pager callback, so every listener registered
 * below routes back into this one instance.
 */
class LyricsCardFragment : BaseFragment2(PageRegistry.lyricsSharePage), View.OnClickListener,
        View.OnLayoutChangeListener, SeekBar.OnSeekBarChangeListener, ShareListener, LyricsTagPagerAdapter.PagerController {
    companion object {
        const val GALLERY_REQUEST_CODE = 105

        const val FACEBOOK_SHARE_REQ_CODE = 10001
    }

    /**
     * Holds the save subscription so onDestroy can dispose it if the fragment goes away while the
     * file is still being written.
     */
    private val mDisposables = CompositeDisposable()

    /**
     * Image adapters that are currently live, registered and unregistered through the pager
     * controller callbacks; the imageMap observer pushes new images only to these.
     */
    private val mImageAdapters = hashSetOf<LyricsImageAdapter>()

    override fun onEvent(event: GroupShareEvent) {
        // Calls the ShareListener default implementation explicitly rather than any other
        // inherited onEvent.
        super<ShareListener>.onEvent(event)
    }

    override fun getLayoutId() = R.layout.share_fragment_lyrics_card

    private lateinit var mTrackId: String
    private lateinit var mTrackName: String
    private lateinit var mArtist: String
    private lateinit var mLyrics: ArrayList<String>
    private var mSelectedIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to empty values, so the fields below are always initialised
        // even when the fragment is opened without a bundle.
        mTrackId = arguments?.getString("track_id") ?: ""
        mTrackName = arguments?.getString("track_name") ?: ""
        mArtist = arguments?.getString("EXTRA_ARTIST") ?: ""
        mLyrics = arguments?.getStringArrayList("lyrics") ?: arrayListOf()
        mSelectedIndex = arguments?.getInt("selected_index", 0) ?: 0
        // An out-of-range selection is reset instead of clamped; for example, with 5 lyric lines
        // and an index of 7, the first line is selected.
        if (mSelectedIndex >= mLyrics.size) {
            mSelectedIndex = 0
        }

        val position = arguments?.getString("position", "") ?: ""
        val audioEventData = arguments?.getSerializable("audio_event_data") as AudioEventData?

        audioEventData?.let {
            setScene(mTrackId, GroupType.Lyrics, PageType.fromLabel(position))
            sceneState.scene = Scene.fromValue(audioEventData.scene_name)
        }

        mViewModel = ViewModelProviders.of(this).get(LyricsCardViewModel::class.java)
        // Must run before onViewCreated, whose observers and adapters all read mViewModel.
        mViewModel.setup(sceneState, mTrackId, mLyrics, mSelectedIndex, getEventLog())

        mViewModel.shareEvent.request_id = audioEventData?.requestId ?: ""

        // The share manager calls back into this fragment's onShareComplete, onShareCancel and
        // onShareError.
        shareManager = ShareManager.create(this)
        shareManager.setCallback(this)
    }

    /**
     * Called for every slide step of either panel; f is the panel's slide offset, where 0 means
     * collapsed and 1 means expanded.
     */
    private fun applyPanelOffset(view: LottieAnimationView, f: Float) {
        // The gradient grows with the panel. For example, with mPanelHeight 1440, f 0.5 and a 200
        // px bottom bar, scaleY becomes 920.
        mViewGradientBg.scaleY = mPanelHeight * f + mLlBottomContainer.measuredHeight
        // Only the stretch from the anchor up to full expansion drives the Lottie arrow and fades
        // the controls. With anchor 0.4 and f 0.7, targetOffset is 0.5, so the controls end at
        // alpha 0.5; below the anchor nothing changes here.
        if (!(f < mChooseImagePanel.anchorPoint)) {
            val targetOffset = (f - mChooseImagePanel.anchorPoint) / (1 - mChooseImagePanel.anchorPoint)
            Logger.debug(logTag, "targetOffset: $targetOffset")
            view.progress = targetOffset
            setPanelAlpha(1 - targetOffset)
        }
    }

    /**
     * Hides the card text and the editing controls while a panel is fully expanded and brings them
     * back otherwise; the alpha ranges from 0 to 1.
     */
    private fun setPanelAlpha(f: Float) {
        mTvLyricsContent.alpha = f
        mSbChangeBgAlpha.alpha = f
        mTvZoomInText.alpha = f
        mTvZoomOutText.alpha = f
    }

    /**
     * INVISIBLE rather than GONE keeps the layout from shifting when the hint toggles.
     */
    private fun setNetworkErrorVisible(visible: Boolean) {
        if (visible) {
            mTvNonetworkHint.visibility = View.VISIBLE
            mTvTryAgain.visibility = View.VISIBLE
        } else {
            mTvNonetworkHint.visibility = View.INVISIBLE
            mTvTryAgain.visibility = View.INVISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.ivBack).setOnClickListener(this)
        view.findViewById<View>(R.id.tvSave).setOnClickListener(this)

        mLlBottomContainer = view.findViewById(R.id.llBottomContainer)
        mViewGradientBg = view.findViewById(R.id.viewGradientBg)

        mFlTargetCard = view.findViewById(R.id.flTargetCard)
        // Needed so saveCardImage can read the card's pixels through drawingCache.
        mFlTargetCard.isDrawingCacheEnabled = true

        mTvWatermarkTrackName = view.findViewById(R.id.tvWatermarkTrackName)
        mTvWatermarkTrackName.text = mTrackName

        mTvWatermarkArtist = view.findViewById(R.id.tvWatermarkArtist)
        // The artist watermark is prefixed with a separator so it reads next to the track name.
        mTvWatermarkArtist.text = "| " + mArtist

        mTvWatermarkAppName = view.findViewById(R.id.tvWatermarkAppName)

        mMask = view.findViewById(R.id.mask)
        mTvLyricsContent = view.findViewById(R.id.tvLyricsContent)
        mTvLyricsContent.setZoomRange(resources.getDimensionPixelSize(R.dimen.text_size_15), Int.MAX_VALUE, 4)
        mDraggableView = view.findViewById(R.id.dclContainer)
        // Posted so it runs after the first layout, when the card's screen position and size are
        // known; the drag bounds are the card inset 20dp on the left, 82dp at the top and 50dp at
        // the bottom.
        mDraggableView.post(object : Runnable {
            override fun run() {
                val location = intArrayOf(0, 0)
                mFlTargetCard.getLocationOnScreen(location)
                mDraggableView.setBounds(location[0] + AppUtil.dpToPx(20f),
                        location[1] + AppUtil.dpToPx(82f),
                        location[0] + mFlTargetCard.width,
                        location[1] + mFlTargetCard.height - AppUtil.dpToPx(50f))
                // Caps the text height at 5/4 of its width; for example, an 800 px wide text view
                // may grow to 1000 px tall.
                mTvLyricsContent.maxHeight = mTvLyricsContent.width * 5 / 4
            }
        })
        mSdvBackground = view.findViewById(R.id.sdvLyricsBackground)
        // A null URL leaves the current background in place.
        mViewModel.targetImageUrl.observe(this, { url -> url?.let { mSdvBackground.setImageURI(it) } })

        // Each flag marks whether the lyric line at the same index is selected, so flags must not
        // be longer than mLyrics. With lines A, B, C and flags true, false, true, the text becomes
        // "A\nC" once the trailing newline is removed.
        mViewModel.selectedFlags.observe(this, { flags ->
            if (flags == null) {
                mTvLyricsContent.text = ""
            } else {
                val content = StringBuilder()
                flags.forEachIndexed { i, f ->
                    if (f) {
                        content.append(mLyrics[i]).append("\n")
                    }
                }
                if (content.isNotEmpty()) {
                    content.deleteCharAt(content.length - 1)
                }
                mTvLyricsContent.text = content
            }
        })

        mTvZoomInText = view.findViewById(R.id.tvZoomInText)
        mTvZoomInText.setOnClickListener(this)
        mTvZoomOutText = view.findViewById(R.id.tvZoomOutText)
        mTvZoomOutText.setOnClickListener(this)
        mSbChangeBgAlpha = view.findViewById(R.id.sBChangBgAlpha)
        // Starts the seek bar at the mask's current alpha; for example, max 100 and alpha 0.3 give
        // progress 30. onProgressChanged applies the reverse mapping.
        mSbChangeBgAlpha.progress = (mSbChangeBgAlpha.max * mMask.alpha).toInt()
        mSbChangeBgAlpha.setOnSeekBarChangeListener(this)

        // Both panels are sized to three quarters of the screen height; applyPanelOffset and the
        // anchor math in onLayoutChange divide by this value.
        mPanelHeight = resources.displayMetrics.heightPixels * 3 / 4
        mViewHidePanelMask = view.findViewById(R.id.viewHidePanelMask)
        mViewHidePanelMask1 = view.findViewById(R.id.viewHidePanelMask1)
        mViewHidePanelMask2 = view.findViewById(R.id.viewHidePanelMask2)
        mViewHidePanelMask.setOnClickListener(this)
        mViewHidePanelMask1.setOnClickListener(this)
        mViewHidePanelMask2.setOnClickListener(this)

        mChooseLyricsPanel = view.findViewById(R.id.slidingChooseLyrics)
        // 30dp is the part of each panel that stays showing while it is collapsed.
        mChooseLyricsPanel.panelHeight = AppUtil.dpToPx(30f)
        mChooseLyricsPanel.layoutParams.height = mPanelHeight

        mChooseImagePanel = view.findViewById(R.id.slidingChooseBackground)
        mChooseImagePanel.panelHeight = AppUtil.dpToPx(30f)
        mChooseImagePanel.layoutParams.height = mPanelHeight

        mLavInBackgrounds = view.findViewById(R.id.lavInBackgroundPanel)
        mLavInBackgrounds.setAnimation("anim_lyric_more.json")

        mLavInLyrics = view.findViewById(R.id.lavInLyricsPanel)
        mLavInLyrics.setAnimation("anim_lyric_more.json")

        // While the lyrics button is unchecked, the panel fades out in proportion to its slide
        // below the anchor and is made invisible once it reaches COLLAPSED; while the button is
        // checked, it stays fully visible.
        mChooseLyricsPanel.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View?, slideOffset: Float) {
                applyPanelOffset(mLavInLyrics, slideOffset)
                if (!mTvLyricsAction.isChecked) {
                    mChooseLyricsPanel.alpha = slideOffset / mChooseLyricsPanel.anchorPoint
                }
            }

            override fun onPanelStateChanged(panel: View?, previousState: SlidingUpPanelLayout.PanelState?, newState: SlidingUpPanelLayout.PanelState?) {
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED && !mTvLyricsAction.isChecked) {
                    mChooseLyricsPanel.visibility = View.INVISIBLE
                }
            }
        })

        mChooseImagePanel.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View?, slideOffset: Float) {
                applyPanelOffset(mLavInBackgrounds, slideOffset)
                if (!mTvImagesAction.isChecked) {
                    mChooseImagePanel.alpha = slideOffset / mChooseImagePanel.anchorPoint
                }
            }

            override fun onPanelStateChanged(panel: View?, previousState: SlidingUpPanelLayout.PanelState?, newState: SlidingUpPanelLayout.PanelState?) {
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED && !mTvImagesAction.isChecked) {
                    mChooseImagePanel.visibility = View.INVISIBLE
                }
            }
        })

        mTvTrackNameInPanel = view.findViewById(R.id.tvTrackName)
        mTvTrackNameInPanel.text = "$mTrackName - $mArtist"

        mRvLyrics = view.findViewById(R.id.rvLyrics)
        mRvLyrics.setLayoutManager(LinearLayoutManager(activity))
        mRvLyrics.adapter = LyricsSentenceAdapter(activity!!, mViewModel, mLyrics)
        mRvLyrics.scrollToPosition(mSelectedIndex)

        mVpBackgrounds = view.findViewById(R.id.vpBackgrounds)
        mVpBackgrounds.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Each page view is tagged with its position; handing the current page to the panel
            // lets the panel's drag hand scrolling to that page's list. The cast expects every
            // tagged page to be a RecyclerView.
            override fun onPageSelected(position: Int) {
                val recyclerView = mVpBackgrounds.findViewWithTag<View>(position)
                recyclerView?.let {
                    mChooseImagePanel.setScrollableView(it as RecyclerView)
                }
            }
        })

        // A null tag list means loading failed and shows the retry hint; a non-null list rebuilds
        // the pager adapter from scratch.
        mViewModel.tags.observe(this, { tags ->
            val context = activity
            context?.let {
                if (tags == null) {
                    setNetworkErrorVisible(true)
                } else {
                    setNetworkErrorVisible(false)
                    mBackgroundAdapter = LyricsTagPagerAdapter(context)
                    mBackgroundAdapter?.setController(this)
                    mBackgroundAdapter?.setTags(tags)
                    mVpBackgrounds.adapter = mBackgroundAdapter
                    // onPageSelected does not fire for the first page, so a one-shot layout
                    // listener wires page 0's list into the panel after the new adapter has laid
                    // out its pages.
                    mVpBackgrounds.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                            mVpBackgrounds.removeOnLayoutChangeListener(this)
                            mChooseImagePanel.setScrollableView(mVpBackgrounds.findViewWithTag<View>(0) as RecyclerView)
                        }
                    })
                }
            }
        })

        mTvNonetworkHint = view.findViewById(R.id.tvNoNetworkHint)
        mTvNonetworkHint.setOnClickListener(this)
        mTvTryAgain = view.findViewById(R.id.tvTryAgain)
        mTvTryAgain.setOnClickListener(this)

        // Images arrive per tag id; only adapters registered in mImageAdapters whose tag is in the
        // map are updated, and each one receives the current selected position so it can mark the
        // selection.
        mViewModel.imageMap.observe(this, { imageMap ->
            imageMap?.let { images ->
                mImageAdapters.forEach { adapter ->
                    images[adapter.tagId]?.let {
                        adapter.setImages(it, mViewModel.selectedPosition.value)
                    }
                }
            }
        })

        mTlBackgrounds = view.findViewById(R.id.tlBackgrounds)
        // The tab titles come from the pager adapter, so the tabs follow each rebuild of
        // mBackgroundAdapter.
        mTlBackgrounds.setupWithViewPager(mVpBackgrounds)

        mTvLyricsAction = view.findViewById(R.id.tvLyricsAction)
        mTvLyricsAction.setOnClickListener(this)

        mTvImagesAction = view.findViewById(R.id.tvImagesAction)
        mTvImagesAction.setOnClickListener(this)

        mVsCardPreview = view.findViewById(R.id.vsCardPreview)

        // Opens the lyrics panel at the start, through onClick and updatePanelState, exactly as a
        // tap would.
        mTvLyricsAction.performClick()
        // The panel anchors depend on the measured bottom bar, so they are set in onLayoutChange
        // after the first layout.
        view.addOnLayoutChangeListener(this)
    }

    /**
     * Runs once, because it unregisters itself. Each anchor places the panel's top at 4/9 of the
     * screen, above the bottom bar, as a fraction of mPanelHeight. With a 1920 px screen, a 200 px
     * bar and a 1440 px panel, the anchor is (853.3 - 200) / 1440 ≈ 0.45 and the gradient scaleY
     * is 1053.3.
     */
    override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (view != null) {
            view.removeOnLayoutChangeListener(this)
            val screenHeight = resources.displayMetrics.heightPixels
            mChooseLyricsPanel.anchorPoint = (screenHeight.toFloat() * 4 / 9f - mLlBottomContainer.measuredHeight).toFloat() / mPanelHeight
            mChooseImagePanel.anchorPoint = (screenHeight.toFloat() * 4 / 9f - mLlBottomContainer.measuredHeight).toFloat() / mPanelHeight
            mViewGradientBg.scaleY = screenHeight.toFloat() * 4 / 9f + mLlBottomContainer.measuredHeight
        }
    }

    /**
     * Also handles the Done and share buttons, which exist only after renderCardPreview inflates
     * the preview stub and registers this listener on them.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvZoomInText -> mTvLyricsContent.zoomIn()
            R.id.tvZoomOutText -> mTvLyricsContent.zoomOut()
            R.id.tvImagesAction, R.id.tvLyricsAction -> updatePanelState(v.id)
            // The mask views pass -1, which collapses both panels without selecting either of
            // them.
            R.id.viewHidePanelMask, R.id.viewHidePanelMask1, R.id.viewHidePanelMask2 -> updatePanelState(-1)
            R.id.tvSave -> saveCardImage()
            R.id.ivBack, R.id.tvDone -> NavHostFragment.findNavController(this).navigateUp()
            R.id.llShareToFacebook -> shareToFacebook()
            R.id.llShareToInstagram -> shareToInstagram()
            R.id.llShareToWhatsapp -> shareToWhatsapp()
            R.id.tvTryAgain, R.id.tvNoNetworkHint -> {
                mViewModel.loadTags()
            }
        }
    }

    /**
     * Does nothing until a card has been saved, because mCardFile is set only in
     * renderCardPreview.
     */
    private fun shareCard(platform: Platform) {
        mCardFile?.let {
            val list = arrayListOf<File>()
            list.add(it)
            val imageContent = ImageContent(list)
            shareManager.share(imageContent, platform)
        }
    }

    private lateinit var shareManager: ShareManager

    private fun shareToFacebook() {
        // The platform is recorded before sharing so that the share callbacks and the final log
        // can read it.
        mViewModel.shareEvent.share_platform = "facebook"
        shareCard(Platform.Facebook)
    }

    private fun shareToInstagram() {
        mViewModel.shareEvent.share_platform = "instagram"
        shareCard(Platform.Instagramp)
    }

    private fun shareToWhatsapp() {
        mViewModel.shareEvent.share_platform = "whatsapp"
        shareCard(Platform.WhatsApp)
    }

    private fun setWatermarkVisibility(visibility: Int) {
        mTvWatermarkAppName.visibility = visibility
        mTvWatermarkTrackName.visibility = visibility
        mTvWatermarkArtist.visibility = visibility
    }

    private var saveStarted = false
    private lateinit var mTvImagesAction: CheckedTextView
    private lateinit var mTvLyricsAction: CheckedTextView
    private lateinit var mViewHidePanelMask: View
    private lateinit var mViewHidePanelMask2: View
    private lateinit var mViewHidePanelMask1: View
    private lateinit var mDraggableView: DraggableConstraintLayout
    private lateinit var mChooseImagePanel: SlidingUpPanelLayout
    private lateinit var mChooseLyricsPanel: SlidingUpPanelLayout
    private lateinit var mSbChangeBgAlpha: SeekBar
    private lateinit var mLavInBackgrounds: LottieAnimationView
    private lateinit var mTvZoomOutText: ImageView
    private lateinit var mVsCardPreview: ViewStub
    private lateinit var mLlBottomContainer: LinearLayout
    private lateinit var mViewModel: LyricsCardViewModel
    private lateinit var mViewGradientBg: View
    private var mPanelHeight: Int = 0
    private lateinit var mTvTrackNameInPanel: TextView
    private lateinit var mFlTargetCard: FrameLayout
    private lateinit var mLavInLyrics: LottieAnimationView

    /**
     * Runs at most once per fragment instance, since saveStarted is never reset; this also keeps
     * renderCardPreview from inflating the preview stub a second time.
     */
    private fun saveCardImage() {
        if (mViewModel.lyricsNum.value == 0) {
            ToastUtil.showMessageRes(R.string.choose_1_line_at_least)
            return
        }
        if (saveStarted) {
            return
        }
        saveStarted = true

        // Collapses the panels and restores full opacity so the captured card shows its text.
        updatePanelState(-1)
        setPanelAlpha(1f)

        // The watermark is shown only while the card is captured into the drawing cache
        setWatermarkVisibility(View.VISIBLE)
        // Destroying and rebuilding the cache makes the bitmap reflect the current state,
        // watermark included; the bitmap is then used off the main thread.
        mFlTargetCard.destroyDrawingCache()
        mFlTargetCard.buildDrawingCache()
        val bitmap = mFlTargetCard.drawingCache
        setWatermarkVisibility(View.INVISIBLE)

        // Writes the PNG on an IO thread. The file goes in the app's pictures directory under a
        // name from StoragePaths, and the stream is closed in finally whether compression
        // succeeded or not. If the activity is already gone, an error is emitted instead.
        val observable = Observable.create<File> { emmiter ->
            activity?.let {
                val filePath = "${StoragePaths.getPicturesDirectory(it).absolutePath}/${StoragePaths.createImageFileName()}"
                val file = File(filePath)

                var fos: BufferedOutputStream? = null
                try {
                    fos = BufferedOutputStream(FileOutputStream(file))
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    emmiter.onNext(file)
                } catch (e: Exception) {
                    e.printStackTrace()
                    emmiter.onError(e)
                } finally {
                    try {
                        fos?.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } ?: emmiter.onError(RuntimeException("activity destroyed"))
            emmiter.onComplete()
        }

        // Results are delivered on the main thread, so the toasts and the preview inflation run on
        // the UI thread.
        val subscriber = object : DisposableObserver<File>() {
            override fun onError(e: Throwable) {
                ToastUtil.showMessage("save failed")
            }

            override fun onNext(file: File) {
                ToastUtil.showMessage("save success")
                // Announces on the event bus that the card for this track was saved.
                EventBusHelper.post(TrackStatus(mTrackId, 0))
                renderCardPreview(file)
            }

            override fun onComplete() {
            }
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
        mDisposables.add(subscriber)

        // "canceled" is the default status until a share callback or an activity result records
        // the real outcome.
        mViewModel.shareEvent.status = "canceled"
    }

    private lateinit var mSdvCardPreview: SimpleDraweeView

    private lateinit var mBlurBackground: SimpleDraweeView
    private lateinit var mTvDone: TextView
    private lateinit var mLlShareContainer: LinearLayout
    private lateinit var mLlShareFacebook: LinearLayout
    private var mCardFile: File? = null
    private var savedPickerLimit: Int = 0
    private lateinit var mLlShareInstagram: LinearLayout
    private lateinit var mLlShareWhatsApp: LinearLayout

    /**
     * Inflates the preview, loads a blurred copy of the saved card as its backdrop and, once that
     * image is set, animates the sharp card from full screen down into place. It must run only
     * once, because ViewStub.inflate works a single time.
     */
    private fun renderCardPreview(file: File) {
        mCardFile = file

        val view = mVsCardPreview.inflate()
        mBlurBackground = view.findViewById(R.id.sdvBlurBackground)
        val imageUri = Uri.fromFile(file)
        // Tells the media scanner about the new file so it shows up in the device gallery.
        activity?.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri))
        val request =
                ImageRequestBuilder.newBuilderWithSource(imageUri)
                        .setPostprocessor(IterativeBoxBlurPostProcessor(2, 50))
                        .build()
        val controller = Fresco.newDraweeControllerBuilder()
                .setOldController(mBlurBackground.controller)
                .setImageRequest(request)
                .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                        // The image can finish loading after the fragment is detached; in that
                        // case the preview animation is skipped.
                        if (isDetached()) {
                            return
                        }
                        // mSdvCardPreview is assigned further down in this method, but this
                        // callback fires only after the asynchronous load, by which time the field
                        // is set.
                        mSdvCardPreview.setImageURI(imageUri, activity)
                        val screenWidth = resources.displayMetrics.widthPixels.toFloat()
                        val screenHeight = resources.displayMetrics.heightPixels.toFloat()
                        val viewWidth = mSdvCardPreview.layoutParams.width.toFloat()
                        val viewHeight = mSdvCardPreview.layoutParams.height.toFloat()
                        val location = intArrayOf(0, 0)
                        Arrays.fill(location, 0)
                        mSdvCardPreview.getLocationOnScreen(location)
                        // The preview is half the screen in each dimension, so both scales start
                        // at 2. The translation is the offset of the view's centre from the
                        // screen's centre; with a 1080x1920 screen and a 540x960 view at (270,
                        // 600), translationY is 120, so the card starts 120 px higher and slides
                        // down as it shrinks.
                        val widthScale = screenWidth / viewWidth
                        val heightScale = screenHeight / viewHeight
                        val translationX = location[0] + viewWidth / 2 - screenWidth / 2
                        val translationY = location[1] + viewHeight / 2 - screenHeight / 2
                        Logger.debug(logTag, "locationX: ${location[0]}  locationY: ${location[1]}  screenWidth: $screenWidth  screenHeight: $screenHeight" +
                                " viewWidth: $viewWidth viewHeight: $viewHeight  widthScale: $widthScale heightScale: $heightScale" +
                                "  translationX: $translationX translationY: $translationY")
                        val set = AnimatorSet()
                        set.play(ObjectAnimator.ofFloat(mSdvCardPreview, "scaleX", widthScale, 1f))
                                .with(ObjectAnimator.ofFloat(mSdvCardPreview, "scaleY", heightScale, 1f))
                                .with(ObjectAnimator.ofFloat(mSdvCardPreview, "translationX", -translationX, 0f))
                                .with(ObjectAnimator.ofFloat(mSdvCardPreview, "translationY", -translationY, 0f))
                        set.duration = 600
                        set.start()

                        // The Done button and the share row appear after a 300 ms delay; the row
                        // rises 40dp over 600 ms while fading in over 200 ms.
                        val objectAnimator = ObjectAnimator.ofFloat(mTvDone, "alpha", 0f, 1f)
                                .setDuration(200)
                        objectAnimator.startDelay = 300
                        objectAnimator.start()

                        val set1 = AnimatorSet()
                        set1.play(ObjectAnimator.ofFloat(mLlShareContainer, "translationY",
                                AppUtil.dpToPx(40f).toFloat(),
                                0f).setDuration(600))
                                .with(ObjectAnimator.ofFloat(mLlShareContainer, "alpha", 0f, 1f).setDuration(200))
                        set1.startDelay = 300
                        set1.start()
                    }
                })
                .build()
        mBlurBackground.controller = controller

        mSdvCardPreview = view.findViewById(R.id.sdvCardPreview)
        // These half-screen sizes are what the scale and translation math in onFinalImageSet reads
        // back from layoutParams.
        mSdvCardPreview.layoutParams.width = resources.displayMetrics.widthPixels / 2
        mSdvCardPreview.layoutParams.height = resources.displayMetrics.heightPixels / 2
        mTvDone = view.findViewById(R.id.tvDone)
        mTvDone.setOnClickListener(this)

        mLlShareContainer = view.findViewById(R.id.llShareContainer1)
        mLlShareFacebook = view.findViewById(R.id.llShareToFacebook)
        mLlShareFacebook.setOnClickListener(this)

        mLlShareInstagram = view.findViewById(R.id.llShareToInstagram)
        mLlShareInstagram.setOnClickListener(this)

        mLlShareWhatsApp = view.findViewById(R.id.llShareToWhatsapp)
        mLlShareWhatsApp.setOnClickListener(this)
    }

    /**
     * actionId is one of the two panel buttons or -1 from the masks and from saving. The chosen
     * panel is shown, opaque and at least anchored, and its button is checked. The other panel is
     * hidden at once if it is already collapsed, and otherwise told to collapse, after which its
     * slide listener fades and hides it.
     */
    private fun updatePanelState(actionId: Int) {
        val tvLyricsAction = actionId == R.id.tvLyricsAction
        if (tvLyricsAction) {
            mChooseLyricsPanel.visibility = View.VISIBLE
            mChooseLyricsPanel.alpha = 1f
            if (mChooseLyricsPanel.panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                mChooseLyricsPanel.panelState = SlidingUpPanelLayout.PanelState.ANCHORED
            }
            if (mChooseLyricsPanel.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                // An expanded panel covers the card, so the card text and the controls are hidden,
                // matching the end state of applyPanelOffset.
                setPanelAlpha(0f)
            } else {
                setPanelAlpha(1f)
            }
            mTvLyricsAction.isChecked = true
        } else {
            // The actionId > 0 test tells a tap on the other button apart from -1, which only
            // collapses the panel and leaves it showing.
            if (actionId > 0 && mChooseLyricsPanel.panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                mChooseLyricsPanel.visibility = View.INVISIBLE
            } else {
                mChooseLyricsPanel.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }
            // For -1, a panel that stays visible keeps its button checked, so its slide listener
            // neither fades nor hides it as it collapses; after a button tap, the unchecked state
            // lets the listener fade it out.
            mTvLyricsAction.isChecked = actionId < 0 && mChooseLyricsPanel.visibility == View.VISIBLE
        }

        val tvImagesAction = actionId == R.id.tvImagesAction
        if (tvImagesAction) {
            mChooseImagePanel.visibility = View.VISIBLE
            mChooseImagePanel.alpha = 1f
            if (mChooseImagePanel.panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                mChooseImagePanel.panelState = SlidingUpPanelLayout.PanelState.ANCHORED
            }
            if (mChooseImagePanel.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                setPanelAlpha(0f)
            } else {
                setPanelAlpha(1f)
            }
            mTvImagesAction.isChecked = true
        } else {
            if (actionId > 0 && mChooseImagePanel.panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                mChooseImagePanel.visibility = View.INVISIBLE
            } else {
                mChooseImagePanel.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }
            mTvImagesAction.isChecked = actionId < 0 && mChooseImagePanel.visibility == View.VISIBLE
        }
    }

    /**
     * Maps progress to the mask's alpha; for example, 30 out of 100 gives 0.3.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        seekBar?.let {
            mMask.alpha = seekBar.progress.toFloat() / seekBar.max
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    private lateinit var mMask: View
    private lateinit var mSdvBackground: SimpleDraweeView
    private lateinit var mTvZoomInText: ImageView
    private lateinit var mTvLyricsContent: ZoomableTextView
    private var mBackgroundAdapter: LyricsTagPagerAdapter? = null
    private lateinit var mRvLyrics: RecyclerView
    private lateinit var mTlBackgrounds: TabLayout
    private lateinit var mTvNonetworkHint: TextView
    private lateinit var mTvTryAgain: TextView
    private lateinit var mTvWatermarkAppName: TextView
    private lateinit var mTvWatermarkArtist: TextView
    private lateinit var mTvWatermarkTrackName: TextView
    private var shareFinished = false
    override fun onDestroy() {
        super.onDestroy()
        // Logs the share event here only if no share callback has logged it already, so each
        // screen logs it exactly once.
        if (!shareFinished) {
            mViewModel.logShareEvent()
        }
        // Drops a save still in progress so its callbacks do not touch views after destruction.
        mDisposables.dispose()
    }

    private lateinit var mVpBackgrounds: ViewPager

    override fun onLocalImageChoose() {
        openImagePicker()
    }

    /**
     * Clearing the background selection marks the share event as being edited.
     */
    override fun onClearSelection() {
        mViewModel.shareEvent.status = "edit"
    }

    override fun onImageSelected(previousButtonId: Int, currentButtonId: Int, backgroundId: String, targetImageUrl: String) {
        mViewModel.selectImage(currentButtonId, previousButtonId, backgroundId, targetImageUrl)
    }

    /**
     * Reuses images already cached in the view model; otherwise it loads them, using the track's
     * own images for the tag at index 0 and tag images for every other index. The adapter is
     * registered afterwards so later imageMap updates reach it too.
     */
    override fun onImageAdapterAdded(adapter: LyricsImageAdapter) {
        val imageList = mViewModel.imageMap.value?.get(adapter.tagId) ?: mutableListOf()
        if (imageList.isEmpty()) {
            if (adapter.tagIndex == 0) {
                mViewModel.loadTrackImages(adapter.tagId)
            } else {
                mViewModel.loadTagImages(adapter.tagId)
            }
        } else {
            adapter.setImages(imageList, mViewModel.selectedPosition.value)
        }
        mImageAdapters.add(adapter)

    }

    override fun onImageAdapterRemoved(adapter: LyricsImageAdapter) {
        mImageAdapters.remove(adapter)
    }

    /**
     * The picker's current value from c() is saved and restored through a() in onActivityResult;
     * a(1) is applied only while this picker is open.
     */
    private fun openImagePicker() {
        val imagePicker = ImagePicker.getInstance()
        savedPickerLimit = imagePicker.c()
        imagePicker.a(1)
        val intent = Intent(context, ImageGridActivity::class.java)
        startActivityForResult(intent, GALLERY_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.debug(logTag, "requestCode: $requestCode, resultCode: $resultCode, data: $data")
        when (requestCode) {
            GALLERY_REQUEST_CODE -> {
                // Restored before any early return, so a cancelled pick also puts the picker back
                // to its saved setting.
                ImagePicker.getInstance().a(savedPickerLimit)
                if (data == null) {
                    return
                }
                val list = data.getSerializableExtra("extra_result_items") ?: return
                @Suppress("UNCHECKED_CAST")
                (list as ArrayList<ImageItem>).let {
                    mViewModel.shareEvent.background_type = "local"
                    mViewModel.shareEvent.background_id = ""
                    mViewModel.selectedPosition.postValue(arrayOf(0, 0))
                    mViewModel.targetImageUrl.setValue(Uri.fromFile(it[0].path).toString())
                    LyricsImageAdapter.clearSelectedView()
                }
            }
            // The share manager launches this request for the Facebook share, and its result code
            // decides the recorded status.
            FACEBOOK_SHARE_REQ_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    mViewModel.shareEvent.status = "success"
                } else {
                    mViewModel.shareEvent.status = "canceled"
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }

        // Every result also reaches the share manager, except gallery results that returned early
        // above.
        shareManager.dispatchActivityResult(requestCode, resultCode, data)
    }

    /**
     * shareFinished stops onDestroy from logging the same event a second time.
     */
    override fun onShareComplete(platform: Platform) {
        mViewModel.shareEvent.status = "success"
        shareFinished = true
        mViewModel.logShareEvent()
    }

    override fun onShareCancel(platform: Platform) {
        // For Instagram, both a cancel and an error are recorded as success.
        if ("instagram" == mViewModel.shareEvent.share_platform) {
            mViewModel.shareEvent.status = "success"
        } else {
            mViewModel.shareEvent.status = "canceled"
        }
        shareFinished = true
        mViewModel.logShareEvent()
    }

    override fun onShareError(platform: Platform, e: Exception?) {
        if ("instagram" == mViewModel.shareEvent.share_platform) {
            mViewModel.shareEvent.status = "success"
        } else {
            mViewModel.shareEvent.status = "failed"
        }
        shareFinished = true
        mViewModel.logShareEvent()
    }
}
