/*
 * Supplies one ViewPager page per entry in the types array and builds each page view through the
 * factory the first time its position is shown. Views are cached by position in a SparseArray. The
 * view itself is the page key, so isViewFromObject is plain equality.
 */
package com.aldenor.android.bach.search.adapter

import android.support.v4.view.PagerAdapter
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import com.aldenor.android.common.router.GroupType

class SearchPagerAdapter(private val types: Array<GroupType>,
                         private val factory: PageViewFactory) : PagerAdapter() {
    interface PageViewFactory {
        fun createView(container: ViewGroup?, type: GroupType): View
    }

    private val views: SparseArray<View> = SparseArray()

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return types.size
    }

    /**
     * Only detaches the view. It stays cached, so a later instantiateItem for this position
     * re-adds the same view without calling the factory again.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view = views.get(position)
        if (view != null) {
            container.removeView(view)
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var view: View? = views.get(position)
        if (view == null) {
            view = factory.createView(container, types[position])
            views.put(position, view)
        }
        container.addView(view)
        return view
    }
}
