/*
 * Shows a list of tracks for bulk management: rows can be selected with a select-all checkbox,
 * reordered by drag, swiped and paged in, and acted on through optional delete, download and
 * add-to-playlist bars. The host activity must implement ActionListener. The fragment reports
 * delete, cancel and load-more requests to it. The show/drag/swipe/select setters store a flag and
 * update the view only if it exists, so they may be called before onCreateView, which then applies
 * the stored flags. Download and add-to open TrackMenuDialog with a TrackMenuPresenter subclass
 * that calls onCancel after delegating to the base presenter. Event-bus handlers scroll to a media
 * row and re-dim the download bar.
 */
package com.aldenor.android.bach.track

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.VideoId
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.event.MediaErrorEvent
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.repository.PlaylistRepository
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.common.widget.AlertDialog2
import com.aldenor.android.bach.common.widget.CustomLoadMoreView
import com.aldenor.android.bach.device.DownloadQuotaManager
import com.aldenor.android.bach.device.MediaManager
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.arch.BaseActivity2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.ss.android.messagebus.Subscriber
import com.ss.android.messagebus.ThreadMode
import kotlinx.android.synthetic.main.fragment_manage_track.*

class ManageTrackFragment : Fragment(), View.OnClickListener, PlaylistManageAdapter.SelectionListener, OnItemDragListener {

    companion object

    private val logTag = "ManangerTrack"

    // These views are nullable because they are found only in onCreateView; setters called earlier
    // just record the flag.
    private var deleteView: View? = null
    private var downloadView: View? = null
    private lateinit var cancelButton: View
    private var addToView: TextView? = null
    private lateinit var allSelectedView: CheckBox
    private lateinit var trackList: RecyclerView
    // Set in onAttach and cleared in onDetach; every call goes through ?., so requests made while
    // detached are dropped.
    private var listener: ActionListener? = null
    // The flags below outlive the view so onCreateView can reapply them to freshly inflated views.
    private var showDelete = false
    private var dragEnabled = false
    private var swipeEnabled = false
    private var selectMode = false
    private var showDownload = true
    private var showAddTo = true
    // Adapter, drag callback and touch helper are created once per fragment and chained: the
    // callback wraps the adapter and the helper wraps the callback.
    private val trackAdapter = PlaylistManageAdapter()
    private val callback = ItemDragAndSwipeCallback(trackAdapter)
    private val itemTouchHelper = ItemTouchHelper(callback)
    // Empty means no playlist: drops are not sent to the server and no playlist is removed from
    // the add-to targets.
    private var playlistId = ""

    // Runs on the UI thread for each MediaErrorEvent; it logs the media's state and asks the
    // adapter to scroll to that media's row.
    @Subscriber(mode = ThreadMode.UI)
    fun getEvent(event: MediaErrorEvent) {
        val media = event.media
        com.bytedance.common.utility.f.c(logTag, "downloadStatusChanged " + media.vid + " " + media.downloadProgress + " " + media.fileStatus)
        trackAdapter.scrollToMedia(media)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscriptions last from onCreate to onDestroy, longer than the view, so handlers reach
        // views only through the adapter or nullable fields.
        EventBusHelper.register(this)
        EventBusHelper.registerSticky(this)
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_manage_track, container, false)
        cancelButton = view.findViewById(R.id.tvCancel)
        cancelButton.setOnClickListener(this)
        allSelectedView = view.findViewById(R.id.ivSelectAll)
        trackAdapter.setSelectionListener(this)
        allSelectedView.setOnClickListener(this)

        deleteView = view.findViewById(R.id.llDelete)
        deleteView?.setOnClickListener(this)
        // Applies the flag stored before the view existed.
        setShowDelete(showDelete)

        downloadView = view.findViewById(R.id.llDownload)
        downloadView?.setOnClickListener(this)
        setShowDownload(showDownload)
        // A dimmed bar stays clickable; onClick checks the quota again and shows the quota message
        // instead of the dialog.
        if (showDownload) {
            if (DownloadQuotaManager.isDownloadAllowed()) {
                downloadView?.alpha = 1f
            } else {
                downloadView?.alpha = 0.6f
            }
        }

