/*
 * Lets the user pick the base host from two built-in hosts plus the saved history, highlighting
 * the current one. The hosts set is filled in onCreateView before HostAdapter is built, because
 * the adapter copies it into its own list at construction. It copies the set again in its
 * notifyDataSetChanged override. A tapped entry must parse to a URI with both a scheme and a host.
 * It then becomes DebugSettings.baseHost and is marked selected, and the whole set is written back
 * as the history.
 */
package com.aldenor.android.bach.debug.function

import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.aldenor.android.bach.debug.DebugSettings
import com.aldenor.android.bach.R

class HostSelectFragment : Fragment(), AdapterView.OnItemClickListener {

    private var selectedHost: String = ""
    private lateinit var historyView: ListView
    private lateinit var adapter: HostAdapter
    /**
     * Because this is a set, built-in hosts and history entries collapse to one row each, and row
     * order is unspecified.
     */
    private val hosts = HashSet<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        selectedHost = DebugSettings.baseHost
        val theHosts = DebugSettings.debugHostHistory
        hosts.add("http://production.example")
        hosts.add("http://testing.example")
        hosts.addAll(theHosts)
        adapter = HostAdapter(inflater)
        return inflater.inflate(R.layout.fragment_host_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        historyView = view.findViewById(R.id.history)
        historyView.onItemClickListener = this
        historyView.adapter = adapter
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val host = adapter.getHost(position)

        try {
            val uri = Uri.parse(host)
            // A string without a scheme, such as testing.example, parses with a null scheme and is
            // rejected with a toast before anything is saved.
            if (uri.host == null || uri.scheme == null) {
                Toast.makeText(context, "主机地址不合法", Toast.LENGTH_SHORT).show()
                return
            }
        } catch (e: Exception) {
            Toast.makeText(context, "主机地址不合法", Toast.LENGTH_SHORT).show()
            return
        }

        DebugSettings.baseHost = host
        Toast.makeText(context, "地址已保存，请重启生效", Toast.LENGTH_SHORT).show()

        selectedHost = host
        hosts.add(host)
        // Rebuilds items from hosts, so row positions may shift along with the highlight.
        adapter.notifyDataSetChanged()

        DebugSettings.debugHostHistory = ArrayList(hosts)
    }

    inner class HostAdapter(private val inflater: LayoutInflater) : BaseAdapter() {

        private val items = ArrayList<String>(hosts)

        override fun getItem(position: Int): Any {
            return getHost(position)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = convertView ?: inflater.inflate(R.layout.debug_history_item, parent, false)
            val indexView = view.findViewById<TextView>(R.id.index)
            // Shown 1-based: position 0 displays 1.
            indexView.text = "${position + 1}"
            val hostView = view.findViewById<TextView>(R.id.host)
            hostView.text = items[position]
            // The else branch is needed because a recycled convertView may still carry the red
            // highlight.
            if (selectedHost == items[position]) {
                view.setBackgroundColor(0xFFFF0000.toInt())

            } else {
                view.setBackgroundColor(0x00000000.toInt())
            }
            return view
        }

        fun getHost(position: Int): String {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun notifyDataSetChanged() {
            items.clear()
            items.addAll(hosts)
            super.notifyDataSetChanged()
        }
    }
}
