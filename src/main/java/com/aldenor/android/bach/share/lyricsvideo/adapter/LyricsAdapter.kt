/*
 * Lists lyric sentences and marks one as selected, using a separate row layout and view holder for
 * the selected sentence. getItemViewType compares each position with selectedIndex. Because of
 * that, changing the selection needs a full rebind so rows move between the two layouts. A tap
 * reads the row's position from its tag, makes it the selection, requests the rebind and then
 * tells the optional listener.
 */
package com.aldenor.android.bach.share.lyricsvideo.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R

/**
 * selectedIndex may lie outside the list; then no position equals it and every row uses the
 * unselected layout.
 */
class LyricsAdapter(private val context: Context, private val lyricsList: ArrayList<String>, private var selectedIndex: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    private var listener: OnLyricsSelectedListener? = null

    companion object {
        private const val TYPE_ITEM_UNCHECKED = 0
        private const val TYPE_ITEM_CHECKED = 1
    }

    class LyricsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lyricsView = itemView.findViewById<CheckedTextView>(R.id.ctvSentence)

        init {
            // Unselected rows have their compound drawables and drawable padding removed, whatever
            // the layout declares.
            lyricsView.setCompoundDrawables(null, null, null, null)
            lyricsView.compoundDrawablePadding = 0
        }
    }

    class SelectedLyricsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lyricsView = itemView.findViewById<TextView>(R.id.ctvSentence)
        val rhythmView = itemView.findViewById<ImageView>(R.id.share_ivRhythm)
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        when (type) {
            TYPE_ITEM_UNCHECKED -> {
                val view = LayoutInflater.from(context).inflate(R.layout.share_item_lyrics, parent, false)
                viewHolder = LyricsViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.share_item_lyrics_selected, parent, false)
                viewHolder = SelectedLyricsViewHolder(view)
            }
        }
        viewHolder.itemView.setOnClickListener(this)
        return viewHolder
    }

    fun setListener(listener: OnLyricsSelectedListener?) {
        this.listener = listener
    }

    override fun onClick(v: View?) {
        v?.let {
            it.getTag(R.id.tag_position)?.let {
                if (it is Int) {
                    val position: Int = it
                    selectedIndex = position
                    // The old and new selected rows both change view type. Without the full
                    // rebind, the previous row would keep the selected layout.
                    notifyDataSetChanged()
                    listener?.onLyricsSelected(selectedIndex)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return lyricsList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LyricsViewHolder) {
            holder.lyricsView.text = lyricsList[position]
        } else if (holder is SelectedLyricsViewHolder) {
            holder.lyricsView.text = lyricsList[position]
        }

        // onClick reads this tag. Both holder types carry it, so tapping the already selected row
        // selects it again and notifies the listener again.
        holder.itemView.setTag(R.id.tag_position, position)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == selectedIndex) TYPE_ITEM_CHECKED else TYPE_ITEM_UNCHECKED
    }

    interface OnLyricsSelectedListener {
        fun onLyricsSelected(position: Int)
    }
}
