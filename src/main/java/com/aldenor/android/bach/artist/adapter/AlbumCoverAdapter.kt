/*
 * Lays out albums in two-column rows: each list row binds the album at index row * 2 on the left
 * and row * 2 + 1 on the right. Cover width and height are set once, when a row view is inflated,
 * from the screen width less 50dp, split in two. When the album count is odd, the last row hides
 * its right cell but keeps its space. The date in each cell shows only the year from the album's
 * publish time, and taps go to the OnAlbumClickListener passed in.
 */
package com.aldenor.android.bach.artist.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BaseListAdapter
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.touch.ScaleTouchListener
import com.aldenor.android.common.image.AsyncImageView
import java.text.SimpleDateFormat
import java.util.Date

class AlbumCoverAdapter(
    private val context: Context,
    private val listener: OnAlbumClickListener
) : BaseListAdapter() {

    private val screenWidth: Int = context.resources.displayMetrics.widthPixels
    private val coverSize: Int = computeCoverSize()
    /**
     * The pattern keeps only the year, e.g. "2019".
     */
    private val dateFormat = SimpleDateFormat("yyyy")
    private val albums = ArrayList<Album>()

    companion object {
        // Date takes milliseconds, so timePublished is multiplied by this to convert seconds.
        private val TIME_TRANS = 1000L
    }

    /**
     * A row's item is its left album.
     */
    override fun getItem(position: Int): Any? = getAlbum(position)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: View.inflate(context, R.layout.artist_album_list_item_cover, null)

        // Sizes are set only on fresh inflation; recycled views keep the sizes set the first time.
        if (convertView == null) {
            view.findViewById<View>(R.id.llCoverLeft).layoutParams.width = coverSize
            view.findViewById<View>(R.id.llCoverRight).layoutParams.width = coverSize

            view.findViewById<View>(R.id.llCoverLeft).findViewById<View>(R.id.ivCover).layoutParams.width = coverSize
            view.findViewById<View>(R.id.llCoverLeft).findViewById<View>(R.id.ivCover).layoutParams.height = coverSize
            view.findViewById<View>(R.id.llCoverRight).findViewById<View>(R.id.ivCover).layoutParams.width = coverSize
            view.findViewById<View>(R.id.llCoverRight).findViewById<View>(R.id.ivCover).layoutParams.height = coverSize
        }
        val leftAlbum = getLeftAlbum(position)
        if (leftAlbum != null) {
            bindCover(view.findViewById(R.id.llCoverLeft), leftAlbum, position)
        }
        val rightAlbum = getRightAlbum(position)
        if (rightAlbum != null) {
            view.findViewById<View>(R.id.llCoverRight).visibility = View.VISIBLE
            bindCover(view.findViewById(R.id.llCoverRight), rightAlbum, position)
        } else {
            // INVISIBLE rather than GONE keeps the empty slot, so the left cover stays at half
            // width.
            view.findViewById<View>(R.id.llCoverRight).visibility = View.INVISIBLE
        }
        return view
    }

    private fun bindCover(view: View, album: Album, position: Int) {
        view.findViewById<AsyncImageView>(R.id.ivCover).setUrl(album.urlPic.getImgUrl(view.findViewById(R.id.ivCover)))
        view.findViewById<TextView>(R.id.tvCover).text = album.name
        val date = dateFormat.format(Date(album.timePublished * TIME_TRANS))
        view.findViewById<TextView>(R.id.tvAlbumInfo).text =
                context.getString(R.string.artist_ablum_info, album.countTracks, date)
        // Both cells report the row position, not the album's index in the list.
        view.setOnClickListener { listener.onAlbumClick(album, position) }
        view.setOnTouchListener(ScaleTouchListener(view.findViewById(R.id.ivCover)))
    }

    fun getAlbum(index: Int): Album? {
        return getLeftAlbum(index)
    }

    // Each row holds two albums: the left one at index * 2, the right one at index * 2 + 1
    private fun getLeftAlbum(index: Int): Album? {
        return if (index * 2 < albums.size) albums[index * 2] else null
    }

    private fun getRightAlbum(index: Int): Album? {
        return if (index * 2 + 1 < albums.size) albums[index * 2 + 1] else null
    }

    /**
     * The id equals the list index of the row's left album, e.g. row 2 gives 4.
     */
    override fun getItemId(position: Int): Long {
        return (position * 2).toLong()
    }

    override fun getCount(): Int {
        // Rounds up so an odd last album still gets a row, e.g. 5 albums give (5 + 1) / 2 = 3
        // rows.
        return (albums.size + 1) / 2
    }

    private fun computeCoverSize(): Int {
        // E.g. a 1080px screen at density 3: 50dp is 150px, so each cover is (1080 - 150) / 2 =
        // 465px.
        return (screenWidth - dpToPx(context, 50f)) / 2
    }

    private fun dpToPx(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds to the nearest pixel.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter.
     */
    fun setAlbums(albums: ArrayList<Album>) {
        this.albums.clear()
        this.albums.addAll(albums)
    }

    interface OnAlbumClickListener {
        fun onAlbumClick(album: Album, position: Int)
    }

}
