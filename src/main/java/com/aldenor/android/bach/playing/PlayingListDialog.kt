/*
 * Bottom dialog that lists the current playlist, built from one of two layouts chosen by the
 * immersive flag, which also picks the colors and icons used throughout. Callers fill it through
 * updateTrackList, which keeps only tracks with a local file. The inner adapter highlights the
 * queued track and plays a tapped row after a debounce, handing its whole list to
 * PlayerController. Between show and dismiss the dialog is registered on the event bus so that
 * network load successes refresh the matching row. Removing a row rebuilds the controller
 * playlist, recomputes the queued index and reports both through TrackRemoveListener.
 */
package com.aldenor.android.bach.playing

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BaseListAdapter2
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.event.TrackLoadingEvent
import com.aldenor.android.bach.common.services.PlayerService
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.common.widget.BaseBottomDialog
import com.aldenor.android.bach.common.widget.OppositeImageView
import com.aldenor.android.bach.playing.service.PlayerController
import com.ss.android.messagebus.Subscriber
import kotlinx.android.synthetic.main.playing_list_dialog.view.*
import kotlinx.android.synthetic.main.playing_list_dialog_item.view.*

class PlayingListDialog(context: Context, isImmersive: Boolean?) : BaseBottomDialog(context) {

    private lateinit var adapter: PlayingListAdapter
    private lateinit var loopTextView: TextView
    private lateinit var loopIcon: OppositeImageView
    // Declared nullable, but every use goes through !!, so callers must pass a non-null flag.
    val isImmersive = isImmersive
    // Told after a row is removed, with the removed position and the index that was passed to
    // seekTo.
    var listener : TrackRemoveListener? = null

    init {
        // This choice must match the item layout picked in onCreateViewHolder; both depend on the
        // same flag.
        val contentView = LayoutInflater.from(context).inflate(when (isImmersive!!) {
            true -> {
                R.layout.immersion_playing_list_dialog
            }
            false -> {
                R.layout.playing_list_dialog
            }
        }, null, false)
        contentView.rvList.layoutManager = LinearLayoutManager(context)
        adapter = PlayingListAdapter(isImmersive)
        contentView.rvList.adapter = adapter
        loopTextView = contentView.tvListLoop
        loopIcon = contentView.ivLoopIcon
        if (isImmersive) {
            loopIcon.clearFilter()
        }
        contentView.tvClose.setOnClickListener { dismiss() }
        setContentView(contentView)
    }

    // Delivered only while the dialog is registered, that is between show() and dismiss(); loading
    // states other than a network success are ignored.
    @Subscriber
    fun onTrackInfoUpdated(loadStateChangedEvent: TrackLoadingEvent) {
        val loadState = loadStateChangedEvent.loadingState
        val track = loadStateChangedEvent.track
        if (loadState === PlayerController.LoadingState.LOAD_STATE_NET_SUCCESS) {
            adapter.updateTrack(track)
        }
    }

    // The loop icon is refreshed from the controller's preferred mode on every show, so a reused
    // dialog does not keep a stale icon.
    override fun show() {
        EventBusHelper.register(this)
        updateLoopIcon(PlayerController.instance.preferredLoopMode)
        super.show()
    }

    override fun dismiss() {
        EventBusHelper.unregister(this)
        super.dismiss()
    }

    // Tracks without a local file are dropped, so adapter positions can differ from indices in the
    // given list: for [A, B without file, C] the dialog shows A at 0 and C at 1.
    fun updateTrackList(trackList: List<Track>) {
        val newList = arrayListOf<Track>()
        trackList.forEachIndexed { _, track ->
            if (track.hasLocalFile()) {
                newList.add(track)
            }
        }
        adapter.setData(newList)
    }

