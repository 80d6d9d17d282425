/*
 * Shows a list of search suggestions, where each SugInfo's type string picks an icon and an
 * optional label shown after the text. setSuggestions replaces the whole list and redraws it. On
 * tap, the holder recovers the SugInfo from the row tag, maps its type to a GroupType and reports
 * it with the suggestion's index to the SuggestionClickListener passed to the constructor.
 */
package com.aldenor.android.bach.search.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.info.SugInfo
import com.aldenor.android.common.router.GroupType

class SuggestionAdapter(private val context: Context, val listener: SuggestionClickListener) : RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder>() {

    private val suggestions = ArrayList<SugInfo>()
    private val inflater = LayoutInflater.from(context)
    private var query: String = ""

    override fun getItemCount(): Int {
        return suggestions.size
    }

    /**
     * Replaces rather than merges, then redraws every row.
     */
    fun setSuggestions(sugs: List<SugInfo>) {
        suggestions.clear()
        suggestions.addAll(sugs)
        notifyDataSetChanged()
    }

    fun setQuery(word: String) {
        query = word
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder {
        return SuggestionViewHolder(inflater.inflate(R.layout.search_suggestion_item, parent, false))
    }

    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        val info = suggestions.get(position)
        var iconResource: Int
        var labelResource: Int
        // The "history" type and unknown types get no label, so their appendView is hidden below.
        when (info.type) {
            "artist" -> {
                iconResource = R.drawable.ic_artist_item
                labelResource = R.string.suggestion_artist
            }
            "song" -> {
                iconResource = R.drawable.ic_track_item
                labelResource = R.string.suggestion_song
            }
            "album" -> {
                iconResource = R.drawable.ic_album_item
                labelResource = R.string.suggestion_album
            }
            "history" -> {
                iconResource = R.drawable.ic_history_item
                labelResource = 0
            }
            "playlist" -> {
                iconResource = R.drawable.ic_playlist_item
                labelResource = R.string.suggestion_playlist
            }
            else -> {
                iconResource = R.drawable.ic_search_item
                labelResource = 0
            }
        }
        // The click handler reads the SugInfo back from this tag.
        holder.itemView.tag = info
        holder.iconView.setImageResource(iconResource)
        holder.labelView.text = info.suggestion
        // A label id of 0 marks "no label"; any id set in the when block above is treated as a
        // label to show.
        if (labelResource > 0) {
            holder.appendView.setText(labelResource)
            holder.appendView.visibility = View.VISIBLE
        } else {
            holder.appendView.visibility = View.GONE
        }
    }

    inner class SuggestionViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val iconView: ImageView = view.findViewById(R.id.ivIcon)
        val labelView: TextView = view.findViewById(R.id.tvLabel)
        val appendView: TextView = view.findViewById(R.id.tvAppend)

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val info = v.tag as SugInfo
            // indexOf matches by equals, so if equal suggestions repeat, the first one's index is
            // reported.
            val index = suggestions.indexOf(info)
            var groupType: GroupType
            // There is no "history" branch here, so history entries report GroupType.All, like
            // unknown types.
            when (info.type) {
                "artist" -> {
                    groupType = GroupType.Artist
                }
                "song" -> {
                    groupType = GroupType.Track
                }
                "album" -> {
                    groupType = GroupType.Album
                }
                "playlist" -> {
                    groupType = GroupType.Playlist
                }
                else -> {
                    groupType = GroupType.All
                }
            }
            listener.onSuggestionClick(groupType, info, index)
        }
    }

    /**
     * Receives the group type derived from the suggestion's type, the suggestion itself and its
     * index in the list.
     */
    public interface SuggestionClickListener {
        fun onSuggestionClick(type: GroupType, info: SugInfo, index: Int)
    }
}
