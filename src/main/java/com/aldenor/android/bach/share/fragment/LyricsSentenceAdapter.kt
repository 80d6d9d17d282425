/*
 * Shows lyric lines as checkable rows and lets the user pick at most maxSelected of them, four by
 * default. The checked flags and count start from the view model's selectedFlags and lyricsNum
 * when those hold values. Each accepted tap writes the new array and count back to them and marks
 * the share event as edited. A tap that would go over the limit only shows a toast.
 */
package com.aldenor.android.bach.share.fragment

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.utils.ToastUtil

class LyricsSentenceAdapter (
        private val context: Context,
        private val viewModel: LyricsCardViewModel,
        private val lyrics: ArrayList<String>,
        private val maxSelected: Int = 4) : RecyclerView.Adapter<LyricsSentenceViewHolder>() {
    /**
     * When the view model already holds flags, this is that same array object, not a copy, so its
     * length must be at least lyrics.size or binding will index past its end.
     */
    private val checkedStates = viewModel.selectedFlags.value ?: Array(lyrics.size) { false }
    private var selectedCount = viewModel.lyricsNum.value ?: 0

    override fun getItemCount(): Int {
        return lyrics.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LyricsSentenceViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.share_item_lyrics, parent, false)
        return LyricsSentenceViewHolder(view)
    }

    override fun onBindViewHolder(holder: LyricsSentenceViewHolder, position: Int) {
        holder.sentenceView.text = lyrics[position]
        holder.sentenceView.isChecked = checkedStates[position]
        holder.sentenceView.setOnClickListener {
            // Unchecking is always allowed, but checking only works while the count is below the
            // limit: with maxSelected 4 and four rows checked, tapping a fifth goes to the toast
            // branch. The != test relies on selectedCount never going above maxSelected.
            if (holder.sentenceView.isChecked || (selectedCount != maxSelected)) {
                viewModel.shareEvent.status = "edit"
                holder.sentenceView.isChecked = !holder.sentenceView.isChecked
                if (holder.sentenceView.isChecked) {
                    selectedCount += 1
                } else {
                    selectedCount -= 1
                }
                checkedStates[position] = holder.sentenceView.isChecked
                viewModel.lyricsNum.value = selectedCount
                viewModel.selectedFlags.value = checkedStates
            } else {
                ToastUtil.showMessageRes(R.string.choose_lyrics_error_hint)
            }
        }
    }
}
