/*
 * Pager adapter over a fixed set of three ImmersionPlayerLayout pages that are inflated once in
 * the constructor. Each page records its index in position and binds its click listeners up front.
 * instantiateItem only attaches the existing view and destroyItem detaches it, so the same three
 * layouts are reused and never recreated.
 */
package com.aldenor.android.bach.playing.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.aldenor.android.bach.R
import com.aldenor.android.bach.playing.widget.ImmersionPlayerLayout

class ImmersionPagerAdapter(private val context: Context) : PagerAdapter() {

    val layouts = arrayListOf<ImmersionPlayerLayout>()

    init {
        for (i in 0..2) {
            val view = LayoutInflater.from(context).inflate(R.layout.immersion_player_item, null, false) as ImmersionPlayerLayout
            view.position = i
            view.bindClickListeners()
            layouts.add(view)
        }
        // Only the middle page starts with needPlayAnimation set.
        layouts[1].needPlayAnimation = true
    }

    fun releaseLayouts() {
        for (layout in layouts) {
            // Calls updateTrackInfo with no arguments on each of the three layouts.
            layout.updateTrackInfo()
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = layouts[position]
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        // Must equal the three layouts built in init; a larger count would make instantiateItem
        // index past the list.
        return 3
    }
}
