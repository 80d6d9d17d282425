/*
 * Shows the local tracks in a ManageTrackFragment for editing, with only deletion enabled. The
 * activity loads tracks through LocalMusicViewModel and pushes each published list into the
 * fragment. Deletions go back through the ViewModel, whose repost refreshes the fragment.
 */
package com.aldenor.android.bach.mymusic.download.localmusic

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.widget.LoadingDialog
import com.aldenor.android.bach.track.ManageTrackFragment
import com.aldenor.android.common.arch.BaseActivity2
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType

class ManageLocalActivity : BaseActivity2(PageRegistry.manageLocalPage), ManageTrackFragment.ActionListener {

    private lateinit var viewModel : LocalMusicViewModel
    private var manageFragment : ManageTrackFragment? = null
    private lateinit var adapter : LoadingDialog

    override fun getLayoutId() = R.layout.activity_playlist_manage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders ties the ViewModel to this activity, so its list survives
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(LocalMusicViewModel::class.java)
        setScene("", GroupType.None, PageType.Detail)
        adapter = LoadingDialog(this)
        // The container must hold a ManageTrackFragment, or this cast throws.
        manageFragment = supportFragmentManager.findFragmentById(R.id.container)
                as ManageTrackFragment
        // Loading can start before observe because LiveData delivers its latest value once the
        // observer becomes active.
        viewModel.loadTracksSince()
        viewModel.tracks.observe(this, object : Observer<ArrayList<Track>> {
            override fun onChanged(data: ArrayList<Track>?) {
                data?.let {
                    // Each change, including the repost after a deletion, hands the fragment the
                    // full current list.
                    manageFragment?.let { t ->
                        t.addDownloadedTracks(data)
                    }
                }
            }

        })
        // Deletion is the only action left enabled; dragging, swiping, add-to and download are
        // turned off.
        manageFragment?.setShowDelete(true)
        manageFragment?.setDragEnabled(false)
        manageFragment?.setSwipeEnabled(false)
        manageFragment?.setShowAddTo(false)
        manageFragment?.setShowDownload(false)
    }

    override fun onDeleteTracks(selectedItems: Collection<Track>) {
        // Removal goes through the ViewModel, so the fragment is refreshed through the tracks
        // observer, not directly.
        viewModel.removeTracks(selectedItems)
    }

    override fun onCancel() {
        // Cancelling leaves the screen the same way as the back button.
        onBackPressed()
    }
}
