/*
 * Shows regions as a flat list that mixes header rows and rows with a count and a country name.
 * setItems wraps regions of type 1 as HeaderCountItem, a StickyHeader, and all other regions as
 * CountItem. The sticky-headers library reads that list through getAdapterData to find which rows
 * to pin. getItemViewType and setItems both read region.type, so a row's layout and its sticky
 * status always agree. Tapping a count row passes the Region from its tag to the listener; header
 * rows have no click handling.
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
import java.util.Locale

class RegionCountAdapter(context: Context, val listener: OnCountClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderHandler {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val items: ArrayList<CountItem> = ArrayList()

    interface OnCountClickListener {
        fun onRegionClick(region: Region)
    }

    open class CountItem(val region: Region)

    /**
     * Adds nothing but the StickyHeader marker, which is how the library tells headers apart from
     * other rows.
     */
    class HeaderCountItem(region: Region) : CountItem(region), StickyHeader

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is region.type from getItemViewType; any value other than 1, such as 0 or 2,
        // gets the regular count layout.
        return when (viewType) {
            // header row
            1 -> {
                val view = inflater.inflate(R.layout.region_list_divider, parent, false)
                return LabelViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.region_list_item, parent, false)
                return RegionCountViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val region = items[position].region
        when (holder) {
            is RegionCountViewHolder -> {
                holder.itemView.tag = region
                // For example, a count of 3 is shown as "+ 3".
                holder.countView.text = "+ " + region.count
                // The name is formatted with Locale.US, so it reads the same whatever the device
                // language.
                holder.nameView.text = region.value.getDisplayCountry(Locale.US)
            }
            is LabelViewHolder -> {
                // Headers show the raw country field of the value, not a formatted display name.
                holder.labelView.text = region.value.country
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].region.type
    }

    fun setItems(items: List<Region>) {
        this.items.clear()
        // Input order is kept as it is and no headers are created here, so the caller must place
        // each type-1 region before the rows it heads.
        items.forEach {
            when (it.type) {
                // header row
                1 -> {
                    this.items.add(HeaderCountItem(it))
                }
                else -> {
                    this.items.add(CountItem(it))
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the live list rather than a copy, so the library sees each refill made by setItems.
     */
    override fun getAdapterData(): List<*> {
        return items
    }


    inner class RegionCountViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val nameView: TextView = view.findViewById(R.id.name)
        val countView: TextView = view.findViewById(R.id.count)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // The Region was tagged on itemView during binding, and that same view is the one
            // clicked here.
            val region = v.tag as Region
            listener?.onRegionClick(region)
        }
    }

    inner class LabelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val labelView: TextView = view.findViewById(R.id.label)
    }
}
