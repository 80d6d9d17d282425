/*
 * Shows downloaded tracks in a track-management fragment that only offers deletion, and sends
 * delete requests back to a DownloadTrackViewModel. The activity is registered on the event bus
 * from onCreate until onDestroy. Media error events that arrive in that window are handed to the
 * view model, which updates track state. The view model is created and refreshed before its tracks
 * are observed. The fragment must already sit in the layout under R.id.container.
 */
package com.aldenor.android.bach.mymusic.download

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.datalog.datalogevents.GroupDelEvent
import com.aldenor.android.bach.common.datalog.logger.SceneDataLogFactory
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.event.MediaErrorEvent
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.track.ManageTrackFragment
import com.aldenor.android.common.arch.BaseActivity2
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType
import com.bytedance.common.utility.Logger
import com.ss.android.messagebus.Subscriber
import com.ss.android.messagebus.ThreadMode

class ManageDownloadActivity : BaseActivity2(PageRegistry.manageDownloadPage), ManageTrackFragment.ActionListener {

    private lateinit var viewModel: DownloadTrackViewModel
    /**
     * Built while the activity is being constructed, from getCurrentState(). Every delete event
     * from onDeleteTracks is logged through this logger.
     */
    private val datalogger = SceneDataLogFactory.create(getCurrentState())
    private var manageFragment:ManageTrackFragment?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setScene("", GroupType.None, PageType.Detail)
        viewModel = ViewModelProviders.of(this).get(DownloadTrackViewModel::class.java)
        EventBusHelper.register(this)
        // The cast is non-nullable, so it throws unless the layout already holds a
        // ManageTrackFragment under R.id.container.
        manageFragment = supportFragmentManager.findFragmentById(R.id.container) as ManageTrackFragment

        // This sets up the fragment for delete only: no download button, no select mode, and no
        // drag or swipe.
        manageFragment?.setShowDelete(true)
        manageFragment?.setShowDownload(false)
        manageFragment?.setSelectMode(false)
        manageFragment?.setDragEnabled(false)
        manageFragment?.setSwipeEnabled(false)
        viewModel.refreshTracks()
        // Each non-null list is passed whole to addDownloadedTracks; null emissions are ignored.
        viewModel.tracks.observe(this, Observer {
            if(it != null){
                manageFragment?.addDownloadedTracks(it)
            }
        })
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_playlist_manage
    }

    override fun onCancel() {
        onBackPressed()
    }

    /**
     * Copies the selection into a new list and logs one GroupDelEvent per track, keyed by its
     * track id. Then it makes a single removeTracks call. An empty selection logs nothing and
     * passes an empty list.
     */
    override fun onDeleteTracks(selectedItems: Collection<Track>) {
        val removeItems = mutableListOf<Track>()
        for (selectedItem in selectedItems) {
            removeItems.add(selectedItem)

            // 点击删除按钮埋点
            val j1 = GroupDelEvent()
            j1.group_type = GroupType.Track.label
            j1.group_id = selectedItem.getTrackId()
            datalogger.logEvent(j1)
        }
        viewModel.removeTracks(removeItems)
    }

    /**
     * This only fires while the activity is registered, between onCreate and onDestroy, and always
     * on the UI thread.
     */
    @Subscriber(mode = ThreadMode.UI)
    fun onDownloadEvent(event: MediaErrorEvent) {
        Logger.c("DownloadManager", "refreshDataSet, $event")
        viewModel.updateTrackState(event)
    }
}
