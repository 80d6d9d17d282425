/*
 * Renders the debug settings list, using each SettingItem's type as its RecyclerView view type.
 * Types 1, 2, 4, 5, 6, 12 and 14 get a label-and-subtitle row, types 7 to 11 and 13 get a switch
 * row, and any other type gets an empty divider. Binding stores the item in a view tag. The
 * holders read that tag back on a click or toggle and pass the item to the listener, and a switch
 * first writes its new state into item.value. setItems replaces the whole list and redraws it.
 */
package com.aldenor.android.bach.debug.function

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import com.aldenor.android.bach.R

class SettingAdapter(private val listener: FunctionClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This list holds the same SettingItem objects passed to setItems, and it changes only through
     * that method.
     */
    private val items = mutableListOf<SettingItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // view types are the SettingItem types
        when (viewType) {
            1, 2, 4, 5, 6, 12, 14 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.setting_page, parent, false)
                return ItemViewHolder(itemView)
            }
            7, 8, 9, 10, 11, 13 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.setting_switch, parent, false)
                return SwitchViewHolder(itemView)
            }
            else -> return DividerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.setting_divider, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (item.type) {
            // host item: subtitle tells which server is in use
            1 -> {
                val h = holder as ItemViewHolder
                h.itemView.tag = item
                h.labelView.setText(item.label)
                val v = item.value
                // A null or empty value shows Default, a value containing the production host
                // shows Production, and any other value shows Test. Any other non-empty value must
                // be a String, or the cast throws.
                if (v == null || v == "") {
                    h.subtitleView.setText("Default")
                } else if ((v as String).contains("api.musicservice.example")) {
                    h.subtitleView.setText("Production")
                } else {
                    h.subtitleView.setText("Test")
                }
            }
            2, 4, 5, 6, 12, 14 -> {
                val h = holder as ItemViewHolder
                h.itemView.tag = item
                h.labelView.setText(item.label)
                // Non-null values are shown through toString, so a Boolean or number appears as
                // text, and a null value leaves the subtitle empty.
                h.subtitleView.text = item.value?.toString() ?: ""
            }
            7, 8, 9, 10, 11, 13 -> {
                val h = holder as SwitchViewHolder
                // The change listener is detached while isChecked is set, so binding a recycled
                // switch does not report a toggle to the listener.
                h.switchView.tag = item
                h.labelView.setText(item.label)
                h.switchView.setOnCheckedChangeListener(null)
                // A null value reads as unchecked, and a value that is not a Boolean makes this
                // cast throw.
                h.switchView.isChecked = (item.value ?: false) as Boolean
                h.switchView.setOnCheckedChangeListener(h)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    fun setItems(values: List<SettingItem>) {
        this.items.clear()
        this.items.addAll(values)

        // This refreshes everything without diffing, so every visible row is bound again.
        notifyDataSetChanged()
    }

    inner class ItemViewHolder(val mView: View) : RecyclerView.ViewHolder(mView), View.OnClickListener {
        val labelView: TextView = itemView.findViewById(R.id.label)
        val subtitleView: TextView = itemView.findViewById(R.id.sub_title)
        private val arrowView: View = itemView.findViewById(R.id.ivArrow)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // The item comes from the tag set while binding, and the cast throws if a row without
            // that tag is clicked.
            val item = v?.tag as SettingItem
            listener?.onFunctionClick(item)
        }
    }

    inner class SwitchViewHolder(mView: View) : RecyclerView.ViewHolder(mView), CompoundButton.OnCheckedChangeListener {
        val labelView: TextView = itemView.findViewById(R.id.label)
        val switchView: Switch = itemView.findViewById(R.id.switchView)

        init {
            // This is the same listener that onBindViewHolder re-attaches after it sets isChecked.
            switchView.setOnCheckedChangeListener(this)
        }

        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            val item = buttonView?.tag as SettingItem
            // The shared item object itself is changed, so the adapter's list keeps the toggled
            // state when the row is bound again.
            item.value = isChecked
            listener?.onFunctionClick(item)
        }
    }

    /**
     * It has no fields, and onBindViewHolder has no branch for divider types, so these rows are
     * never filled.
     */
    inner class DividerViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

    }
}
