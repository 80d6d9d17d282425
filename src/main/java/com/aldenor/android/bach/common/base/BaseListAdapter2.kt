/*
 * Keeps the backing list of a RecyclerView adapter whose subclasses bind items of type T into view
 * holders; setData, resetData and appendData replace or extend that list and ask for a full
 * redraw.
 */
package com.aldenor.android.bach.common.base

import android.support.v7.widget.RecyclerView

abstract class BaseListAdapter2<T, VH: RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    private val items = mutableListOf<T>()
    
    fun setData(data: List<T>) {
        items.clear()
        items += data
        notifyDataSetChanged()
    }

    /**
     * A negative position, or one at or past the size, yields null instead of throwing.
     */
    open fun getItem(position: Int): T? {
        return if (position >= 0 && position < items.size) items[position] else null
    }

    fun indexOfItem(item: T): Int {
        return items.indexOf(item)
    }

    /**
     * The same range check applies here, and no change notification is sent.
     */
    fun removeItem(position: Int): T? {
        return if (position >= 0 && position < items.size) items.removeAt(position) else null
    }

    fun getItems() = items

    override fun getItemCount(): Int = items.size

    fun resetData(data: List<T>) {
        items.clear()
        items += data
        notifyDataSetChanged()
    }

    fun appendData(data: List<T>) {
        items += data
        notifyDataSetChanged()
    }
}
