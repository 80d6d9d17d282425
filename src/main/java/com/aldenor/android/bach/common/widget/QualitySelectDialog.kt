/*
 * Shows a bottom sheet listing three download qualities and passes the user's pick to a registered
 * listener. The private adapter holds a fixed list of label and quality pairs. Each row view is
 * tagged with its pair, so the click handler reads the choice back from the tapped view. Rows show
 * a bit rate for their quality and a size estimate that is hidden when it comes to zero megabytes.
 */
package com.aldenor.android.bach.common.widget

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BaseListAdapter
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.info.TrackInfo
import java.util.ArrayList
import java.util.LinkedList

class QualitySelectDialog(context: Context) : BaseBottomDialog(context),
    AdapterView.OnItemClickListener {

    private val adapter = QualityAdapter(context)
    /**
     * Stays null until setListener is called, and taps made before then are ignored.
     */
    private var listener: QualitySelectListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_quality)
        val listView = findViewById<ListView>(R.id.lvItems)
        listView.adapter = adapter
        listView.onItemClickListener = this
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        (view.tag as QualityItem?)?.apply {
            // the original quality is downloaded as medium
            val quality: QUALITY = when (quality) {
                QUALITY.original -> QUALITY.medium
                else -> quality
            }
            listener?.onQualitySelected(quality)
        }
    }

    fun setListener(listener: QualitySelectListener) {
        this.listener = listener
    }

    interface QualitySelectListener {
        fun onQualitySelected(quality: QUALITY)
    }

    private class QualityAdapter(private val context: Context) : BaseListAdapter() {

        private var tracks: List<TrackInfo> = ArrayList()
        /**
         * The order is fixed in init: position 0 is highest, 1 is higher and 2 is medium. getCount
         * and getQualityItem index this list directly.
         */
        private val items = LinkedList<QualityItem>()
        init {
            val excellent = QualityItem(R.string.download_quality_excellent, QUALITY.highest)
            val good = QualityItem(R.string.download_quality_good, QUALITY.higher)
            val regular = QualityItem(R.string.download_quality_regular, QUALITY.medium)
            items.apply {
                add(excellent)
                add(good)
                add(regular)
            }
        }

        override fun getItem(position: Int): Any {
            return getQualityItem(position)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            // The ListView recycles rows, so every field below, including visibility, must be set
            // on each call, or a reused row would keep the previous row's state.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.track_quality_select_item, null)!!
            }

            val item = getQualityItem(position)
            // onItemClick reads this tag back to learn which quality was tapped.
            convertView.tag = item

            val toast = item.label
            convertView.findViewById<TextView>(R.id.tvTrackQuality).setText(toast)

            val bitRate = when (item.quality) {
                QUALITY.highest -> "320kbit/s"
                QUALITY.higher -> "192kbit/s"
                QUALITY.original, QUALITY.medium -> "128kbit/s"
            }
            convertView.findViewById<TextView>(R.id.tvBitRate).text = bitRate

            val sizeMb = getSizeMb(item.quality)
            // INVISIBLE keeps the row height unchanged while the size label is hidden.
            if (sizeMb == 0L) {
                convertView.findViewById<TextView>(R.id.tvStorageConsume)
                        .visibility = View.INVISIBLE
            } else {
                val label = context.getString(R.string.label_about_size, sizeMb)
                convertView.findViewById<TextView>(R.id.tvStorageConsume).text = label
                convertView.findViewById<TextView>(R.id.tvStorageConsume)
                        .visibility = View.VISIBLE
            }

            return convertView
        }

        fun getQualityItem(position: Int): QualityItem {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return items.size
        }

        /**
         * Sums the byte size of the matching rendition over all tracks, with original and medium
         * both using lr. The total is then divided by 1,048,576 and truncated, so 3,000,000 +
         * 2,500,000 bytes gives 5,500,000 / 1,048,576 = 5, and any total under 1 MiB gives 0.
         */
        private fun getSizeMb(quality: QUALITY): Long {
            var totalSize: Long = 0
            for (track in tracks) {
                val size = when (quality) {
                    QUALITY.highest -> track.hr.size
                    QUALITY.higher -> track.mr.size
                    else -> track.lr.size
                }
                totalSize += size
            }
            return totalSize / (1024 * 1024)
        }

    }

    private class QualityItem(val label: Int, val quality: QUALITY)

}
