/*
 * Supplies the rows of a list of three download qualities (excellent, good and regular) for a set
 * of selected tracks. Each row shows its bit rate and the total size of all the tracks at that
 * quality. The sizes are computed when the adapter is built, and updateSizes computes them again
 * from the same track list. getView chooses between an immersive and a normal row layout, using
 * the flag set at construction.
 */
package com.aldenor.android.bach.device.quality

import android.view.View
import android.view.ViewGroup
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BaseListAdapter
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.common.AppUtil
import kotlinx.android.synthetic.main.track_quality_select_item.view.*
import java.util.LinkedList

class TrackQualityAdapter(private val selectTrackInfoList: List<Track>, private val immersive: Boolean) : BaseListAdapter() {
    /**
     * The order is fixed as HR, MR, LR, and updateSizes relies on indexes 0 to 2 matching that
     * order.
     */
    private val qualities = LinkedList<QualityItem>()

    init {
        val hr = QualityItem(AppUtil.context.getString(R.string.download_quality_excellent), "320kbit/s", calculateSize(SIZE_TYPE_HR))
        val mr = QualityItem(AppUtil.context.getString(R.string.download_quality_good), "192kbit/s", calculateSize(SIZE_TYPE_MR))
        val lr = QualityItem(AppUtil.context.getString(R.string.download_quality_regular), "128kbit/s", calculateSize(SIZE_TYPE_LR))

        qualities += hr
        qualities += mr
        qualities += lr
    }

    override fun getItem(position: Int): Any = getQualityItem(position)
    fun updateSizes() {
        qualities[0].size = calculateSize(SIZE_TYPE_HR)
        qualities[1].size = calculateSize(SIZE_TYPE_MR)
        qualities[2].size = calculateSize(SIZE_TYPE_LR)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        if (view == null) {
            // The layout choice depends only on immersive, which never changes, so a reused
            // convertView always has the matching layout.
            view = View.inflate(AppUtil.context, if (immersive) R.layout.immersion_track_quality_select_item else R.layout.track_quality_select_item, null)
        }
        view!!.tvTrackQuality.text = getQualityItem(position).quality
        val size = getQualityItem(position).size
        // Integer division rounds down to whole MiB: 5,500,000 bytes gives 5, shown as "(5M)" in
        // the immersive layout.
        view.tvStorageConsume.text = if (immersive) "(${size / SIZE_1M}M)" else AppUtil.context.getString(R.string.label_about_size, size / SIZE_1M)
        // A zero total dims both labels; otherwise alpha is set back to 1, because a reused view
        // may still be dimmed.
        if (size == 0L) {
            view.tvStorageConsume.alpha = SIZE_0_3
            view.tvTrackQuality.alpha = SIZE_0_3
        } else {
            view.tvStorageConsume.alpha = 1.0f
            view.tvTrackQuality.alpha = 1.0f
        }

        if (!immersive) {
            // The bit rate is set only in the normal layout.
            view.tvBitRate.text = getQualityItem(position).bitRate
        }
        view.tvStorageConsume.visibility = View.VISIBLE
        return view
    }

    override fun getCount(): Int = qualities.size
    override fun getItemId(position: Int): Long = position.toLong()
    /**
     * Adds up each track's size for one quality tier, and any unknown type counts as HR. Example:
     * HR sizes of 3,145,728 and 4,194,304 add up to 7,340,032, shown as 7M. An empty track list
     * gives 0, which dims the row.
     */
    private fun calculateSize(type: Int): Long {
        var sum = 0L
        val selectedTracks = selectTrackInfoList
        val len = selectedTracks.size
        (0 until len).forEach { i ->
            when(type) {
                SIZE_TYPE_HR -> sum += selectedTracks[i].getHr().size.toLong()
                SIZE_TYPE_MR -> sum += selectedTracks[i].getMr().size.toLong()
                SIZE_TYPE_LR -> sum += selectedTracks[i].getLr().size.toLong()
                else -> sum += selectedTracks[i].getHr().size.toLong()
            }
        }
        return sum
    }

    fun getQualityItem(i: Int): QualityItem = qualities[i]

    class QualityItem(val quality: String, val bitRate: String, var size: Long)
    companion object {
        /**
         * The alpha used for rows whose total size is zero.
         */
        const val SIZE_0_3 = 0.3f
        const val SIZE_TYPE_HR = 0
        const val SIZE_TYPE_MR = 1
        const val SIZE_TYPE_LR = 2
        /**
         * Bytes in one MiB (1024 × 1024), used to turn byte totals into the shown megabyte count.
         */
        const val SIZE_1M = 1048576
    }
}
