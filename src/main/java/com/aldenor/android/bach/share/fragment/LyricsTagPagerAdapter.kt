/*
 * Supplies one pager page per tag, each a RecyclerView in a three-column grid driven by its own
 * LyricsImageAdapter. The controller is told when each adapter is created and destroyed, and it
 * also becomes that adapter's event listener, so it can both feed images and receive taps.
 * adapterMap tracks the adapters of live pages by page position.
 */
package com.aldenor.android.bach.share.fragment

import android.content.Context
import android.support.v4.util.ArrayMap
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.aldenor.android.bach.R
import com.aldenor.android.bach.share.model.LyricsPosterTag

class LyricsTagPagerAdapter(private val context: Context): PagerAdapter() {

    private var tags: List<LyricsPosterTag> = ArrayList(0)
    private var controller: PagerController? = null
    /**
     * Key is the page position; destroyItem removes the entry.
     */
    private val adapterMap = ArrayMap<Int, LyricsImageAdapter>()

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return tags.size
    }

    fun setController(controller: PagerController) {
        this.controller = controller
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.share_pager_item_images, container, false) as RecyclerView
        view.layoutManager = GridLayoutManager(context, 3)
        // The page position becomes tagIndex, so only page 0 gets the local-image row.
        val adapter = LyricsImageAdapter(context, position, tags[position].id)
        // Called before the adapter is attached and before its listener is set.
        this.controller?.onImageAdapterAdded(adapter)
        view.adapter = adapter
        adapterMap[position] = adapter
        container.addView(view)
        view.tag = position
        // Pages created before setController get no listener.
        controller?.let { adapter.setEventListener(it) }
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val adapter = adapterMap.remove(position)
        adapter?.let { controller?.onImageAdapterRemoved(it) }
        container.removeView(`object` as View)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tags[position].name
    }

    fun setTags(tags: List<LyricsPosterTag>){
        // PagerAdapter's default getItemPosition keeps existing pages, so pages already built keep
        // their old adapters.
        this.tags = tags
        notifyDataSetChanged()
    }

    interface PagerController: LyricsImageAdapter.ImageAdapterListener {
        fun onImageAdapterAdded(adapter: LyricsImageAdapter)
        fun onImageAdapterRemoved(adapter: LyricsImageAdapter)
    }
}
