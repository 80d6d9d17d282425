/*
 * Backs a RecyclerView of search words in which two marker strings stand for header rows and every
 * other string is a clickable word row. Words passed to setHotWords become the rows. The list
 * passed to setHistory is kept apart and drawn as chips inside the one marker row, so calling
 * setHistory first lets setHotWords include that marker. Row clicks and chip clicks both reach the
 * single listener, tagged History or Hot respectively.
 */
package com.aldenor.android.bach.search.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BaseListAdapter2
import com.aldenor.android.bach.search.model.ActionType
import com.bytedance.common.utility.f
import com.google.android.flexbox.FlexboxLayout

class SearchWordAdapter(context: Context)
    : BaseListAdapter2<String, RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    private var listener: SearchWordListener? = null

    private val history = ArrayList<String>()
    private val clearHeaderTag: String = "clear_header"
    private val hotWordsTag: String = "hotWords"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val layout = inflater.inflate(R.layout.layout_search_clear_header, parent, false)
                HistoryClearViewHolder(layout)
            }
            1 -> {
                val layout = inflater.inflate(R.layout.layout_search_hot, parent, false)
                HotWordViewHolder(layout)
            }
            else -> {
                val layout = inflater.inflate(R.layout.search_list_item_search_history, parent, false)
                HistoryItemViewHolder(layout)
            }
        }
    }

    /**
     * Clear headers need no binding. The chip row is rebuilt from the stored history on every
     * bind, and word rows keep their text in the tag for the click handler.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder
        if (viewHolder is HistoryItemViewHolder) {
            viewHolder.label.text = getItem(position)
            viewHolder.itemView.tag = getItem(position)
        } else if (viewHolder is HotWordViewHolder) {
            viewHolder.bindWords(history)
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Rows are classified by string value, so a word equal to either marker string is drawn as
     * that header.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item) {
            clearHeaderTag -> 0
            hotWordsTag -> 1
            else -> 2
        }
    }

    /**
     * Builds the list as the chip marker (if history is non-empty), then the clear header (if
     * items is non-empty), then items. For example, history [a] with items [x, y] gives [hotWords,
     * clear_header, x, y], and empty items give no clear header.
     */
    fun setHotWords(items: List<String>) {
        val list: MutableList<String> = mutableListOf()
        if (history.isNotEmpty()) {
            list.add(hotWordsTag)
        }
        if (items.isNotEmpty()) {
            list.add(clearHeaderTag)
        }
        list.addAll(items)
        super.resetData(list)
        notifyDataSetChanged()
    }

    /**
     * Keeps the current rows and moves the chip marker to index 0 so it appears once. An empty
     * history leaves the rows as they were, including any marker already present.
     */
    fun setHistory(items: List<String>) {
        val list: MutableList<String> = mutableListOf()
        list.addAll(getItems())
        if (items.isNotEmpty()) {
            list.remove(hotWordsTag)
            list.add(0, hotWordsTag)
        }
        super.resetData(list)
        history.clear()
        history.addAll(items)
        notifyDataSetChanged()
    }

    // Number of header rows placed before the first history item.
    private fun countHeaders(): Int {
        var count = 0
        val item = getItem(0)
        if (item == clearHeaderTag) {
            count++
        }
        if (item == hotWordsTag) {
            count++
        }
        // Counts a marker at index 0 plus a clear header at index 1; for [hotWords, clear_header,
        // x, y] the result is 2.
        val item1 = getItem(1)
        if (item1 != null && item1 == clearHeaderTag) {
            count++
        }

        return count
    }

    fun setListener(listener: SearchWordListener) {
        this.listener = listener
    }

    interface SearchWordListener {
        fun onItemClick(item: String, position: Int, action: ActionType)
        fun onClearHistory()
    }

    inner class HistoryClearViewHolder(view: View)
        : RecyclerView.ViewHolder(view), View.OnClickListener {
        private val clearButton: View = view.findViewById(R.id.ivHistoryClear)

        init {
            clearButton.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            listener?.onClearHistory()
        }
    }

    inner class HistoryItemViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val label: TextView = view.findViewById(R.id.tvHistoryItem)

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            (v.tag as String?)?.let {
                // Converts the adapter index into an index among word rows: clicking y in
                // [hotWords, clear_header, x, y] gives 3 - 2 = 1. indexOfItem finds the first
                // match, so a duplicated word reports its first copy.
                val position = indexOfItem(it) - countHeaders()
                listener?.onItemClick(it, position, ActionType.History)
            }
        }
    }

    inner class HotWordViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val wordContainer: FlexboxLayout = view.findViewById(R.id.flHotWords)
        override fun onClick(v: View) {
            val word = v.tag as String
            listener?.onItemClick(word, history.indexOf(word), ActionType.Hot)
        }

        fun bindWords(words: List<String>) {
            wordContainer.removeAllViews()
            for (word in words) {
                val item = inflater.inflate(R.layout.layout_search_hot_word_item, wordContainer, false)
                // Chips start invisible, so one that overflows is never drawn before the posted
                // check below removes it.
                item.visibility = View.INVISIBLE

                val tvLabel: TextView = item.findViewById(R.id.tvLabel)
                tvLabel.setOnClickListener(this)
                tvLabel.text = word
                tvLabel.tag = word

                wordContainer.addView(item)
                // Once laid out, drop words that overflow the container's width.
                wordContainer.post {
                    // For example, with a container 720 px wide, a chip whose right edge is at 760
                    // px is removed, and one ending at 700 px becomes visible.
                    if (item.right > wordContainer.width) {
                        wordContainer.removeView(item)
                    } else {
                        item.visibility = View.VISIBLE
                    }

                    f.b("HotTag", "onChildViewAdded, tag:${item.tag.toString()}, left:${item.left}, right:${item.right}")
                }
            }

        }
    }
}
