/*
 * Lists regions as plain text rows and also acts as the RecyclerView's item touch listener, so one
 * finger can slide across the list to pick regions. It intercepts every gesture and forwards each
 * raw action code to the listener. It reports a row's count and country once each time the finger
 * enters a different row. The Region read during touch comes from the row tag set in
 * onBindViewHolder, so rows must have been bound by this adapter.
 */
package com.aldenor.android.bach.setting.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.region.Region

class QuickSelectAdapter(context: Context, private val listener: OnQuickSelectListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        RecyclerView.OnItemTouchListener {

    private val inflater: LayoutInflater
    private val items: ArrayList<Region> = ArrayList()

    init {
        inflater = LayoutInflater.from(context)
    }

    interface OnQuickSelectListener {
        fun onRegionTouched(count: Int, country: String)
        fun onTouchAction(action: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return QuickSelectViewHolder(inflater.inflate(R.layout.quick_select_item, parent, false))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is QuickSelectViewHolder -> {
                val region = items[position]
                holder.itemView.tag = region
                holder.textView.text = region.value.country
            }
        }
    }

    fun setItems(items: List<Region>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Last row already reported in the current gesture; cleared on up or cancel so the next
     * gesture reports its first row again.
     */
    private var touchedView: View? = null

    override fun onTouchEvent(rv: RecyclerView, event: MotionEvent) {
        Log.i("Select", event.actionMasked.toString())
        // Every action, including up and cancel, is forwarded before the row lookup below.
        listener?.onTouchAction(event.actionMasked)
        when (event.actionMasked) {
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // end of the touch
                touchedView = null
            }
            else -> {
                val view = rv.findChildViewUnder(event.x, event.y)
                // Reports only on a change of row: sliding from row A into a gap (null) and back
                // to A sends nothing more, because the null does not reset touchedView.
                if (view != touchedView && view != null) {
                    touchedView = view
                    val region = view.tag as Region
                    listener?.onRegionTouched(region.count, region.value.country)
                }
            }
        }
    }

    /**
     * Claiming every gesture from its first event makes all later events of that gesture go to
     * onTouchEvent instead of the RecyclerView's own touch handling.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
        return true
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

    inner class QuickSelectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView

        init {
            // The inflated root is cast directly, so quick_select_item must be a bare TextView.
            textView = view as TextView
        }
    }
}