        addToView = view.findViewById(R.id.llAddTo)
        addToView?.setOnClickListener(this)
        setShowAddTo(showAddTo)

        trackList = view.findViewById(R.id.svPlaylist)
        trackList.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        trackAdapter.bindToRecyclerView(trackList)
        trackAdapter.setLoadMoreView(CustomLoadMoreView())
        // The fragment fetches no pages itself; each load-more request is passed to the host.
        trackAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                listener?.onLoadMore()
            }
        })
        trackAdapter.setOnItemDragListener(this)
        itemTouchHelper.attachToRecyclerView(trackList)
        // Dragging starts only from a row's ivHandle view and only while dragEnabled is set.
        trackAdapter.enableDragItem(itemTouchHelper, R.id.ivHandle, dragEnabled)
        trackAdapter.swipeEnabled = swipeEnabled
        trackAdapter.setDownloadStatusVisible(selectMode)
        trackAdapter.refresh()

        (trackList.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        return view
    }

    // Keeps the checkbox in step with the adapter, e.g. deselecting one row after select-all
    // unchecks it; the set itself is not used here.
    override fun onSelectionChanged(selectedTracks: Set<Track>, allSelected: Boolean) {
        allSelectedView.isChecked = allSelected
    }

    // Only the drop is acted on, so the move and start callbacks are empty.
    override fun onItemDragMoving(source: RecyclerView.ViewHolder?, from: Int, target: RecyclerView.ViewHolder?, to: Int) {
    }

    override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
    }

    // The track dropped at pos keeps that place in the user's playlist on the server.
    override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
        // The bounds check skips invalid drop positions: with 5 rows, pos -1 or 5 sends nothing. A
        // new repository is made for each drop.
        if (playlistId.isNotEmpty() && pos >= 0 && pos < trackAdapter.data.size) {
            PlaylistRepository().sortTrack(playlistId, trackAdapter.data[pos], pos)
        }
    }

    override fun onClick(v: View?) {
        when {
            // Each action reads the selection at click time.
            v === addToView -> showAddToPlaylist(trackAdapter.getSelectedTracks())
            v === downloadView -> {
                if (DownloadQuotaManager.isDownloadAllowed()) {
                    showDownloadDialog(trackAdapter.getSelectedTracks())
                } else {
                    ToastUtil.showMessage(DownloadQuotaManager.getQuotaMessage())
                }
            }
            v === deleteView -> {
                showDeleteConfirm(trackAdapter.getSelectedTracks())
            }
            v === allSelectedView -> {
                // The checkbox has already toggled when the click arrives, so checked means select
                // all and unchecked means clear; ivSelectAll is the same view as allSelectedView.
                if (ivSelectAll.isChecked) {
                    trackAdapter.selectAll(true)
                } else {
                    trackAdapter.selectAll(false)
                }
            }
            v === cancelButton -> {
                listener?.onCancel()
            }
        }
    }

    // Every method has an empty default, so a host overrides only the callbacks it needs.
    interface ActionListener {
        fun onDeleteTracks(selectedItems: Collection<Track>) {}

        fun onCancel() {}

        fun onLoadMore() {}
    }

    fun setShowDelete(showDelete: Boolean) {
        this.showDelete = showDelete
        if (showDelete) {
            deleteView?.visibility = View.VISIBLE
        } else {
            deleteView?.visibility = View.GONE
        }
    }

    // Select mode shows each row's download status; refresh() rebinds rows so the change appears.
    fun setSelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
        trackAdapter.setDownloadStatusVisible(selectMode)
        trackAdapter.refresh()
    }

    // Handle visibility follows the same flag that gates dragging.
    fun setDragEnabled(dragEnabled: Boolean) {
        this.dragEnabled = dragEnabled
        trackAdapter.enableDragItem(itemTouchHelper, R.id.ivHandle, dragEnabled)
        trackAdapter.setHandleVisible(dragEnabled)
    }

    fun setSwipeEnabled(swipeEnabled: Boolean) {
        this.swipeEnabled = swipeEnabled
        trackAdapter.swipeEnabled = swipeEnabled
    }

    // Action codes: 0 clears the selection, collapses expanded rows and turns swipe off; 1 only
    // clears the selection; 2 selects every row; any other value does nothing.
    fun applyAction(action: Int) {
        when (action) {
            0 -> {
                trackAdapter.clearSelection()
                trackAdapter.collapseItems()
                // Going through the setter also stores the flag, so a later onCreateView keeps
                // swipe off.
                setSwipeEnabled(false)
            }
            1 -> {
                trackAdapter.clearSelection()
            }
            2 -> {
                trackAdapter.selectAll()
            }
        }
    }

    fun setShowDownload(showDownload: Boolean) {
        this.showDownload = showDownload
        if (this.showDownload) {
            this.downloadView?.visibility = View.VISIBLE
        } else {
            this.downloadView?.visibility = View.GONE
        }
    }

    fun setShowAddTo(showAddTo: Boolean) {
        this.showAddTo = showAddTo
        if (this.showAddTo) {
            this.addToView?.visibility = View.VISIBLE
        } else {
            this.addToView?.visibility = View.GONE
        }
    }

    // The hosts hand over their whole list on each change: it replaces the rows, keeping only
    // tracks with a local file.
    fun addDownloadedTracks(tracks: List<Track>) {
        // Order is kept: from A (local file), B (none), C (local file) the rows become A, C.
        val downloadedTracks = ArrayList<Track>()
        for (track in tracks) {
            if (track.hasLocalFile()) {
                downloadedTracks.add(track)
            }
        }
        trackAdapter.setNewData(downloadedTracks)
    }

    // Must be set before a drag ends or the add-to dialog opens for either to use the playlist.
    fun setPlaylistId(id: String) {
        this.playlistId = id
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast at attach time if the host cannot receive the fragment's callbacks.
        if (context is ActionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    private fun showAddToPlaylist(selectedTracks: List<Track>) {
        // An empty selection shows a hint and opens no dialog. A host that is not a BaseActivity2
        // gets no dialog either.
        if (selectedTracks.isEmpty()) {
            ToastUtil.showMessageRes(R.string.alert_choose_add_to_playlist)
            return
        }
        val baseActivity = activity
        if (baseActivity is BaseActivity2) {
            // Adding to a playlist or collecting ends the management screen through onCancel once
            // the base presenter has run.
            val presenter = object : TrackMenuPresenter(baseActivity, baseActivity.sceneState, baseActivity.router) {
                override fun addToPlaylist(dialog: TrackMenuDialog, tracks: List<Track>, target: PlaylistEntity) {
                    super.addToPlaylist(dialog, tracks, target)
                    listener?.onCancel()
                }

                override fun collectTracks(dialog: TrackMenuDialog, tracks: List<Track>) {
                    super.collectTracks(dialog, tracks)
                    listener?.onCancel()
                }
            }
            val builder = TrackMenuDialog.Builder(baseActivity)
            builder.setTracks(selectedTracks.toMutableList())
            val am = AccountManager
            val userData = am.getUserData()
            // Copies the user's playlists so removing the current one leaves the account data
            // untouched.
            val playlists = ArrayList(userData.playlists)
            // the playlist being managed is not offered as a target
            if (playlistId.isNotEmpty()) {
                // Only the first playlist with a matching id is removed.
                playlists.find { it.id == playlistId }?.let {
                    playlists.remove(it)
                }
            }
            builder.setPlaylists(playlists, userData.id)
            builder.setShowDelete(showDelete)
            builder.setShowDownload(showDownload)
            builder.setShowAddTo(showAddTo)
            // The add-to dialog opens on the Choose page; the download dialog opens on the Quality
            // page.
            builder.setPage(TrackMenuDialog.Page.Choose)
            builder.setListener(presenter)
            builder.setSceneState(baseActivity.sceneState)
            builder.show()
        }
    }

    private fun showDownloadDialog(selectedTracks: List<Track>) {
        if (selectedTracks.isEmpty()) {
            ToastUtil.showMessageRes(R.string.alert_choose_download_track)
            return
        }
        val baseActivity = activity
        if (baseActivity is BaseActivity2) {
            val presenter = object : TrackMenuPresenter(baseActivity, baseActivity.sceneState, baseActivity.router) {
                // After the base presenter handles the chosen quality, onCancel ends the
                // management screen.
                override fun downloadTracks(dialog: TrackMenuDialog, tracks: List<Track>, type: QUALITY) {
                    super.downloadTracks(dialog, tracks, type)
                    listener?.onCancel()
                }

                // Play-next passes on only tracks whose stored media record has fileStatus 3; the
                // others are dropped, and the list may end up empty.
                override fun addToPlayNext(dialog: TrackMenuDialog, tracks: List<Track>) {
                    val ts = ArrayList<Track>()
                    for (t in tracks) {
                        val dbTrack = MediaManager.getMedia(t.getVid(), 1)
                        if (dbTrack.fileStatus == 3) {
                            ts.add(t)
                        }
                    }
                    super.addToPlayNext(dialog, ts)
                }
            }
            val builder = TrackMenuDialog.Builder(baseActivity)
            builder.setTracks(selectedTracks.toMutableList())
            val am = AccountManager
            val userData = am.getUserData()
            // Unlike add-to, the current playlist is not removed from this list.
            builder.setPlaylists(userData.playlists, userData.id)
            builder.setShowDelete(showDelete)
            builder.setShowDownload(showDownload)
            builder.setShowAddTo(showAddTo)
            builder.setPage(TrackMenuDialog.Page.Quality)
            builder.setListener(presenter)
            builder.setSceneState(baseActivity.sceneState)
            builder.show()
        }
    }


    // Deletion needs confirmation; only the positive button forwards the tracks to the host.
    private fun showDeleteConfirm(tracks: Collection<Track>) {
        if (tracks.isEmpty()) {
            ToastUtil.showMessageRes(R.string.alert_choose_add_delete)
            return
        }
        // With no activity, e.g. while detached, no dialog is shown.
        val context = activity ?: return
        // The local val shadows the fragment's field, so the handler must use this.listener to
        // reach the host.
        val listener = DialogInterface.OnClickListener { di, i ->
            if (i == DialogInterface.BUTTON_POSITIVE && tracks.isNotEmpty()) {
                this.listener?.onDeleteTracks(tracks)
            }
            // Either button closes the dialog.
            di.cancel()
        }
        AlertDialog2.AlertDialogBuilder(context)
                .setMessage(R.string.playlist_message_delete_track_message)
                .setNegativeButton(R.string.no, listener)
                .setPositiveButton(R.string.yes, listener)
                .show()
    }


    // Clearing the listener stops callbacks to a host the fragment has left.
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    // Returns the adapter's current rows, including any order changed by dragging.
    fun getTracks(): List<Track> {
        return trackAdapter.data
    }

    // Paging hosts: load more stays on while more pages exist; state 0 marks the last page loaded.
    fun setHasMore(hasMore: Boolean) = trackAdapter.setEnableLoadMore(hasMore)

    // Only state 0 turns load-more off; any other value leaves it unchanged, e.g. 1 does nothing.
    fun setLoadMoreState(state: Int) {
        if (state == 0) setHasMore(false)
    }

    // Replaces all rows without filtering, unlike addDownloadedTracks, and rebinds them.
    fun setTracks(tracks: List<Track>) {
        trackAdapter.setNewData(tracks)
        trackAdapter.refresh()
    }

    // Runs on the UI thread for VideoId events; the payload is unused. It reapplies the same dim
    // rule as onCreateView and rebinds rows so status changes show.
    @Subscriber(mode = ThreadMode.UI)
    private fun updateDownloadPermissionUI(videoId: VideoId) {
        // With no view, downloadView is null and only the refresh takes effect.
        if (DownloadQuotaManager.isDownloadAllowed()) {
            downloadView?.alpha = 1f
        } else {
            downloadView?.alpha = 0.6f
        }

        trackAdapter.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
