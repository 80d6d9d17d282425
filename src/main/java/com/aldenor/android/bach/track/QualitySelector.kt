/*
 * Shows three download quality choices with the total size of a set of tracks at each, and passes
 * the chosen quality to a listener. QualitySelector attaches a private adapter to a ListView and
 * handles its row clicks. setTracks gives the adapter new tracks, refreshes each row's stored
 * size, then redraws the list. A click reads the QualityItem stored as the row's tag, turns
 * original into medium, and forwards it only when its stored size is above zero. Drawing a row
 * works its size out again from the tracks instead of using the stored size.
 */
package com.aldenor.android.bach.track

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BaseListAdapter
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.info.QUALITY
import java.util.LinkedList

class QualitySelector(
    private val rootView: View,
    private val actionListener: QualityListener,
    private val isImmersive: Boolean?
) : AdapterView.OnItemClickListener {
    private var adapter: QualityAdapter = QualityAdapter(rootView.context, isImmersive)
    /**
     * If rootView has no lvItems view, this is null and the init block fails when it sets the
     * adapter.
     */
    private var listView = rootView.findViewById<ListView>(R.id.lvItems)

    fun getView() = rootView

    init {
        listView.adapter = adapter
        listView.onItemClickListener = this
    }

    /**
     * Order matters: updateSizes reads the tracks just stored, and notifyDataSetChanged comes last
     * so the rows redraw with the new sizes.
     */
    fun setTracks(info: List<Track>) {
        adapter.setTracks(info)
        adapter.updateSizes()
        adapter.notifyDataSetChanged()
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // The tag is the QualityItem that the adapter's getView put on this row.
        val item = view.tag as QualityItem?
        if (item != null) {
            // Original quality is requested as medium
            val selectedQuality = if (item.quality == QUALITY.original) {
                QUALITY.medium
            } else {
                item.quality
            }

            // Sizes are whole MB, rounded down, so a total under 1 MB (for example 819200 bytes
            // gives 0) counts as empty. Before setTracks is called, every stored size is 0 and
            // clicks do nothing.
            if (item.getSize() > 0) {
                actionListener.onQualityClick(selectedQuality)
            }
        }
    }

    interface QualityListener {
        fun onQualityClick(quality: QUALITY)
    }

    /**
     * size can change so that updateSizes can refresh the items without building them again.
     */
    private class QualityItem(val label: Int, val quality: QUALITY, private var size: Long) {
        fun getSize(): Long {
            return size
        }

        fun setSize(size: Long) {
            this.size = size
        }
    }

    private class QualityAdapter constructor(private val context: Context, private val isImmersive: Boolean?) : BaseListAdapter() {

        private var tracks: List<Track> = ArrayList()
        private val qualityItems = LinkedList<QualityItem>()


        /**
         * tracks is still empty here, so all three items start at size 0. The add order sets
         * positions 0, 1 and 2, which updateSizes relies on.
         */
        init {
            val item1 = QualityItem(R.string.download_quality_excellent, QUALITY.highest,
                    calculateSize(QUALITY.highest))

            val item2 = QualityItem(R.string.download_quality_good, QUALITY.higher,
                    calculateSize(QUALITY.higher))

            val item3 = QualityItem(R.string.download_quality_regular, QUALITY.medium,
                    calculateSize(QUALITY.medium))

            qualityItems.add(item1)
            qualityItems.add(item2)
            qualityItems.add(item3)
        }

        fun setTracks(tracks: List<Track>) {
            this.tracks = tracks
        }

        /**
         * These indexes must match the order the items were added in init.
         */
        fun updateSizes() {
            qualityItems[0].setSize(calculateSize(QUALITY.highest))
            qualityItems[1].setSize(calculateSize(QUALITY.higher))
            qualityItems[2].setSize(calculateSize(QUALITY.medium))
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            // Recycled rows are reused; a new row is inflated with no parent.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.track_quality_select_item,
                                           null)
            }

            val item = getItemAt(position)
            convertView!!.tag = item

            val labelTv = convertView.findViewById<TextView>(R.id.tvTrackQuality)
            labelTv.setText(item.label)

            val bandwidth = when (item.quality) {
                QUALITY.highest -> "320kbit/s"
                QUALITY.higher -> "192kbit/s"
                QUALITY.original, QUALITY.medium -> "128kbit/s"
            }
            val tvBitRate = convertView.findViewById<TextView>(R.id.tvBitRate)
            tvBitRate.text = bandwidth

            val size = calculateSize(item.quality)
            // Opacity is set in both branches because a recycled row keeps the alpha it was last
            // given. An empty quality is dimmed to 0.3 and its size is hidden.
            if (size == 0L) {
                val sizeTv = convertView.findViewById<TextView>(R.id.tvStorageConsume)
                sizeTv.visibility = View.INVISIBLE
                convertView.alpha = 0.3f
            } else {
                convertView.alpha = 1.0f
                val sizeTv = convertView.findViewById<TextView>(R.id.tvStorageConsume)
                sizeTv.text = context.getString(R.string.label_about_size, size)
                sizeTv.visibility = View.VISIBLE
            }

            return convertView
        }

        fun getItemAt(position: Int): QualityItem {
            return qualityItems[position]
        }

        override fun getItem(position: Int): Any {
            return getItemAt(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return qualityItems.size
        }

        // Total size of all tracks at the given quality, in MB
        private fun calculateSize(quality: QUALITY): Long {
            var sum = 0L
            for (track in tracks) {
                sum += when (quality) {
                    QUALITY.highest -> {
                        track.getHr().size
                    }
                    QUALITY.higher -> {
                        track.getMr().size
                    }
                    else -> {
                        track.getLr().size
                    }
                }
            }
            // Each division truncates: 5500000 bytes / 1024 = 5371, then 5371 / 1024 = 5.
            return sum / 1024 / 1024
        }

    }
}
