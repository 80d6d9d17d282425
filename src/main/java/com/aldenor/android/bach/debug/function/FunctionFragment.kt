/*
 * Shows the debug settings list in a RecyclerView and acts on taps. SettingAdapter receives the
 * default SettingItem list and this fragment as its click listener. onFunctionClick turns an
 * item's numeric type into a Navigation action id, or into a direct effect such as writing a
 * DebugSettings flag, opening the region dialog or starting an activity. The region dialog
 * resolves a display name through the companion regionCodes map, which the init block fills before
 * any dialog can open.
 */
package com.aldenor.android.bach.debug.function

import android.app.Activity
import android.app.AlertDialog
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.navigation.Navigation
import com.aldenor.android.bach.debug.DebugSettings
import com.aldenor.android.bach.R

class FunctionFragment : Fragment(), FunctionClickListener {

    private lateinit var viewModel: FunctionViewModel
    private lateinit var itemsView: RecyclerView
    private lateinit var itemsAdapter: SettingAdapter

    /**
     * Runs for every instance, but each put rewrites the same six keys, so the shared map never
     * grows; Default maps to an empty code.
     */
    init {
        regionCodes["India"] = "IN"
        regionCodes["Indonesia"] = "ID"
        regionCodes["Brazil"] = "BR"
        regionCodes["Philippines"] = "PH"
        regionCodes["New Zealand"] = "NZ"
        regionCodes["Default"] = ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.function_fragment, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = view.context
        itemsAdapter = SettingAdapter(this)
        itemsAdapter.setItems(SettingItem.getDefaultItems())
        itemsView = view.findViewById(R.id.functions)
        itemsView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(context!!,
                DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(context.resources
                .getDrawable(R.drawable.abc_list_divider_mtrl_alpha))
        itemsView.addItemDecoration(dividerItemDecoration)
        itemsView.adapter = itemsAdapter
    }

    override fun onFunctionClick(item: SettingItem) {

        // Item types with a navigation action yield its id, all others handle the click here
        val action = when (item.type) {
            1 -> R.id.action_functionFragment_to_hostSelectFragment
            2 -> R.id.action_functionFragment_to_logViewFragment
            4 -> R.id.action_functionFragment_to_appInfoFragment
            6 -> R.id.action_functionFragment_to_changeVersionFragment
            // The toggle cases cast item.value to Boolean, which throws ClassCastException if the
            // item holds anything else; they yield 0, so no navigation follows.
            7 -> {
                DebugSettings.isDebuggable = item.value as Boolean
                0
            }
            8 -> {
                DebugSettings.isPlayerType = item.value as Boolean
                0
            }
            9 -> {
                DebugSettings.isDarkTheme = item.value as Boolean
                0
            }
            10 -> {
                DebugSettings.isChannelType = item.value as Boolean
                0
            }
            11 -> {
                DebugSettings.isRelatedType = item.value as Boolean
                0
            }
            12 -> {
                DebugSettings.showRelatedPages()
                Toast.makeText(context, "clear guide cache", Toast.LENGTH_SHORT).show()
                0
            }
            13 -> {
                DebugSettings.isRnDowngrade = item.value as Boolean
                0
            }
            14 -> {
                // Uses an implicit intent by action string; startActivity throws
                // ActivityNotFoundException when no activity handles it.
                startActivity(Intent("taste_builder"))
                0
            }
            5 -> {
                showRegionDialog()
                0
            }
            else -> 0
        }
        // 0 marks a click already handled here, including type 3 and unknown types, which do
        // nothing; view?.let skips navigation once the view is gone.
        if (action > 0) {
            view?.let {
                Navigation.findNavController(it).navigate(action)
            }
        }
    }

    private fun showRegionDialog() {
        val dialog = AlertDialog.Builder(context)
        dialog.setTitle("Select Region")
        // The order must match the names keyed in regionCodes: tapping index 2 gives Brazil, which
        // looks up BR, so setRegion receives ("BR", "Brazil").
        val regions = arrayOf("India", "Indonesia", "Brazil", "Philippines", "New Zealand", "Default")
        dialog.setItems(regions) { di, idx ->
            di.dismiss()
            val regionName = regions[idx].toString()
            // A name absent from the map falls back to the empty code, as Default does.
            DebugSettings.setRegion(regionCodes[regionName] ?: "", regionName)
            Toast.makeText(context, "Region changed!", Toast.LENGTH_SHORT).show()
        }
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request 1000 with RESULT_OK and non-null data is consumed here; every other
            // combination goes to the base class.
            1000 -> if (resultCode == Activity.RESULT_OK && data != null) {
                // A successful result needs no further handling
            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same FunctionViewModel instance is returned across
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(FunctionViewModel::class.java)
    }

    companion object {
        /**
         * Shared by all instances and reachable from outside the class.
         */
        val regionCodes = HashMap<String, String>()
    }
}
