/*
 * Builds list rows from string resource ids. Each row shows the resolved string; the row whose id
 * is R.string.add_lyric also gets a fixed sub-line, and every other row has its sub-line cleared.
 */
package com.aldenor.android.bach.playing.lyricfeedback

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BaseListAdapter

class LyricFeedAdapter(private val context: Context, private val lyricFeedStr: List<Int>) :
        BaseListAdapter() {

    /**
     * Returns the resource id itself as an Int, not the resolved text.
     */
    override fun getItem(position: Int): Any {
        return getLyricFeedAt(position)
    }

    override fun getCount(): Int {
        return lyricFeedStr.count()
    }

    fun getLyricFeedAt(position: Int): Int {
        return lyricFeedStr[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(index: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        // Inflates a new row only when there is no view to reuse.
        if (convertView == null) {
            view = View.inflate(context, R.layout.immersion_lyric_feed_item, null)
        } else {
            view = convertView
        }

        val text = context.resources.getString(getLyricFeedAt(index))
        view.findViewById<TextView>(R.id.tvLyricFeedName).text = text

        if (getLyricFeedAt(index) == R.string.add_lyric) {
            view.findViewById<TextView>(R.id.tvSubContent).text = "https://www.lyrics-site.example/#/lyrics/top"
        } else {
            // Clearing is needed because a reused row may still hold the add-lyric sub-line.
            view.findViewById<TextView>(R.id.tvSubContent).text = ""
        }
        return view
    }
}
