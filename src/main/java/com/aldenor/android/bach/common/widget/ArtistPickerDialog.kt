/*
 * A bottom dialog that lets the user pick one artist and reports the choice through
 * ArtistSelectListener. updateArtists decides whether the dialog is needed at all: with zero or
 * one candidates it reports at once without showing; with more, it shows itself and fills the
 * shared artists list that the adapter reads. A tapped row is mapped past the header back into
 * that list, marked selected and reported, and then the dialog dismisses; a tap on the root layout
 * cancels instead.
 */
package com.aldenor.android.bach.common.widget

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.RelativeLayout
import com.aldenor.android.bach.R
import com.aldenor.android.bach.artist.adapter.ArtistSelectionAdapter
import com.aldenor.android.bach.common.db.ArtistEntity

class ArtistPickerDialog(context: Context, private val artistPickerCallBack: ArtistSelectListener,
                         private val immersive: Boolean? = false) :
        BaseBottomDialog(context) {
    /**
     * Backing list shared with the adapter; it is changed only in updateArtists, and the adapter
     * is told afterwards through notifyDataSetChanged.
     */
    private val artists = arrayListOf<ArtistEntity>()
    private lateinit var adapter: ArtistSelectionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupView()
    }

    fun setupView() {
        // immersive picks the immersion or the regular header and list layouts, and the adapter
        // also receives it.
        val headerView = if(immersive!!) R.layout.immersion_artist_selection_list_header else R.layout.artist_selection_list_header
        val fragView = if(immersive!!) R.layout.immersion_fragment_artist_selection else R.layout.fragment_artist_selection
        adapter = ArtistSelectionAdapter(context, artists,immersive)
        val frag = LayoutInflater.from(context).inflate(fragView, null)
        frag.findViewById<ListView>(R.id.lvArtists).addHeaderView(View.inflate(context, headerView, null))
        frag.findViewById<ListView>(R.id.lvArtists).adapter = adapter
        setContentView(frag)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        frag.findViewById<ListView>(R.id.lvArtists).setOnItemClickListener { _, _, position, _ ->
            // position 0 is the list header
            if(position > 0) {
                // The header shifts every index by one, so tapping position 3 selects and reports
                // artists[2].
                artists[position - 1].markSelected()
                artistPickerCallBack.onArtistSelected(artists[position - 1])
                this.dismiss()
            }
        }
        // A tap on the root layout outside the list cancels without calling the listener.
        frag.findViewById<RelativeLayout>(R.id.rlRoot).setOnClickListener {
            cancel()
        }
    }

    fun updateArtists(data: ArrayList<ArtistEntity>) {
        // An empty result reports null and a single result is auto-selected; in both cases the
        // dialog is never shown.
        if (data.isEmpty()) {
            artistPickerCallBack.onArtistSelected(null)
        } else if(data.size == 1){
            data[0].markSelected()
            artistPickerCallBack.onArtistSelected(data[0])
        } else {
            // show() must come first, because the first show runs onCreate, which creates the
            // lateinit adapter that notifyDataSetChanged then uses.
            show()
            artists.clear()
            artists.addAll(data)
            adapter.notifyDataSetChanged()
        }
    }

    interface ArtistSelectListener {
        fun onArtistSelected(artist : ArtistEntity?)
    }
}
