/*
 * Shows a bottom dialog with a header and four lyric feedback choices, and reports the chosen one
 * through Listener before it dismisses. feedKeys and feedTextIds line up by index: the adapter
 * shows the text ids, and the click handler maps positions back to keys. Because the header takes
 * list position 0, every row sits one position after its index.
 */
package com.aldenor.android.bach.playing.lyricfeedback

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.widget.BaseBottomDialog

class LyricFeedDialog(context: Context, private val listener: Listener?)
    : BaseBottomDialog(context, R.style.ImmersionBottomDialogStyle) {

    private val feedKeys = listOf("time_err", "text_err", "track_err", "no_lyric")
    private val feedTextIds = listOf(R.string.time_err, R.string.text_err, R.string.track_err,
            R.string.add_lyric)
    /**
     * Created in setupViews, which onCreate calls; using it before then throws.
     */
    private lateinit var adapter: LyricFeedAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
    }

    interface Listener {
        fun onFeedSelected(feed: String)
        fun onAddLyric()
    }

    fun setupViews() {
        adapter = LyricFeedAdapter(context, feedTextIds)
        val containerView = LayoutInflater.from(context).inflate(R.layout.fragment_artist_selection, null)
        //add headerview
        val headerView = View.inflate(context, R.layout.immersion_lyric_feedback_header, null)
        // The header is added before the adapter is set, an order that older ListView versions
        // require.
        containerView.findViewById<ListView>(R.id.lvArtists).addHeaderView(headerView)
        containerView.findViewById<ListView>(R.id.lvArtists).adapter = adapter
        setContentView(containerView)
        containerView.findViewById<ListView>(R.id.lvArtists).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the header and is ignored. Position 4, which equals feedKeys.size,
                // is the last row and triggers onAddLyric; positions 1 to 3 map to
                // feedKeys[position - 1], so 2 gives "text_err".
                if (position > 0) {
                    if (position == feedKeys.size) {
                        listener?.onAddLyric()
                    } else {
                        listener?.onFeedSelected(feedKeys[position - 1])
                    }
                    // The dialog closes after any row click, even when listener is null.
                    dismiss()
                }
            }
        }
        // Tapping the root layout cancels the dialog instead of dismissing it.
        containerView.findViewById<RelativeLayout>(R.id.rlRoot).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                cancel()
            }
        })
    }
}
