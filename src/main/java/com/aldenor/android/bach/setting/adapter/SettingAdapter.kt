/*
 * Shows a list of setting rows in a RecyclerView, choosing each row's layout and holder from the
 * item's type number and filling the row from that item. Each bind stores the item in a view's
 * tag. The holders' click and check listeners read that tag back and pass the item to the optional
 * SelectionCallback, so the callback gets whatever item is bound at that moment. A switch toggle
 * writes the new Boolean into the item before reporting it. setItems replaces the whole list and
 * redraws every row.
 */
package com.aldenor.android.bach.setting.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.setting.SelectionCallback
import com.aldenor.android.bach.setting.SettingItem

/**
 * When listener is null, switch rows still write their new state into the item, but nothing else
 * is told.
 */
class SettingAdapter(private val listener: SelectionCallback?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Row data indexed by the adapter positions that RecyclerView passes in; it changes only
     * through setItems.
     */
    private val items = mutableListOf<SettingItem>()

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The item's type number is also the view type, so rows share recycled holders only with rows
     * of the same type.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): RecyclerView.ViewHolder {

        // Types 1, 2, 6 and 7 share the page layout. Any type not listed, such as 5, gets a
        // divider.
        return when (viewType) {
            1, 2, 6, 7 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.setting_page, parent, false)
                PageViewHolder(view)
            }
            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.setting_switch, parent, false)
                SwitchViewHolder(view)
            }
            4 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.setting_button, parent, false)
                ButtonViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.setting_divider, parent, false)
                DividerViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
    ) {
        val item = items[position]
        // The casts below rely on this type matching the holder that onCreateViewHolder made for
        // the same number. Divider rows have no branch because they show no data.
        when (item.type) {
            1, 7 -> {
                val pageViewHolder = holder as PageViewHolder
                pageViewHolder.itemView.tag = item
                pageViewHolder.label.setText(item.label)
                // A null value shows an empty subtitle. Any other value is shown through toString,
                // so 12 shows "12".
                pageViewHolder.subTitle.text =
                        (if (item.value != null) item.value!! else "").toString()
            }
            2 -> {
                val pageViewHolder = holder as PageViewHolder
                pageViewHolder.itemView.tag = item
                pageViewHolder.label.setText(item.label)
                pageViewHolder.arrow.visibility = View.VISIBLE
            }
            3 -> {
                val switchViewHolder = holder as SwitchViewHolder
                // onCheckedChanged reads this tag. The listener is detached while isChecked is set,
                // so binding does not report a change.
                switchViewHolder.switchView.tag = item
                switchViewHolder.label.setText(item.label)
                switchViewHolder.switchView.setOnCheckedChangeListener(null)
                // A null value shows unchecked. A non-null value must be a Boolean for this cast
                // to succeed.
                switchViewHolder.switchView.isChecked =
                        (if (item.value != null) item.value else false) as Boolean
                switchViewHolder.switchView.setOnCheckedChangeListener(switchViewHolder)
            }
            4 -> {
                val buttonViewHolder = holder as ButtonViewHolder
                // The tag goes on the button rather than itemView because the button's click
                // listener reads it.
                buttonViewHolder.button.tag = item
                buttonViewHolder.button.setText(item.label)
            }
            6 -> {
                val pageViewHolder = holder as PageViewHolder
                pageViewHolder.itemView.tag = item
                pageViewHolder.label.setText(item.label)
                // Type 6 items must hold a QUALITY. highest and higher get their own strings, and
                // every other value falls back to the regular string.
                val quality = item.value as QUALITY
                when (quality) {
                    QUALITY.highest -> pageViewHolder.subTitle.setText(R.string.download_quality_excellent)
                    QUALITY.higher -> pageViewHolder.subTitle.setText(R.string.download_quality_good)
                    else -> pageViewHolder.subTitle.setText(R.string.download_quality_regular)
                }
            }
        }
    }

    inner class SwitchViewHolder(view: View) : RecyclerView.ViewHolder(view), CompoundButton.OnCheckedChangeListener {
        val label: TextView = view.findViewById(R.id.label)
        val switchView: Switch = view.findViewById(R.id.switchView)

        init {
            // The listener is attached per holder and reattached after each bind. The item is looked
            // up from the tag on each event, so it follows rebinding.
            switchView.setOnCheckedChangeListener(this)
        }

        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // The item bound to this switch, taken from the tag set in onBindViewHolder.
            val item = buttonView?.tag as SettingItem
            // Storing the state in the shared item lets a later rebind show the toggled value.
            item.value = isChecked
            listener?.onSelected(item)
        }
    }

    /**
     * The whole row is clickable, and the item comes from the itemView tag.
     */
    inner class PageViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val label: TextView = view.findViewById(R.id.label)
        val subTitle: TextView = view.findViewById(R.id.sub_title)
        val arrow :View = view.findViewById(R.id.ivArrow)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val item = v?.tag as SettingItem
            listener?.onSelected(item)
        }
    }

    /**
     * Only the inner button takes clicks, so taps elsewhere on the row do nothing.
     */
    inner class ButtonViewHolder(private val root: View) : RecyclerView.ViewHolder(root), View.OnClickListener {
        val button = root.findViewById<TextView>(R.id.button)
        init {
            button.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val item = v?.tag as SettingItem
            listener?.onSelected(item)
        }
    }

    /**
     * Has no listener, so divider rows never reach the callback.
     */
    inner class DividerViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Copies the references into the adapter's own list, so later changes to the caller's list are
     * not seen. The items themselves stay shared.
     */
    fun setItems(values: List<SettingItem>) {
        items.clear()
        items.addAll(values)
        notifyDataSetChanged()
    }
}
