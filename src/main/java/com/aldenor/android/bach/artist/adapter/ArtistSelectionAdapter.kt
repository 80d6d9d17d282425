/*
 * Shows one row per ArtistEntity with its picture and name, picking the immersive or the standard
 * row layout from the isImmersive flag. The list and the flag are fixed for the adapter's
 * lifetime.
 */
package com.aldenor.android.bach.artist.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BaseListAdapter
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.common.image.AsyncImageView

class ArtistSelectionAdapter(
        private val context: Context,
        private val artistLinkInfos: List<ArtistEntity>,
        private val isImmersive: Boolean?
) : BaseListAdapter() {

    override fun getCount(): Int {
        return artistLinkInfos.size
    }

    override fun getItem(position: Int): Any {
        return artistLinkInfos[position]
    }

    override fun getItemId(position: Int): Long {
        // Row ids come from each artist's own id, not from the position.
        return artistLinkInfos[position].id.toLong()
    }

    override fun getView(index: Int, convertView: View?, viewGroup: ViewGroup?): View {
        // isImmersive is unwrapped each time a row is drawn, so the flag must be set by then.
        val layoutId = if (isImmersive!!) R.layout.immersion_artist_selection_list_item else R.layout.artist_selection_list_item
        // Reusing convertView without checking its layout works because the flag is a val, so
        // every row uses the same layout.
        val view: View = convertView ?: View.inflate(context, layoutId, null)
        val artistLinkInfo = artistLinkInfos[index]
        view.findViewById<AsyncImageView>(R.id.ivArtist).setUrl(artistLinkInfo.picUrl.getImgUrl(
                view.findViewById(R.id.ivArtist)))
        view.findViewById<TextView>(R.id.tvArtistName).text = artistLinkInfo.name
        return view
    }

}
