/*
 * Drives the album page from a fragment-scoped view model. The id from the saved bundle picks the
 * scene and the album to load, and observers push the album, favorite state and errors to the
 * fragment. setCollected forwards collect toggles, and each start refetches an empty album.
 */
package com.aldenor.android.bach.collection.album

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType

class AlbumPresenter(context: Context, val fragment: AlbumFragment): BasePresenter<MvpView>(context){

    /**
     * Scoped to the fragment, so the fragment and this presenter share one instance.
     */
    private val viewModel = ViewModelProviders.of(fragment).get(AlbumViewModel::class.java)
    private var albumId = ""

    override fun onCreate(savedInstanceState: Bundle?, persistentState: Bundle?) {
        super.onCreate(savedInstanceState, persistentState)
        // A missing bundle or key leaves an empty id, which is still loaded.
        albumId = savedInstanceState?.getString("album_id") ?: ""
        setScene(albumId, GroupType.Album, PageType.List)
        viewModel.loadAlbum(albumId)
        viewModel.album.observe(fragment, Observer {
            fragment.setAlbum(it)
        })
        viewModel.favorite.observe(fragment, Observer {
            // Null values are skipped; true or false becomes the collect state.
            it?.run {
                if(this){
                    fragment.updateCollectState(true)
                } else {
                    fragment.updateCollectState(false)
                }
            }
        })
        viewModel.error.observe(fragment, ErrorCodeObserver)
        viewModel.errorType.observe(fragment, ErrorTypeObserver)
    }

    fun setCollected(collect:Boolean) {
        if(collect){
            viewModel.addAlbumToFavorite()
        } else {
            viewModel.removeAlbumFromFavorite()
        }
    }

    override fun onStart() {
        super.onStart()
        // An album not yet stored with its tracks and artists is fetched from the backend.
        if (viewModel.isAlbumEmpty()) {
            viewModel.refreshAlbum(true)
        }
    }
}
