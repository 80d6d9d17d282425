/*
 * Displays an artist page as a RecyclerView whose adapter is the presenter's header, and this
 * fragment is set as that header's ArtistActionListener. Track, album, artist, section, menu and
 * follow callbacks are each forwarded to the presenter, with album clicks logged first. A scroll
 * listener sums vertical scroll offsets and fades the title in as the list passes a band anchored
 * at titleHeight. loadData is empty: content starts when initView ends with presenter.showHeader.
 * onDetach posts a PageDetachedEvent and calls hideHeader, and onDestroy removes the scroll
 * listener.
 */
package com.aldenor.android.bach.artist

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.artist.adapter.ArtistActionListener
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.event.PageDetachedEvent
import com.aldenor.android.bach.common.info.UrlInfo
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.image.AsyncImageView
import com.aldenor.android.common.router.GroupType

class ArtistFragment : BaseFragment<ArtistPresenter>(PageRegistry.artistPage), ArtistActionListener {
    /**
     * Stays 0 until initView sets it from AppUtil.dpToPx(240f); it marks where the title fade is
     * anchored.
     */
    private var titleHeight = 0

    // Fades the title in as the header scrolls out of sight
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // Running total of every dy since the listener was added, so it tracks how far the list is
        // scrolled down from where it started.
        private var scrollY = 0
        override fun onScrolled(view: RecyclerView, i: Int, i1: Int) {
            super.onScrolled(view, i, i1)
            // Once the fragment is no longer added, its view may be gone, so scroll events are
            // ignored.
            if (this@ArtistFragment.isNotAdded()) {
                return
            }
            scrollY += i1
            Log.i("ArtistFragment", i.toString() + ", " + i1 + ", " + scrollY)
            // alpha = (scrollY - (titleHeight - 1.2 * h)) / h, where h is the title's height. For
            // example, with titleHeight 600 and h 50 the fade starts at 540: scrollY 540 gives 0,
            // 565 gives 0.5 and 590 gives 1.
            val f = (scrollY.toFloat() - (titleHeight.toFloat() - this@ArtistFragment.view!!.findViewById<TextView>(R.id.titleView).height
                * 1.2f)) * 1.0f / this@ArtistFragment.view!!.findViewById<TextView>(R.id.titleView).height
            // The value is clamped to 0..1 before it is used as the alpha.
            this@ArtistFragment.view!!.findViewById<TextView>(R.id.titleView).setAlpha(
                if (f > 1.0f) 1.0f else (if (f < 0.0f) 0.0f else f)
            )
        }
    }

    protected fun newPresenter(context: Context): ArtistPresenter {
        return ArtistPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_artist
    }

    override fun initView(contentView: View, bundle: Bundle?) {
        // Orientation 1 is LinearLayoutManager.VERTICAL, and the list is not reversed.
        view!!.findViewById<RecyclerView>(R.id.svArtist).setLayoutManager(LinearLayoutManager(getContext(), 1, false))
        view!!.findViewById<RecyclerView>(R.id.svArtist).setAdapter(presenter.header)
        // Header clicks come back to the ArtistActionListener overrides below.
        presenter.header.setListener(this)
        titleHeight = AppUtil.dpToPx(240.0f)
        view!!.findViewById<RecyclerView>(R.id.svArtist).addOnScrollListener(scrollListener)
        view!!.findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val activity: FragmentActivity? = this@ArtistFragment.getActivity()
                if (activity != null) {
                    activity.onBackPressed()
                }
            }
        })
        // Called last, after the adapter, the listener and titleHeight are all in place.
        presenter.showHeader()
    }

    override fun createPresenter(context: Context): ArtistPresenter {
        return newPresenter(context)
    }

    override fun onTrackPlay(i: Int) {
        presenter.playTrack(i)
    }

    override fun onAlbumClick(albumInfo: Album, i: Int) {
        // The click is logged with the album id and its position before the album opens.
        getEventLog().onGroupClick(albumInfo.albumId, GroupType.Album, i)
        presenter.openAlbum(albumInfo.toAlbumInfo())
    }

    override fun onArtistClick(id: String) {
        presenter.openHotSong(id)
    }

    override fun onSectionClick(id: String) {
        presenter.openAlbumList(id)
    }

    override fun onTrackMenuClick(trackInfo: Track) {
        presenter.showTrackMenu(trackInfo.toTrackInfo())
    }

    /**
     * A true flag logs a click event for the id, and false logs a show event.
     */
    override fun onFollowChanged(z: Boolean, id: String) {
        if (z) {
            presenter.logClickEvent(id, z)
        } else {
            presenter.logShowEvent(id)
        }
    }

    override fun loadData() {

    }

    fun setTitle(title: String) {
        view!!.findViewById<TextView>(R.id.titleView).setText(title as CharSequence)
    }

    fun showArtistImage(urlInfo: UrlInfo) {
        // The URL comes from urlInfo, given the image view that will display it.
        view!!.findViewById<AsyncImageView>(R.id.ivArtist).setUrl(urlInfo.getImgUrl(view!!.findViewById<AsyncImageView>(R.id.ivArtist)))
    }

    override fun onDetach() {
        super.onDetach()
        EventBusHelper.post(PageDetachedEvent())
        // Runs after the detach event has been posted.
        presenter.hideHeader()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is nullable here; when it is null, removing the listener is skipped.
        val rView = view?.findViewById<RecyclerView>(R.id.svArtist)
        rView?.removeOnScrollListener(scrollListener)
    }
}
