/*
 * Adapter that shows a fixed list of text items in a dialog, one row per item. The array is copied
 * into a private list when the adapter is constructed. Rows reuse their view, with the title
 * TextView cached in the view's tag.
 */
package com.aldenor.android.bach.common.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.aldenor.android.bach.R

class DialogItemAdapter(private var context: Context, items: Array<CharSequence>) : BaseAdapter() {
    private val items = ArrayList<CharSequence>()

    init {
        this.items.addAll(items)
    }

    fun getItemAt(i: Int): CharSequence {
        return this.items[i]
    }

    override fun getItem(position: Int): Any {
        return this.getItemAt(position)
    }

    override fun getItemId(position: Int): Long {
        // The row's position serves as its id.
        return position.toLong()
    }

    override fun getCount(): Int {
        return this.items.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val title: TextView
        if (convertView == null) {
            view = View.inflate(this.context, R.layout.dialog_normal_item, null)
            title = view.findViewById<TextView>(R.id.popup_text)
            // Caching the TextView in the tag lets recycled rows skip findViewById. The else
            // branch expects every recycled view to have been built by this method.
            view.tag = title
        } else {
            view = convertView
            title = convertView.tag as TextView
        }
        title.text = this.getItemAt(position)
        return view
    }
}
