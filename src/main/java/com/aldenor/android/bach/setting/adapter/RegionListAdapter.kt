/*
 * Shows regions as a flat list of sticky header rows and language rows, and reports a tapped
 * language row's Region to an optional listener. setItems wraps each region of type 1 as
 * HeaderRegionItem, which implements StickyHeader, and every other region as a plain RegionItem.
 * getAdapterData hands that wrapped list to the sticky-headers library. getItemViewType reads the
 * same region.type, so type 1 gets the divider layout and HeaderViewHolder, and any other type
 * gets a RegionViewHolder.
 */
package com.aldenor.android.bach.setting.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.region.Region
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler

class RegionListAdapter(context: Context, val listener: OnRegionClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderHandler {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Wrappers, not bare regions: their class tells the library which rows are headers, and each
     * still exposes its Region for binding.
     */
    private val items: ArrayList<RegionItem> = ArrayList()

    interface OnRegionClickListener {
        fun onRegionClick(region: Region)
    }

    open class RegionItem(val region: Region)
    class HeaderRegionItem(region: Region) : RegionItem(region), StickyHeader // sticky header support

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type comes straight from region.type, so any value other than 1 falls to the
        // regular language row.
        return when (viewType) {
            // header row
            1 -> {
                val view = inflater.inflate(R.layout.region_list_divider, parent, false)
                return HeaderViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.region_list_item, parent, false)
                return RegionViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The wrapper is read before the holder check, so both holder kinds bind from the same
        // Region.
        val region = items[position].region
        when (holder) {
            is RegionViewHolder -> {
                holder.itemView.tag = region
                // The value is passed as its own display locale, so each language name is shown in
                // that same language rather than in the device language.
                holder.nameView.text = region.value.getDisplayLanguage(region.value)
            }
            is HeaderViewHolder -> {
                // Header rows show the raw country field of the value.
                holder.labelView.text = region.value.country
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].region.type
    }

    fun setItems(items: List<Region>) {
        this.items.clear()
        // Order is preserved and no header rows are generated, so each type-1 region must already
        // come before the rows it heads.
        items.forEach {
            when (it.type) {
                // header row
                1 -> {
                    this.items.add(HeaderRegionItem(it))
                }
                else -> {
                    this.items.add(RegionItem(it))
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Exposes the live list itself, so the library always reads the current contents.
     */
    override fun getAdapterData(): List<*> {
        return items
    }

    inner class RegionViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val nameView: TextView = view.findViewById(R.id.name)
        private val countView: TextView = view.findViewById(R.id.count)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // The Region comes from the itemView tag set during binding; headers get no click
            // listener, so only language rows report taps.
            val region = v.tag as Region
            listener?.onRegionClick(region)
        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val labelView: TextView = view.findViewById(R.id.label)
    }
}