    // Immersive layouts use the plain drawables and the other layouts use the _dark variants.
    private fun updateLoopIcon(loopMode: PlayerService.LoopMode) {
        when (loopMode) {
            PlayerService.LoopMode.LOOP_MODE_LIST -> {
                if (isImmersive!!) {
                    loopIcon.setImageResource(
                        R.drawable.playing_control_icon_loop_mode_list
                    )
                } else {
                    loopIcon.setImageResource(
                        R.drawable.playing_control_icon_loop_mode_list_dark
                    )
                }
            }
            PlayerService.LoopMode.LOOP_MODE_SHUFFLE -> {
                if (isImmersive!!) {
                    loopIcon.setImageResource(
                        R.drawable.playing_control_icon_loop_mode_shuffle
                    )
                } else {
                    loopIcon.setImageResource(
                        R.drawable.playing_control_icon_loop_mode_shuffle_dark
                    )
                }
            }
            PlayerService.LoopMode.LOOP_MODE_SINGLE -> {
                if (isImmersive!!) {
                    loopIcon.setImageResource(
                        R.drawable.playing_control_icon_loop_mode_single
                    )
                } else {
                    loopIcon.setImageResource(
                        R.drawable.playing_control_icon_loop_mode_single_dark
                    )
                }
            }
        }
    }

