/*
 * A list adapter that shows one text row per string resource id, in the given order. Each item is
 * its resource id and each item id is its position.
 */
package com.aldenor.android.bach.collection.report

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BaseListAdapter

class ReportReasonAdapter(private val context: Context, private val reasonResIds: List<Int>) : BaseListAdapter() {
    override fun getCount(): Int = reasonResIds.size

    override fun getItem(position: Int): Any? = getReasonResId(position)

    fun getReasonResId(index: Int) = reasonResIds[index]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(index: Int, convertView: android.view.View?, parent: ViewGroup?): android.view.View {
        // Reuses a recycled row when one is given and inflates a new one otherwise; in both cases
        // the text is set fresh below.
        val view: android.view.View? = convertView ?: android.view.View.inflate(context, R.layout.immersion_report_item, null)
        val reasonIv = view!!.findViewById<TextView>(R.id.tvReportItem)

        reasonIv.setText(context.resources.getString(getReasonResId(index)))
        return view
    }
}
