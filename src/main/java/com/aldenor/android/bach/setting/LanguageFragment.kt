/*
 * Shows the language list of the region picker inside RegionActivity. onViewCreated takes the pair
 * from Regions.sortedRegions: the first list goes to a list with sticky headers, and the second
 * goes to a vertical quick-select strip. Touches on the strip scroll the main list to the reported
 * position and show the reported letter in a floating label, which hides when the touch ends.
 * Clicking an entry asks the host activity to open its Region page and hands over the entry's
 * locate value.
 */
package com.aldenor.android.bach.setting

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.region.Region
import com.aldenor.android.bach.common.region.Regions
import com.aldenor.android.bach.common.widget.DividerDecoration
import com.aldenor.android.bach.setting.adapter.QuickSelectAdapter
import com.aldenor.android.bach.setting.adapter.RegionListAdapter
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler

class LanguageFragment : Fragment(), RegionListAdapter.OnRegionClickListener, QuickSelectAdapter.OnQuickSelectListener {
    /**
     * Set only when the fragment is attached to a RegionActivity. Under any other host it stays
     * uninitialized, and onRegionClick throws when it reads it.
     */
    private lateinit var host: RegionActivity

    private lateinit var regionView: RecyclerView
    private lateinit var quickSelector: RecyclerView
    private lateinit var letterView: TextView
    private lateinit var regionAdapter: RegionListAdapter
    private lateinit var quickSelectAdapter: QuickSelectAdapter

    class TopSnappedStickyLayoutManager(context: Context, headerHandler: StickyHeaderHandler) : StickyLayoutManager(context, headerHandler) {
        // Scrolls with a zero offset so the target item lands at the top.
        override fun e(position: Int) {
            super.b(position, 0)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RegionActivity) {
            host = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_region, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Uses context!!, so this must run while the fragment is attached, which holds during
        // onViewCreated.
        regionAdapter = RegionListAdapter(context!!, this)
        quickSelectAdapter = QuickSelectAdapter(context!!, this)

        val regions = Regions.sortedRegions

        regionAdapter.setItems(regions.first)
        quickSelectAdapter.setItems(regions.second)

        regionView = view.findViewById(R.id.regionList)
        letterView = view.findViewById(R.id.letterLabel)

        regionView.adapter = regionAdapter
        var decoration = DividerDecoration(context!!)
        decoration.setDivider(ContextCompat.getDrawable(context!!, R.drawable.region_list_divider))
        regionView.addItemDecoration(decoration)
        // The region adapter also serves as the StickyHeaderHandler, so the rows and their sticky
        // headers are driven by the same adapter.
        val layoutManager = TopSnappedStickyLayoutManager(context!!, regionAdapter)
        layoutManager.d(true)
        regionView.layoutManager = layoutManager

        quickSelector = view.findViewById(R.id.quickSelect)

        // The quick-select adapter is registered as an item touch listener as well as the adapter,
        // so it receives the raw touches on the strip.
        quickSelector.addOnItemTouchListener(quickSelectAdapter)
        quickSelector.adapter = quickSelectAdapter
        quickSelector.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    override fun onRegionTouched(position: Int, value: String) {
        regionView.scrollToPosition(position)
        letterView.text = value
    }

    override fun onRegionClick(language: Region) {
        val region = Bundle()
        // Stored under "region". RegionActivity.createFragment sets this bundle as
        // RegionFragment's arguments, where the value is read back as a Locale.
        region.putSerializable("region", language.locate)
        host.pageNext(RegionActivity.Page.Region, region)
    }

    /**
     * The label hides on ACTION_UP or ACTION_CANCEL and stays visible for every other action.
     */
    override fun onTouchAction(action: Int) {
        when (action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                letterView.visibility = View.GONE
            }
            else -> {
                letterView.visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
