/*
 * Screen for the daily mix channel that creates a DailyMixAdapter as its presenter and forwards
 * list and button clicks to it. initView attaches a pull header that zooms the cover image and a
 * listener that asks the presenter to refresh. The first instance in the process starts with a
 * forced refresh, and later instances load through buildLoadingDialog instead. The presenter calls
 * finishRefresh once loading reports false.
 */
package com.aldenor.android.bach.feed.channel.dailymix

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.widget.refresh.ChannelRefreshHeader as ZoomRefreshHeader
import com.aldenor.android.bach.feed.channel.ChannelTracksFragment
import com.aldenor.android.common.arch.MvpPresenter
import com.aldenor.android.common.image.AsyncImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.a.j
import com.scwang.smartrefresh.layout.c.d

class DailyMixFragment : ChannelTracksFragment<DailyMixAdapter>(PageRegistry.personalizedPage) {
    companion object {
        // Only the first page opened in this process triggers a network refresh
        private var initialLoadDone = false
    }
    private lateinit var mRefreshView: SmartRefreshLayout
    private var coverScaleHelper: ZoomRefreshHeader? = null
    /**
     * True only from the first instance's start until the next refresh callback, which passes it
     * on and clears it so later pulls do not force.
     */
    private var forceRefresh = false

    override fun createPresenter(context: Context): DailyMixAdapter {
        return createAdapter(context)
    }

    override fun initView(contentView: View, bundle: Bundle?) {
        super.initView(contentView, bundle)
        mRefreshView = contentView.findViewById(R.id.pageContainer)
        coverScaleHelper = ZoomRefreshHeader(context!!, mRefreshView, object : ZoomRefreshHeader.OnPullListener {
            override fun onPull(isStart: Boolean, scrollY: Float) {
                // Zoom the cover and stretch the mask while the header is pulled
                val root = view
                // The fragment may be detached or its view gone while the header still reports
                // pulls, so both are checked before the images are touched.
                if (!isNotAdded() && root?.findViewById<AsyncImageView>(R.id.ivCover) != null) {
                    val ivCover = root.findViewById<AsyncImageView>(R.id.ivCover)
                    // The cover grows a third as fast as the mask: scrollY 0.6 gives a cover scale
                    // of 1.2 and a mask scaleY of 1.6.
                    ivCover.scaleX = 1 + scrollY / 3
                    ivCover.scaleY = 1 + scrollY / 3
                    root.findViewById<ImageView>(R.id.ivMask).scaleY = 1 + scrollY
                }
            }
        })
        coverScaleHelper?.let {
            mRefreshView.a(it)
        }
        mRefreshView.a(object : d {
            override fun a_(layout: j) {
                // The flag is read before it is cleared, so only the first refresh after start
                // passes true.
                presenter.refresh(forceRefresh)
                forceRefresh = false
            }
        })
        mRefreshView.b(true)
        if (!initialLoadDone) {
            initialLoadDone = true
            forceRefresh = true
            mRefreshView.i()
        } else {
            presenter.buildLoadingDialog()
        }
    }

    /**
     * The adapter constructor reads context!! and obtains the view model from this fragment, so it
     * must be created while the fragment is attached.
     */
    protected fun createAdapter(context: Context): DailyMixAdapter {
        return DailyMixAdapter(this)
    }

    /**
     * Opens the track menu for that position; no item is removed here.
     */
    override fun onItemRemoved(position: Int) {
        presenter.showTrackMenu(position)
    }

    override fun onDownloadClicked() {
        presenter.openManageSongs()
    }

    override fun onPlayAllClicked() {
        presenter.playTracks()
    }

    override fun onItemSelected(position: Int) {
        presenter.playTrack(position)
    }

    fun finishRefresh() {
        mRefreshView.g()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
