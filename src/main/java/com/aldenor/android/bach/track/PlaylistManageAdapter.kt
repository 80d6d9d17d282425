/*
 * Lists a playlist's tracks for editing, with a selection mark per row kept in a HashSet that row
 * binding and the selection methods share. convert binds each row from the selection set and from
 * flags set by setHandleVisible and setDownloadStatusVisible. The override of a toggles one
 * position and reports the whole set, with an all-selected flag, to the SelectionListener. The
 * flag setters do not redraw, so callers follow them with refresh or collapseItems.
 */
package com.aldenor.android.bach.track

import android.view.View
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.Media
import com.aldenor.android.bach.common.db.Track
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.HashSet
import java.util.LinkedList

class PlaylistManageAdapter : BaseItemDraggableAdapter<Track, BaseViewHolder>(R.layout.playlist_manage_track_item, null), BaseQuickAdapter.a {
    interface SelectionListener {
        fun onSelectionChanged(selected: Set<Track>, allSelected: Boolean)
    }

    private var handleVisible = false
    private var downloadStatusVisible = false
    private var selectionListener: SelectionListener? = null

    /**
     * Membership relies on Track equals and hashCode; selectAll, the toggle and removeTracks keep
     * it in step with the data list.
     */
    private val selectedTracks = HashSet<Track>()

    init {
        this.a(this)
    }

    fun setSelectionListener(listener: SelectionListener?) {
        selectionListener = listener
    }

    var swipeEnabled = false

    /**
     * Does not call the SelectionListener; only the per-row toggle in a does.
     */
    fun selectAll(selecting: Boolean = true) {
        if (selecting) {
            selectedTracks.addAll(getData())
        } else {
            selectedTracks.clear()
        }
        notifyDataSetChanged()
    }

    /**
     * Returns selected tracks in list order. When the set is as large as the list, the whole list
     * is copied. Otherwise the scan stops once it has found as many tracks as the set holds; for
     * example, with 2 of 50 selected it stops at the second match.
     */
    fun getSelectedTracks(): List<Track> {
        val selected = LinkedList<Track>()
        if (getData().size != selectedTracks.size) {
            for (track in getData()) {
                if (selectedTracks.contains(track)) {
                    selected.add(track)
                    if (selected.size == selectedTracks.size) {
                        break
                    }
                }
            }
        } else {
            selected.addAll(getData())
        }
        return selected
    }

    private fun isAllSelected() : Boolean {
        return selectedTracks.size == mData.size
    }

    override fun convert(helper: BaseViewHolder, item: Track) {
        helper.c(R.id.ivHandle, this.handleVisible)
        helper.c(R.id.downloadStatusView, this.downloadStatusVisible)
        val explicitView = helper.getView<View>(R.id.tvExplicit)

        helper.setText(R.id.tvTrackName, item.getName())
        helper.setText(R.id.tvPersonName, item.getAllArtistName())

        explicitView.visibility = if (item.isExplicit()) View.VISIBLE else View.GONE

        if (selectedTracks.contains(item)) {
            helper.b(R.id.ivTrackSelected, R.drawable.download_track_item_selected)
        } else {
            helper.b(R.id.ivTrackSelected, R.drawable.download_track_item_unselected)
        }

        // 添加alpha
        if (!item.hasLocalFile()) {
            helper.a(R.id.tvTrackName, 0.3f)
            helper.a(R.id.tvPersonName, 0.3f)
        } else {
            helper.a(R.id.tvTrackName, 1.0f)
            helper.a(R.id.tvPersonName, 1.0f)
        }
    }

    /**
     * Ignores positions outside the current data, then flips that track's membership, reports the
     * new set and redraws only that row.
     */
    override fun a(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
        if (data.isNotEmpty() && i < data.size) {
            val track = data[i]
            if (selectedTracks.contains(track)) {
                selectedTracks.remove(track)
            } else {
                selectedTracks.add(track)
            }
            selectionListener?.onSelectionChanged(selectedTracks, isAllSelected())
            notifyItemChanged(i)
        }
    }

    fun setHandleVisible(value: Boolean) {
        handleVisible = value
    }

    fun setDownloadStatusVisible(value: Boolean) {
        downloadStatusVisible = value
    }

    /**
     * Matches rows to the media by vid and rebinds only the first match.
     */
    fun scrollToMedia(media: Media) {
        for (i in 0 until data.size) {
            if (data[i].getVid() == media.vid) {
                notifyItemChanged(i)
                break
            }
        }
    }

    fun clearSelection() = selectAll(false)

    // Rebinds every row, closing any row left open.
    fun collapseItems() = notifyDataSetChanged()

    fun refresh() = notifyDataSetChanged()

    /**
     * Removing the tracks from the selection as well keeps isAllSelected and getSelectedTracks
     * counting only rows still in the list; nothing is notified here.
     */
    fun removeTracks(selected: List<Track>) {
        data.removeAll(selected)
        selectedTracks.removeAll(selected)
    }
}
