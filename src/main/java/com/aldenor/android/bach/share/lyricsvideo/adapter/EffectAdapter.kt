/*
 * Shows a list of poster effects, each drawn with the same cover image and its own name, and
 * reports a tapped effect to an optional listener. Binding writes each row's position into the
 * item view's tag_position tag. The adapter is the click listener for every row, so onClick reads
 * that tag back to find the effect. setCoverUrl changes the image for all rows at once by
 * rebinding the whole list.
 */
package com.aldenor.android.bach.share.lyricsvideo.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.share.model.LyricsPosterEffect
import com.aldenor.android.bach.vibefeed.AutoScaleAsyncImageView

class EffectAdapter(private val context: Context, private val effects: List<LyricsPosterEffect>) : RecyclerView.Adapter<EffectAdapter.EffectViewHolder>(), View.OnClickListener {
    private var listener: OnEffectClickListener? = null
    /**
     * Null until setCoverUrl is called, and while it is null every row shows the default
     * background drawable instead.
     */
    private var coverUrl: String? = null

    class EffectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<AutoScaleAsyncImageView>(R.id.share_aivEffect)
        val nameView = itemView.findViewById<TextView>(R.id.share_tvEffectName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.share_item_effect, parent, false)
        view.setOnClickListener(this)
        return EffectViewHolder(view)
    }

    override fun getItemCount(): Int = effects.size

    override fun onClick(v: View?) {
        v?.let {
            // onBindViewHolder writes this tag, so a view that was never bound has no tag and its
            // click is ignored.
            it.getTag(R.id.tag_position)?.let { tag ->
                if (tag is Int) {
                    val position = tag
                    val effect = effects[position]
                    listener?.onEffectClick(effect)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: EffectViewHolder, position: Int) {
        coverUrl?.let {
            holder.imageView.setUrl(it)
        } ?: kotlin.run {
            holder.imageView.setActualImageResource(R.drawable.share_lyrics_bg_default)
        }
        holder.nameView.text = effects[position].effectName
        holder.itemView.setTag(R.id.tag_position, position)
    }

    fun setCoverUrl(coverUrl: String) {
        this.coverUrl = coverUrl
        notifyDataSetChanged()
    }

    fun setListener(listener: OnEffectClickListener) {
        this.listener = listener
    }

    interface OnEffectClickListener {
        fun onEffectClick(effect: LyricsPosterEffect)
    }
}
