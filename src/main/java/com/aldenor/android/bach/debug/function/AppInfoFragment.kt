/*
 * Lists diagnostic key/value pairs in a ListView and copies a value to the clipboard on long
 * press. The pairs are the login uid, the device id, the Android id, and the parameter map
 * extended with model, package, time zone and region. onCreateView builds the adapter and
 * onViewCreated attaches it to the list. onViewCreated then fills the fragment's infos list, which
 * the inner adapter reads directly for its count and rows. The final notifyDataSetChanged makes
 * the already-attached list show those rows.
 */
package com.aldenor.android.bach.debug.function

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.aldenor.android.bach.debug.DebugSettings
import com.aldenor.android.bach.R
import com.ss.android.common.applog.u
import java.util.Calendar
import java.util.Locale

class AppInfoFragment : Fragment() {

    /**
     * Rows in display order, read by reference from InfoAdapter, so any change needs a
     * notifyDataSetChanged before the list shows it.
     */
    private val infos = ArrayList<Pair<String, String>>()
    private lateinit var infoAdapter: InfoAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // Created here, before the view exists, so that onViewCreated can attach it to the
        // ListView.
        infoAdapter = InfoAdapter(inflater)
        return inflater.inflate(R.layout.fragment_app_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val infosView = view.findViewById<ListView>(R.id.infosView)
        infosView.adapter = infoAdapter

        infos.add(Pair("uid", DebugSettings.loginUid.toString()))
        val params = HashMap<String, String>()
        // Fills the map with the app log's common request parameters
        u.a(params, false)
        // A missing device_id shows as an empty value; the entry is then removed from the map so
        // the later loop does not list it a second time.
        val deviceId = params["device_id"] ?: ""
        infos.add(Pair("device_id", deviceId))
        params.remove("device_id")

        val androidId = Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID)
        infos.add(Pair("AndroidId", androidId))
        params["device_model"] = "${Build.MODEL}"
        // dpi reuses the value of the resolution entry, or an empty string if there is none.
        params["dpi"] = "${params["resolution"] ?: ""}"
        params["package"] = "${context?.packageName ?: ""}"

        val cal = Calendar.getInstance()
        cal.timeZone?.let {
            // getOffset returns milliseconds, so dividing by 1000 stores seconds: UTC+8 gives
            // 28800000 / 1000 = 28800.
            val tz = it.getOffset(System.currentTimeMillis()) / 1000
            params["tz_offset"] = "$tz"
            params["tz_name"] = "${it.id}"
        }
        val r = Locale.getDefault().country
        // The country is lowercased, so "US" becomes "us"; an empty country leaves region unset.
        if (!TextUtils.isEmpty(r)) {
            params["region"] = "${r.toLowerCase()}"
        }
        // HashMap iteration order is unspecified, so these rows follow uid, device_id and
        // AndroidId in no fixed order.
        for (entry in params) {
            infos.add(Pair(entry.key, entry.value))
        }
        infoAdapter.notifyDataSetChanged()
    }

    inner class InfoAdapter(private val inflater: LayoutInflater) : BaseAdapter(), View.OnLongClickListener {

        override fun getItem(position: Int): Any {
            return getPair(position)
        }

        override fun onLongClick(v: View?): Boolean {
            if (v != null) {
                // The cast holds because getView registers this listener only on the value
                // TextView.
                val textView = v as TextView
                val clipboard = v.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Label", textView.text)
                clipboard.primaryClip = clip
                Toast.makeText(v.context, "Value in your Clipboard", Toast.LENGTH_LONG).show()
            }
            // Returning true consumes the long press; a null view yields false.
            return v != null
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = convertView ?: inflater.inflate(R.layout.app_info_item, parent, false)
            val info = infos[position]
            val indexView = view.findViewById<TextView>(R.id.index)
            indexView.text = info.first
            val infoView = view.findViewById<TextView>(R.id.host)
            infoView.text = info.second
            infoView.setOnLongClickListener(this)
            return view
        }

        fun getPair(position: Int): Pair<String, String> {
            return infos[position]
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return infos.size
        }
    }
}
