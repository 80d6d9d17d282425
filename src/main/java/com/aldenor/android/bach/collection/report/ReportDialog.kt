/*
 * A bottom dialog that lists report reasons under a title header. It passes the chosen reason's
 * key to the listener and then dismisses itself. reasons holds the keys and reasonResIds the
 * matching labels in the same order, so both lists must keep equal length and order. Tapping the
 * root layout cancels the dialog without a choice.
 */
package com.aldenor.android.bach.collection.report

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.widget.BaseBottomDialog

class ReportDialog(context: Context, private var listener: OnReasonSelectedListener?): BaseBottomDialog(context, R.style.ImmersionBottomDialogStyle) {
    private lateinit var adapter: ReportReasonAdapter
    /**
     * These are the keys sent to the listener; the key at index i goes with the label
     * reasonResIds[i].
     */
    private val reasons = listOf("explicit", "political", "illegal", "spamming", "others")
    private val reasonResIds = listOf<Int>(R.string.report_item_porn, R.string.report_item_political, R.string.report_item_criminal, R.string.report_item_junk, R.string.report_item_other)

    interface OnReasonSelectedListener {
        fun onReasonSelected(reason: String)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    fun initViews() {
        adapter = ReportReasonAdapter(context, reasonResIds)
        val view = LayoutInflater.from(context).inflate(R.layout.report_playlist_selection, null)
        val header = android.view.View.inflate(context, R.layout.immersion_common_header, null)
        val title = header.findViewById<TextView>(R.id.tvTitle)
        title.setText(context.getString(R.string.report_playlist_title))
        view.findViewById<ListView>(R.id.lvReport).addHeaderView(header)
        view.findViewById<ListView>(R.id.lvReport).adapter = adapter
        setContentView(view)

        view.findViewById<ListView>(R.id.lvReport).setOnItemClickListener { parent, view, position, id ->
            // The first item is the header
            if (position > 0) {
                // Subtracts one for the header row: tapping list position 3 sends reasons[2],
                // "illegal".
                listener?.onReasonSelected(reasons.get(position - 1))
                dismiss()
            }

        }

        view.findViewById<RelativeLayout>(R.id.rlRoot).setOnClickListener {
            // Uses cancel rather than dismiss, so the dialog's cancel listener runs before it
            // closes.
            cancel()
        }
    }
}
