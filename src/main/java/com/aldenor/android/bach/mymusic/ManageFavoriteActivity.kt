/*
 * Screen for removing tracks from the signed-in user's collection, using ManageTrackFragment for
 * the list and FavoriteTrackViewModel for data. onCreate loads the favorites before taking
 * getTracks, since loadFavorites swaps the LiveData that getTracks returns. Deletions selected in
 * the fragment go to the ViewModel, which posts the reduced list back through the same observed
 * LiveData, and each deleted track is logged as a group event.
 */
package com.aldenor.android.bach.mymusic

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle

import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.datalog.logger.SceneDataLogFactory
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.widget.LoadingDialog
import com.aldenor.android.bach.track.ManageTrackFragment
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.arch.BaseActivity2
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType
import com.bytedance.common.utility.Logger

class ManageFavoriteActivity : BaseActivity2(PageRegistry.manageFavoritePage),
    ManageTrackFragment.ActionListener {
    private var trackFragment: ManageTrackFragment? = null
    private lateinit var viewModel: FavoriteTrackViewModel
    private lateinit var progressView: LoadingDialog

    override fun getLayoutId() = R.layout.activity_playlist_manage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setScene("", GroupType.None, PageType.Detail)

        progressView = LoadingDialog(this)
        // The layout must host a ManageTrackFragment in R.id.container; otherwise this cast
        // throws.
        trackFragment = supportFragmentManager.findFragmentById(R.id.container) as ManageTrackFragment

        viewModel = ViewModelProviders.of(this).get(FavoriteTrackViewModel::class.java)
        // Must precede getTracks below; observing first would attach to the placeholder LiveData
        // that loadFavorites replaces.
        viewModel.loadFavorites(AccountManager.getUserId())
        viewModel.getTracks().observe(this, object : Observer<ArrayList<Track>> {
            override fun onChanged(list: ArrayList<Track>?) {
                // Each non-null list, including the one posted after a delete, re-applies the
                // fragment setup with delete shown and drag and swipe off.
                list?.let {
                    trackFragment?.setShowDelete(true)
                    trackFragment?.addDownloadedTracks(it)
                    trackFragment?.setDragEnabled(false)
                    trackFragment?.setSwipeEnabled(false)
                }
            }
        })
    }

    /**
     * Called by the fragment; the visible list changes only when the ViewModel posts the remaining
     * tracks after the uncollect succeeds, while the logging below runs immediately for each
     * selected track.
     */
    override fun onDeleteTracks(selectedItems: Collection<Track>) {
        Logger.e("CollectWork", "doDelete tracks: ${selectedItems.size}")
        viewModel.deleteTracks(selectedItems)

        for (track in selectedItems) {
            dataLogger.logGroup(track.getTrackId(), GroupType.Track)
        }
    }

    override fun onCancel() {
        onBackPressed()
    }

    fun onDownload() {
    }

    /**
     * Initialised when the activity instance is constructed, before onCreate runs, from
     * getCurrentState() at that moment.
     */
    private val dataLogger: DataLogger = SceneDataLogFactory.create(getCurrentState())
}
