/*
 * Drives the playlist page: onCreate reads the playlist id and an optional cover from the page
 * arguments, starts loading through the fragment-scoped PlaylistViewModel, then subscribes the
 * fragment to its playlist, loading, error, hasMore and errorType LiveData. Later calls forward
 * user actions to that view model, and onStart reloads whenever the view model reports the
 * playlist dirty.
 */
package com.aldenor.android.bach.collection.playlist

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.info.UrlInfo
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType
import com.bytedance.common.utility.f

class PlaylistPresenter(context: Context, val fragment: PlaylistFragment) : BasePresenter<MvpView>(context) {

    /**
     * Empty until onCreate runs; the collect calls below send whatever it holds, so they belong
     * after onCreate.
     */
    private var playlistId = ""

    private var imageUrlInfo: UrlInfo? = null

    /**
     * Resolved per fragment, so the presenter and anything else asking this fragment for
     * PlaylistViewModel share one instance.
     */
    private val viewModel = ViewModelProviders.of(fragment).get(PlaylistViewModel::class.java)

    override fun onCreate(bundle: Bundle?, savedInstanceState: Bundle?) {
        super.onCreate(bundle, savedInstanceState)
        playlistId = bundle?.getString("playlist_id") ?: ""
        imageUrlInfo = bundle?.getParcelable("EXTRA_IMG_URL")
        f.c("handleDeepLink", "playlist:$playlistId")
        setScene(playlistId, GroupType.Playlist, PageType.List)
        viewModel.loadPlaylist(playlistId)
        viewModel.playlist.observe(fragment, Observer { playlist ->
            if (playlist != null) {
                // a cover passed in with the page arguments takes the place of the loaded one
                imageUrlInfo?.let { playlist.urlCover = it }
                fragment.bindPlaylist(playlist)
            }
        })
        viewModel.loading.observe(fragment, Observer {
            // Comparing against true sends a null value down the hide branch, which also finishes
            // any pending refresh.
            if (true == it) fragment.showLoading()
            else {
                fragment.hideLoading()
                fragment.finishRefresh()
            }
        })
        viewModel.error.observe(fragment, ErrorMessageObserver)
        // A null hasMore leaves the refresh setting untouched.
        viewModel.hasMore.observe(fragment, Observer { it?.let { fragment.setRefreshEnabled(it) } })
        viewModel.errorType.observe(fragment, CollectFailedObserver)
    }

    override fun onStart() {
        super.onStart()
        if (viewModel.isPlaylistDirty()) viewModel.refresh(true)
    }

    fun setCollectState(collect: Boolean) {
        if (collect) viewModel.collectPlaylist(playlistId)
        else viewModel.uncollectPlaylist(playlistId)
    }

    fun appendTracks(tracks: List<Track>) {
        viewModel.addTracks(tracks)
    }

    fun setEditMode(boolean: Boolean) = viewModel.refresh(boolean)
}
