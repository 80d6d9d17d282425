/*
 * Shows a list of ChannelEntity items as rows inflated from feed_top_list_items, each with the
 * channel name and a cover image. onBindViewHolder fills a TopItemViewHolder and sets the row's
 * left and right margins from its position. It attaches an ImageLoadListener that shows the cover
 * shadow once the final image is set. It also stores the channel and position as view tags, which
 * the holder's click handler reads back and passes to the host. When the row is an
 * ImpressionLinearLayout and the host gives a non-empty group id, binding also logs an impression
 * to DataLogImpressionManager. The host's FeedTopListAdapterListener supplies the scene state and
 * group ids and receives clicks.
 */
package com.aldenor.android.bach.feed.adapter

import android.content.Context
import android.graphics.drawable.Animatable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BaseListAdapter2
import com.aldenor.android.bach.common.datalog.DataLogImpressionManager
import com.aldenor.android.bach.common.db.ChannelEntity
import com.aldenor.android.bach.common.enums.FeedChannelEnum
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.image.AsyncImageView
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.Scene
import com.aldenor.android.common.router.SceneState
import com.bytedance.article.common.impression.ImpressionLinearLayout
import com.facebook.drawee.controller.ControllerListener
import com.facebook.imagepipeline.image.ImageInfo

class FeedTopListAdapter(context: Context, val actionListener: FeedTopListAdapterListener)
    : BaseListAdapter2<ChannelEntity, RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    /**
     * Margins are converted once from dp to pixels: 20dp for the outer edges of the list and 10dp
     * between items.
     */
    private val edgeMargin = AppUtil.dpToPx(20f)
    private val itemMargin = AppUtil.dpToPx(10f)

    init {
        // Registration happens at construction, before any row is bound and logs an impression.
        DataLogImpressionManager.registerAdapter(this)
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (getItem(position) as ChannelEntity).let { channel ->
            val thisHolder = holder as TopItemViewHolder
            // Hidden on every bind so that a recycled row doesn't keep the previous item's shadow;
            // only ImageLoadListener.onFinalImageSet shows it again.
            thisHolder.coverShadow.visibility = View.INVISIBLE
            thisHolder.title.text = channel.channelName
            val listener = ImageLoadListener(thisHolder)

            thisHolder.cover.addControllerListener(listener)
            // Keeping the listener in the cover's tag gives the view its own reference to the
            // listener it was bound with.
            thisHolder.cover.tag = listener
            thisHolder.cover.setUrl(channel.iconUrl.getImgUrl(thisHolder.cover))

            // TopItemViewHolder.onClick reads these two tags back, so the position it reports is
            // the one from the last bind.
            holder.itemView.setTag(R.id.id0, channel)
            holder.itemView.setTag(R.id.id1, position)

            // For example, in a three-item list, position 0 gets a 20dp left margin, position 1
            // gets 10dp, and position 2 gets 10dp on the left plus 20dp on the right; a one-item
            // list gets 20dp on both sides.
            setItemMargins(
                if (position > 0) itemMargin else edgeMargin,
                holder.itemView, position == getItems().size - 1)

            val layout = holder.itemView

            // No impression is logged for rows whose channelId is empty or whose root view is not
            // an ImpressionLinearLayout.
            if (layout is ImpressionLinearLayout && channel.channelId.isNotEmpty()) {
                // Channels of type feed_track are reported as Personalized groups and all others
                // as Channel groups.
                val itemGroupType = if (channel.type == FeedChannelEnum.feed_track.name) {
                    GroupType.Personalized
                } else {
                    GroupType.Channel
                }

                // A default SceneState stands in when the host returns null, so the page fields
                // below are always available.
                val sceneState = actionListener.getSceneState() ?: SceneState()
                val groupId = actionListener.getGroupId(channel.channelId)
                // An empty group id from the host skips logging for this row.
                if (groupId.isNotEmpty()) {
                    DataLogImpressionManager.logImpression(
                        channel.channelId,
                        itemGroupType,
                        "",
                        GroupType.None,
                        holder.itemView as ImpressionLinearLayout,
                        groupId,
                        sceneState.page.name,
                        sceneState.parent?.page?.name ?: "",
                        sceneState.pageType.label,
                        Scene.Channel)
                }
            }
        }
    }

    private fun setItemMargins(leftMargin: Int, v: View, last: Boolean) {
        (v.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            this.leftMargin = leftMargin
            if (last) {
                rightMargin = edgeMargin
            } else {
                // The right margin is reset because a recycled view may have been the last row
                // before and kept the edge margin.
                rightMargin = 0
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = inflater.inflate(R.layout.feed_top_list_items, parent, false)
        return TopItemViewHolder(view)
    }

    /**
     * An inner class, so the click handler can reach the adapter's actionListener.
     */
    inner class TopItemViewHolder(view: View):RecyclerView.ViewHolder(view), View.OnClickListener{
        val cover: AsyncImageView = view.findViewById<AsyncImageView>(R.id.ivCover)
        val title: TextView = view.findViewById<TextView>(R.id.tvItemName)
        val coverShadow: ImageView = view.findViewById<ImageView>(R.id.ivCoverShadow)

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val channel = v?.getTag(R.id.id0) as ChannelEntity
            val position = v?.getTag(R.id.id1) as Int
            actionListener.onChannelClick(channel, position)
        }
    }

    /**
     * Callbacks the host supplies: scene state and group ids used for impression logging, and
     * click delivery.
     */
    interface FeedTopListAdapterListener {
        fun getSceneState(): SceneState?

        fun onChannelClick(channel: ChannelEntity, position: Int)

        fun getGroupId(channelId: String): String
    }

    /**
     * Of all the Fresco callbacks, only the final image being set has an effect, and it reveals
     * the shadow of the holder it was created with.
     */
    class ImageLoadListener(val holder: FeedTopListAdapter.TopItemViewHolder) : ControllerListener<ImageInfo> {
        override fun onIntermediateImageFailed(id: String?, throwable: Throwable?) {
        }

        override fun onFailure(id: String?, throwable: Throwable?) {
        }

        override fun onSubmit(id: String?, callerContext: Any?) {
        }

        override fun onRelease(id: String?) {
        }

        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
            holder.coverShadow.visibility = View.VISIBLE
        }

        override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
        }
    }
}