    inner class PlayingListAdapter(isImmersive: Boolean?) : BaseListAdapter2<Track, RecyclerView.ViewHolder>() {
        /**
         * Resource id for rows that are not highlighted; the highlighted row always uses
         * color_set_c1.
         */
        val normalColor = if (isImmersive!!) android.R.color.white else R.color.color_set_c2
        /**
         * Text views of the row currently painted as selected, kept so that a click can repaint
         * the previous row back to normalColor without a rebind.
         */
        var selectedPosTextView: TextView? = null
        var selectedNameTextView: TextView? = null
        /**
         * Time in milliseconds of the first click in the current burst; zero means no burst is
         * pending.
         */
        var lastClickTime = 0L
        val clickInterval = 600L
        var selectedPosition = 0
        /**
         * Runs clickInterval ms after the latest click. It pushes the adapter's whole list as the
         * playlist, seeks to selectedPosition, starts playback and rebinds every row so the
         * highlight follows queuedTrack. Resetting lastClickTime lets the next click start a new
         * burst.
         */
        val playRunnable = Runnable {
            val trackList = getItems()
            PlayerController.instance.setPlaylist(trackList)
            PlayerController.instance.seekTo(selectedPosition)
            PlayerController.instance.playWithNetworkCheck(context)
            notifyDataSetChanged()
            lastClickTime = 0L
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
            return TrackViewHolder(LayoutInflater.from(parent.context).inflate(when (isImmersive!!) {
                true -> {
                    R.layout.immersion_playing_list_dialog_item
                }
                false -> {
                    R.layout.playing_list_dialog_item
                }
            }, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as TrackViewHolder).bindTrack(getItem(position), itemCount)
        }

        /**
         * Has a side effect: every call rewrites the loop label with the current count.
         */
        override fun getItemCount(): Int {
            val itemCount = super.getItemCount()
            loopTextView.text = context.getString(R.string.list_loop, itemCount)
            return itemCount
        }

        /**
         * A track is matched through indexOf, and a track that is not in the list is ignored. A
         * match is updated in place and only its row is rebound.
         */
        fun updateTrack(track: Track) {
            val trackList = getItems()
            val index = trackList.indexOf(track)
            if (index >= 0) {
                trackList[index].copyFrom(track)
                notifyItemChanged(index)
            }
        }

        inner class TrackViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            fun bindTrack(track: Track?, size: Int) {
                if (track != null) {
                    val queuedTrack = PlayerController.instance.queuedTrack
                    // Displayed numbers are 1-based.
                    itemView.tvPos.text = (adapterPosition + 1).toString()
                    itemView.tvTrackName.text = track.getName()
                    val res = itemView.context.resources
                    // The last row hides its divider.
                    if (adapterPosition == size - 1) {
                        itemView.vLine.visibility = View.GONE
                    } else {
                        itemView.vLine.visibility = View.VISIBLE
                    }
                    if (track == queuedTrack) {
                        itemView.tvPos.setTextColor(res.getColor(R.color.color_set_c1))
                        itemView.tvTrackName.setTextColor(res.getColor(R.color.color_set_c1))
                        selectedNameTextView = itemView.tvTrackName
                        selectedPosTextView = itemView.tvPos
                    } else {
                        itemView.tvPos.setTextColor(res.getColor(normalColor))
                        itemView.tvTrackName.setTextColor(res.getColor(normalColor))
                    }
                    // Every click cancels and reposts playRunnable, so a burst of clicks plays
                    // only the row clicked last. The two branches differ only in whether
                    // lastClickTime moves. Example: clicks at t=0 and t=400 give 400 < 600, so the
                    // runnable is reposted and runs at about t=1000 with the second row's
                    // position.
                    itemView.setOnClickListener { view ->
                        val nowClickTime = System.currentTimeMillis()
                        val result = nowClickTime - lastClickTime
                        selectedPosition = adapterPosition
                        if (result < clickInterval) {
                            itemView.removeCallbacks(playRunnable)
                            itemView.postDelayed(playRunnable, clickInterval)
                        } else {
                            lastClickTime = nowClickTime
                            itemView.removeCallbacks(playRunnable)
                            itemView.postDelayed(playRunnable, clickInterval)
                        }
                        // Moves the highlight at once, so the user sees the choice before the
                        // delayed playback starts.
                        if (selectedPosTextView != itemView.tvPos) {
                            selectedPosTextView?.setTextColor(res.getColor(normalColor))
                            selectedNameTextView?.setTextColor(res.getColor(normalColor))
                            itemView.tvPos.setTextColor(res.getColor(R.color.color_set_c1))
                            itemView.tvTrackName.setTextColor(res.getColor(R.color.color_set_c1))
                            selectedPosTextView = itemView.tvPos
                            selectedNameTextView = itemView.tvTrackName
                        }
                    }
                    // With a single track the remove icon is shown disabled and a click only shows
                    // a toast.
                    if (size == 1) {
                        itemView.ivRemove.setImageResource(R.drawable.playing_list_remove_disable)
                    } else {
                        itemView.ivRemove.setImageResource(when (isImmersive!!) {
                            true -> {
                                R.drawable.playing_list_remove_white
                            }
                            false -> {
                                R.drawable.playing_list_remove_grey
                            }
                        })
                    }
                    itemView.ivRemove.setOnClickListener { v ->
                        run {
                            var isCurrent = true
                            if (size == 1) {
                                ToastUtil.showMessageRes(R.string.play_last_track_in_playlist)
                            } else {
                                //补充删除逻辑
                                val list = getItems()
                                val position = adapterPosition
                                // The queued index is taken before removal so that it can be
                                // shifted to the new positions.
                                val curIndex = list.indexOf(PlayerController.instance.queuedTrack)
                                var result = curIndex
                                // Removing a row after the queued track leaves its index
                                // unchanged, and removing one before it shifts it down by one.
                                // Removing the queued track itself keeps the same index, which
                                // then names the following track, or wraps to 0 if it was last.
                                // Examples: queued 2, remove 0 gives 1; queued 3 of 4, remove 3
                                // gives 0.
                                if (curIndex < position) {
                                    isCurrent = false
                                } else if (curIndex > position) {
                                    isCurrent = false
                                    result = curIndex - 1
                                } else if (curIndex == list.size - 1) {
                                    result = 0
                                }
                                removeItem(position)
                                PlayerController.instance.setPlaylist(list)
                                PlayerController.instance.seekTo(result)
                                listener?.onTrackRemoved(position, result)
                                // Playback pauses only when the removed row was the queued track.
                                if (isCurrent) {
                                    PlayerController.instance.pause()
                                }
                                // Every row is rebound because numbering, dividers and remove
                                // icons all depend on the size.
                                notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }
    }

    // Implemented by the owner of listener; removedPosition is the adapter position, not an index
    // into the list given to updateTrackList.
    interface TrackRemoveListener{
        fun onTrackRemoved(removedPosition: Int, queuedIndex: Int)
    }


}
