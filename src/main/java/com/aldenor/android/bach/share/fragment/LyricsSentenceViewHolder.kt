/*
 * Holds the CheckedTextView of one lyric row so the adapter can set its text and checked state.
 */
package com.aldenor.android.bach.share.fragment

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckedTextView
import com.aldenor.android.bach.R

class LyricsSentenceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val sentenceView = itemView.findViewById<CheckedTextView>(R.id.ctvSentence)
}
