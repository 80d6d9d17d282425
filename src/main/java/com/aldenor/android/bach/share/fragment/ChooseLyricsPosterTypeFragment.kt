/*
 * Shows a two-page `ViewPager` where the user picks a lyrics video (page 0) or a lyrics card (any
 * other page). The adapter plays a preview clip on page 0 through a player drawn into a
 * `TextureView`, and the fragment reacts to page taps through a position tag on each page. Tapping
 * page 0 runs `LyricsVideoGenerator` and navigates with the produced file path only on success;
 * other pages navigate straight to the card screen. Scrolling slides the pager sideways by its
 * start margin and swaps the title, and views and generator are torn down in
 * `onDestroyView`/`onDestroy`.
 */
package com.aldenor.android.bach.share.fragment

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment2
import com.aldenor.android.bach.common.db.Media
import com.aldenor.android.bach.common.net.VideoEngineNetworkClient
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.share.lyricsvideo.LyricsVideoGenerator
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.image.AsyncImageView
import com.bytedance.common.utility.f
import com.ss.ttvideoengine.Resolution
import com.ss.ttvideoengine.e_2
import com.ss.ttvideoengine.f.a
import com.ss.ttvideoengine.h
import kotlinx.android.synthetic.main.share_fragment_choose_lyrics_poster_type.*

class ChooseLyricsPosterTypeFragment: BaseFragment2(PageRegistry.lyricsSharePage), ViewPager.OnPageChangeListener, View.OnClickListener {

    // Holds at most one generator; each new start cancels and replaces the previous one.
    private var posterGenerator: LyricsVideoGenerator? = null
    private lateinit var mVpLyricsPosterType: ViewPager
    private lateinit var titleView: TextView
    private var adapter: LyricsPosterTypeAdapter? = null

    // Read from the pager's layout params in `onViewCreated`; it stays 0 when they are not margin
    // params, which disables the sliding effect in `onPageScrolled`.
    private var marginStart = 0

    override fun getLayoutId() = R.layout.share_fragment_choose_lyrics_poster_type

    override fun onViewCreated(contentView: View, savedInstanceState: Bundle?) {
        // All view setup runs only while an activity is attached.
        activity?.let { finalActivity ->
            titleView = contentView.findViewById<TextView>(R.id.tvTitle)

            contentView.findViewById<View>(R.id.ivBack).setOnClickListener(this)

            mVpLyricsPosterType = contentView.findViewById(R.id.share_vpLyricsPosterType)
            adapter = LyricsPosterTypeAdapter(finalActivity, this)
            mVpLyricsPosterType.adapter = adapter
            mVpLyricsPosterType.setPageTransformer(false, DepthPageTransformer())
            mVpLyricsPosterType.pageMargin = AppUtil.dpToPx(20f)
            mVpLyricsPosterType.addOnPageChangeListener(this)

            contentView.findViewById<View>(R.id.ivBack).setOnClickListener(this)

            val lp = mVpLyricsPosterType.layoutParams
            if (lp is ViewGroup.MarginLayoutParams) {
                marginStart = lp.marginStart
                // Starts shifted left by the full margin, which matches what `onPageScrolled`
                // computes at offset 0.
                mVpLyricsPosterType.translationX = -marginStart.toFloat()
            }
        }
    }

