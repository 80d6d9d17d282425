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
     * Scoped to the fragment, so the presenter and fragment share one AlbumViewModel instance.
     */
    private val viewModel = ViewModelProviders.of(fragment).get(AlbumViewModel::class.java)
    private var albumId = ""

    override fun onCreate(savedInstanceState: Bundle?, persistentState: Bundle?) {
        super.onCreate(savedInstanceState, persistentState)
        // The id comes from savedInstanceState. When it is missing, an empty id is still passed to
        // setScene and the view model.
        albumId = savedInstanceState?.getString("album_id") ?: ""
        setScene(albumId, GroupType.Album, PageType.List)
        viewModel.setAlbumId(albumId)
        viewModel.albumLiveData().observe(fragment, Observer {
            fragment.setAlbum(it)
        })
        viewModel.collectedLiveData().observe(fragment, Observer {
            // A null value is ignored; only true or false switches the view.
            it?.run {
                if(this){
                    fragment.showCollected()
                } else {
                    fragment.showUncollected()
                }
            }
        })
        viewModel.errorCodeLiveData().observe(fragment, ErrorCodeObserver)
        viewModel.errorTypeLiveData().observe(fragment, ErrorTypeObserver)
    }

    fun setCollected(collect:Boolean) {
        if(collect){
            viewModel.collect()
        } else {
            viewModel.unCollect()
        }
    }

    override fun onStart() {
        super.onStart()
        // On every start, a collected state is posted again so the view redraws it. A
        // not-collected state is not re-posted.
        if (viewModel.isCollected()) {
            viewModel.setCollected(true)
        }
    }
}
