/*
 * Hosts a ManageTrackFragment that shows the pending track list in download mode. onCreate sets
 * the scene and looks up the fragment in R.id.container. It then copies
 * PlayingQueueCache.pendingList into selectedTracks and sets the fragment to hide delete, show
 * download and disable dragging and swiping, handing it those tracks. Cancel from the fragment
 * goes back.
 */
package com.aldenor.android.bach.feed.channel

import android.os.Bundle
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.widget.LoadingDialog
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.bach.track.ManageTrackFragment
import com.aldenor.android.common.arch.BaseActivity2
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType

class ManageRecommendTrackActivity : BaseActivity2(PageRegistry.manageRecommendTrackPage), ManageTrackFragment.ActionListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_playlist_manage
    }

    private var trackFragment: ManageTrackFragment? = null
    private lateinit var loadingDialog: LoadingDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setScene("", GroupType.None, PageType.Detail)
        loadingDialog = LoadingDialog(this)
        // The cast is non-null, so onCreate throws if R.id.container does not hold a
        // ManageTrackFragment at this point.
        trackFragment = supportFragmentManager.findFragmentById(R.id.container) as ManageTrackFragment

        // A null pending list leaves selectedTracks empty, and the fragment then gets an empty
        // list.
        PlayingQueueCache.pendingList?.let {
            selectedTracks.addAll(it)
        }
        trackFragment?.setShowDelete(false)
        trackFragment?.setShowDownload(true)
        trackFragment?.addDownloadedTracks(selectedTracks)
        trackFragment?.setDragEnabled(false)
        trackFragment?.setSwipeEnabled(false)
    }

    /**
     * Although declared after onCreate, this property is initialized when the activity is
     * constructed, so it exists before onCreate adds to it.
     */
    private val selectedTracks = arrayListOf<Track>()

    override fun onDeleteTracks(tracks: Collection<Track>) {
    }

    fun onDoneRequested() {
    }

    override fun onCancel() {
        onBackPressed()
    }

}