    private fun startLyricsVideo() {
        // Cancelled first so only the newest generator can deliver a result.
        posterGenerator?.cancel()

        activity?.let { finalActivity ->
            val bundle = (arguments ?: Bundle())
            // Missing arguments become empty strings and are still passed to the generator.
            val trackId = arguments?.getString("track_id") ?: ""
            val videoId = arguments?.getString("vid") ?: ""

            posterGenerator = LyricsVideoGenerator(finalActivity, videoId, trackId, object : LyricsVideoGenerator.GenerateCallback{
                override fun onResult(media: Media?, error: ErrorCode) {
                    posterGenerator?.cancel()
                    val outFile = media?.file
                    // Navigates only when the code equals `ErrorCode.success()` and a file exists.
                    // A success code with no file still falls to the toast and shows that code's
                    // message.
                    if (error == ErrorCode.success() && outFile != null) {
                        bundle.putString("vid_file", outFile.path)
                        navigate(R.id.action_to_lyrics_video_fragment, bundle)
                    } else {
                        ToastUtil.showMessage(error.message)
                    }
                }
            })

            posterGenerator?.download()
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        f.c(logTag, "postion: $position"
                + ", positionOffset: $positionOffset"
                + ", positionOffsetPixels: " + positionOffsetPixels)
        // Position is 0 only while between page 0 and page 1. With `marginStart` 40: offset 0
        // gives -40, offset 0.5 gives 0 and offset near 1 gives almost +40. On page 1 the last
        // value is kept.
        if (position == 0) {
            mVpLyricsPosterType.translationX = (positionOffset - 0.5f) * 2 * marginStart
        }
    }

    override fun onPageSelected(position: Int) {
        when (position) {
            // Uses the synthetic `tvTitle` view for the same id that `titleView` was looked up
            // with.
            0 -> tvTitle.setText(R.string.title_lyrics_video)

            1 -> tvTitle.setText(R.string.title_lyrics_card)
        }
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.ivBack -> NavHostFragment.findNavController(this).navigateUp()

            else -> {
                // Page views carry their position under `R.id.tag_position` from
                // `instantiateItem`. Clicks on views without an `Int` tag do nothing.
                when(val position = v.getTag(R.id.tag_position)) {
                    is Int ->
                        when(position) {
                            0 -> startLyricsVideo()

                            else -> navigate(R.id.action_to_lyrics_card_fragment, arguments)
                        }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Clearing the adapter makes `ViewPager` destroy the pages it holds, which reaches
        // `destroyItem` and releases the preview player and surface while the views still exist.
        mVpLyricsPosterType.adapter = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancelled so a generation still running cannot call back and navigate after the fragment
        // is gone.
        posterGenerator?.cancel()
    }

    // Scales and fades pages linearly with their offset from the centre. At position 0 scale and
    // alpha are 1; at -0.5 scale is 0.9 and alpha 0.75; at ±1 scale is 0.8 and alpha 0.5.
    class DepthPageTransformer : ViewPager.PageTransformer {
        companion object {
            private const val MIN_SCALE = 0.8f
        }

        override fun transformPage(page: View, position: Float) {
            val scale = when {
                // Both branches give 1 - 0.2·|position|, so neighbouring pages at ±1 end at
                // `MIN_SCALE`.
                position < 0 -> position * (1 - MIN_SCALE) + 1
                else -> -position * (1 - MIN_SCALE) + 1
            }
            val alpha = when {
                position < 0 ->
                    0.5f * position + 1

                else ->
                    -0.5f * position + 1
            }

            when {
                // Pages left of centre pivot on their right edge and pages to the right on their
                // left edge, so both shrink toward the centred page.
                position < 0 -> {
                    page.pivotX = page.width.toFloat()
                    page.pivotY = page.height.toFloat() / 2
                }

                else -> {
                    page.pivotX = 0f
                    page.pivotY = page.height.toFloat() / 2
                }
            }

            page.scaleX = scale
            page.scaleY = scale

            // `abs` keeps alpha non-negative for pages more than two widths away, where the linear
            // formula would go below zero.
            page.alpha = Math.abs(alpha)
        }
    }

    // Always serves two pages. Page 0 owns the preview player and its surface and listens to its
    // `TextureView` through this adapter, while the other page shows a static cover; both pass
    // clicks to the fragment.
    class LyricsPosterTypeAdapter(private val context: Context, private val onClickListener: View.OnClickListener)
        : android.support.v4.view.PagerAdapter(), TextureView.SurfaceTextureListener {

        companion object {
            private const val TAG = "LyricsPosterTypeAdapter"
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
            f.c(TAG, "onSurfaceTextureSizeChanged")
            attachSurface(surface)
        }

        /**
         * Wraps the current `SurfaceTexture`; it is replaced on every attach and released in
         * `destroyItem`.
         */
        private var playerSurface: Surface? = null

        /**
         * Stores and hands the new surface to the player before releasing the previous one. When
         * no player exists, no `Surface` is created at all.
         */
        private fun attachSurface(texture: SurfaceTexture?) {
            player?.let {
                val old = playerSurface
                val next = Surface(texture)
                playerSurface = next
                it.a(next)
                old?.release()
                it.e()
            }
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
            f.c(TAG, "onSurfaceTextureUpdated")
        }

        /**
         * Returning true lets the `TextureView` release its `SurfaceTexture` itself; the wrapping
         * `Surface` is only released in `destroyItem`.
         */
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
            return true
        }

        /**
         * Both first availability and size changes rebuild the surface through `attachSurface`.
         */
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
            f.c(TAG, "onSurfaceTextureUpdated")
            attachSurface(surface)
        }

        /**
         * Created each time page 0 is instantiated and cleared in `destroyItem` for position 0.
         */
        private var player: e_2? = null

        override fun isViewFromObject(view: View, `object`: Any) = view == `object`

        override fun getCount() = 2

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var itemView: View
            when(position) {
                0 -> {
                    itemView = LayoutInflater.from(context).inflate(R.layout.share_item_lyrics_poster_type_video, container, false)
                    itemView.findViewById<TextView>(R.id.share_tvTitle).setText(R.string.title_lyrics_video)

                    val textureView: TextureView = itemView.findViewById(R.id.share_tvVideo)
                    textureView.setSurfaceTextureListener(this)
                    // Built with the application context so it does not keep the adapter's context
                    // alive.
                    player = e_2(AppUtil.context.applicationContext, 0)

                    player?.let {
                        it.a(4, 2)
                        it.a(Resolution.SuperHigh)
                        // The source is a raw resource URI built from the package name and the
                        // resource id.
                        it.e("android.resource://${context.applicationContext.packageName}/${R.raw.share_example_lyrics_video}")
                        it.a(VideoEngineNetworkClient())
                        it.a(VideoPlayerListener())
                    }

                    // This tag is what the fragment's `onClick` reads to pick between video
                    // generation and the card screen.
                    itemView.setTag(R.id.tag_position, position)
                    itemView.setOnClickListener(onClickListener)

                    container.addView(itemView)
                }

                else -> {
                    itemView = LayoutInflater.from(context).inflate(R.layout.share_item_lyrics_poster_type_img, container, false)
                    itemView.findViewById<TextView>(R.id.share_tvTitle).setText(R.string.title_lyrics_card)

                    val aiv = itemView.findViewById<AsyncImageView>(R.id.share_aivCover)
                    itemView.setTag(R.id.tag_position, position)
                    itemView.setOnClickListener(onClickListener)

                    aiv.setActualImageResource(R.drawable.share_choose_poster_type_lyrics_bg)

                    container.addView(itemView)
                }

            }

            return itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Only page 0 owns player resources. Nulling `player` and `playerSurface` makes later
            // surface callbacks do nothing until page 0 is created again.
            if (position == 0) {
                player?.g()
                player?.h()
                player = null
                playerSurface?.release()
                playerSurface = null
            }
            container.removeView(`object` as View)
        }

        /**
         * Most callbacks only log under the adapter's `TAG`; only `d(player)` acts on the player.
         */
        class VideoPlayerListener : h {
            override fun a(player: e_2?, ms: Int) {

            }

            override fun a(player: e_2?) {
                f.c(TAG, "onRenderStart")

            }

            override fun b(player: e_2?) {
                f.c(TAG, "onPrepare")
            }

            override fun c(player: e_2?) {
                f.c(TAG, "onPrepared")
            }

            override fun b(player: e_2?, playbackState: Int) {
                f.c(TAG, "onPlaybackStateChanged")
            }

            // Loops the preview video.
            override fun d(player: e_2?) {
                player?.e()
                f.c(TAG, "onCompletion")
            }

            override fun a(player: e_2?, videoWidth: Int, videoHeight: Int) {
                f.c(TAG, "onVideoSizeChanged")

            }

            override fun c(player: e_2?, percent: Int) {
                f.c(TAG, "onBufferingUpdate")
            }

            override fun d(player: e_2?, percent: Int) {
                f.c(TAG, "onBufferingUpdate")
            }

            override fun a(status: Int) {
                f.c(TAG, "onVideoStatusException, status: $status")
            }

            /**
             * Errors are only logged; the page keeps showing whatever was last rendered.
             */
            override fun a(error: a?) {
                f.c(TAG, "onError, $error")
            }
        }
    }
}
