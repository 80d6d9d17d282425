/*
 * Shows the regions returned for a locale and passes the chosen region to RegionActivity. onCreate
 * loads the pair from Regions.getRegions for the Locale stored under "region" in the arguments.
 * onViewCreated feeds the first list to a list with sticky headers and the second to a vertical
 * quick-select strip. Touches on the strip scroll the list and show a letter label that hides when
 * the touch ends. A clicked region goes to the listener set through setRegionListener.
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
import com.aldenor.android.bach.setting.adapter.RegionCountAdapter
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import java.util.Locale

class RegionFragment : Fragment(), RegionCountAdapter.OnCountClickListener, QuickSelectAdapter.OnQuickSelectListener {
    private lateinit var regionView: RecyclerView
    private lateinit var quickSelector: RecyclerView
    private lateinit var letterView: TextView
    private lateinit var regionAdapter: RegionCountAdapter
    private lateinit var quickSelectAdapter: QuickSelectAdapter
    /**
     * Set by RegionActivity.createFragment. A fragment created without a listener ignores clicks,
     * because onRegionClick calls it through ?.
     */
    private var regionListener: RegionActivity.RegionListener? = null
    /**
     * Loaded once per fragment instance in onCreate, so views rebuilt in onViewCreated reuse the
     * same lists.
     */
    private lateinit var regions: Pair<List<Region>, List<Region>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the arguments hold no "region" entry, such as when createFragment received no
        // extra bundle. In that case getRegions receives null.
        var locate = arguments?.getSerializable("region") as Locale?
        regions = Regions.getRegions(locate)
    }

    class TopSnappedStickyLayoutManager(context: Context, headerHandler: StickyHeaderHandler) : StickyLayoutManager(context, headerHandler) {
        // Scrolls with a zero offset so the target item lands at the top.
        override fun e(position: Int) {
            super.b(position, 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_region, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // context!! requires the fragment to be attached, which holds during onViewCreated.
        regionAdapter = RegionCountAdapter(context!!, this)
        quickSelectAdapter = QuickSelectAdapter(context!!, this)

        regionAdapter.setItems(regions.first)
        quickSelectAdapter.setItems(regions.second)

        regionView = view.findViewById(R.id.regionList)
        letterView = view.findViewById(R.id.letterLabel)

        regionView.adapter = regionAdapter
        var decoration = DividerDecoration(context!!)
        decoration.setDivider(ContextCompat.getDrawable(context!!, R.drawable.region_list_divider))
        regionView.addItemDecoration(decoration)
        // The count adapter also acts as the StickyHeaderHandler, so the rows and their sticky
        // headers come from one adapter.
        val layoutManager = TopSnappedStickyLayoutManager(context!!, regionAdapter)
        layoutManager.d(true)
        regionView.layoutManager = layoutManager

        quickSelector = view.findViewById(R.id.quickSelect)

        // Registered as a touch listener too, so the quick-select adapter sees raw touches on the
        // strip.
        quickSelector.addOnItemTouchListener(quickSelectAdapter)
        quickSelector.adapter = quickSelectAdapter
        quickSelector.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    override fun onRegionTouched(position: Int, value: String) {
        regionView.scrollToPosition(position)
        letterView.text = value
    }

    override fun onRegionClick(region: Region) {
        regionListener?.onRegionSelected(region)
    }

    /**
     * The label hides on ACTION_UP or ACTION_CANCEL, so any other action keeps it showing.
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

    fun setRegionListener(listener: RegionActivity.RegionListener) {
        this.regionListener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
