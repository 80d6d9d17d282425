/*
 * Shows a feed of album and playlist rows, preceded by one header row when the adapter is not the
 * recommend variant. With the header, every adapter position is one past its data index, and
 * getItem2 maps positions back. setItems moves the feed_track and chart channels into pinnedItems
 * and gives the rest to FeedTopListAdapter for the header's horizontal strip. bindHeader then
 * fills two channel tiles from pinnedItems, using header views that onCreateViewHolder saved into
 * adapter fields. Clicks, target names and scene state all go through the optional
 * FeedAdapterListener, and bound rows log impressions through DataLogImpressionManager.
 */
package com.aldenor.android.bach.feed.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.RecyclerView.ViewHolder
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.bach.app.config.ChannelStatus
import com.aldenor.android.bach.common.base.BaseListAdapter2
import com.aldenor.android.bach.common.datalog.DataLogImpressionManager
import com.aldenor.android.bach.common.db.ChannelEntity
import com.aldenor.android.bach.common.enums.FeedChannelEnum
import com.aldenor.android.bach.common.info.AlbumInfo
import com.aldenor.android.bach.common.info.PlaylistInfo
import com.aldenor.android.bach.common.touch.ScaleTouchListener
import com.aldenor.android.bach.feed.FeedIconMapper
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.BaseInfo
import com.aldenor.android.common.image.AsyncImageView
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.Scene
import com.aldenor.android.common.router.SceneState
import com.bytedance.article.common.impression.ImpressionLinearLayout
import com.bytedance.common.utility.Logger

/**
 * Also acts as the FeedTopListAdapter's listener and forwards its callbacks to
 * FeedAdapterListener.
 */
class FeedAdapter(private val context: Context, private val isRecommendAdapter: Boolean) : BaseListAdapter2<BaseInfo, ViewHolder>(), FeedTopListAdapter.FeedTopListAdapterListener {
    /**
     * Host callbacks. Every call goes through a nullable reference, so with no listener clicks are
     * dropped, target names become "" and a new SceneState is used.
     */
    interface FeedAdapterListener {
        fun onAlbumClick(album: AlbumInfo, position: Int)

        fun onPlaylistClick(playlist: PlaylistInfo, position: Int)

        fun getTargetName(targetId: String): String

        fun getSceneState(): SceneState?

        fun onFeedChannelClick(feedChannel: ChannelEntity, position: Int)
    }

    private var listener: FeedAdapterListener? = null
    /**
     * Header subviews, assigned in onCreateViewHolder and read by bindHeader. They stay null until
     * a header is created, and each new header replaces them.
     */
    private var topList: RecyclerView? = null
    private var chartsLayout: View? = null
    private var dailyMixImage: AsyncImageView? = null
    private var hotHitImage: AsyncImageView? = null
    private var dailyMixTitle: TextView? = null
    private var hotHitTitle: TextView? = null
    private var dailyMixPlay: View? = null
    private var hotHitPlay: View? = null
    private var channelSubTitle: TextView? = null
    /**
     * Turns a non-empty feed reason into an icon resource in bindFeedReason.
     */
    private val repository = FeedIconMapper(context)
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * 20dp in pixels, put on one side of each item by applyMargin.
     */
    private val itemMargin = AppUtil.dpToPx(20f)
    /**
     * True adds the header row at position 0, shifting every item down by one.
     */
    private val alternateLayout: Boolean
    /**
     * Filled only by pinFeedChannels: the feed_track channel sits at index 0 and the charts follow
     * in list order.
     */
    private val pinnedItems = ArrayList<ChannelEntity>()
    private val topListAdapter: FeedTopListAdapter

    init {
        alternateLayout = !isRecommendAdapter
        topListAdapter = FeedTopListAdapter(context, this)
        // Ids equal adapter positions, so a row keeps its id only while it keeps its position.
        setHasStableIds(true)
        DataLogImpressionManager.register(this)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * With the header, position 3 reads data index 2 and position 0 asks super for index -1;
     * without it the position is used as is.
     */
    fun getItem2(position: Int): BaseInfo? {
        return if (alternateLayout) {
            super.getItem(position - 1)
        } else super.getItem(position)
    }

    /**
     * Counts the header as one extra row.
     */
    override fun getItemCount(): Int {
        return if (alternateLayout) {
            super.getItemCount() + 1
        } else super.getItemCount()
    }

    override fun getItem(position: Int): BaseInfo? {
        return getItem2(position)
    }

    /**
     * Only position 0 with the header is a header; every other position is an item.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && alternateLayout) {
            FEED_LIST_HEADER
        } else FEED_LIST_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder
        if (viewType == FEED_LIST_HEADER) {
            val view = inflater.inflate(R.layout.feed_list_header_tip, parent, false)
            // Kept in fields because bindHeader reads these views rather than the holder.
            chartsLayout = view.findViewById(R.id.llCharts)
            topList = view.findViewById(R.id.feedTopList)
            dailyMixImage = view.findViewById(R.id.ivDailyMix)
            hotHitImage = view.findViewById(R.id.ivHotHit)
            dailyMixTitle = view.findViewById(R.id.tvDailyMixTitle)
            hotHitTitle = view.findViewById(R.id.tvHothitTitle)
            dailyMixPlay = view.findViewById(R.id.ivDailyMixPlay)
            channelSubTitle = view.findViewById(R.id.tvChannelSubTitle)
            hotHitPlay = view.findViewById(R.id.ivHotHitPlay)
            topList?.visibility = View.VISIBLE
            if (topList != null) {
                val linearLayout = LinearLayoutManager(context)
                linearLayout.orientation = LinearLayoutManager.HORIZONTAL
                topList?.layoutManager = linearLayout
                topList?.adapter = topListAdapter
                // Six default ChannelEntity rows fill the strip until setItems calls resetData.
                val fakeData = ArrayList<ChannelEntity>()
                for (i in 1..6) {
                    fakeData.add(ChannelEntity())
                }
                topListAdapter.resetData(fakeData)
            }
            // Any status other than ENABLE hides the strip here; setItems sets it visible again.
            if (AppConfig.instance.getChannelStatus() !== ChannelStatus.ENABLE) {
                topList?.visibility = View.GONE
            }
            holder = HeaderViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.layout_feed_item, parent, false)
            holder = ItemViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            val info = getItem2(position)
            val state = listener?.getSceneState() ?: SceneState()
            // Read back by ItemViewHolder.onClick, so a click reports whatever row was last bound
            // to this view.
            holder.itemView.setTag(R.id.id0, info)
            holder.itemView.setTag(R.id.id1, position)
            // Both modes give even data indices a left margin and odd ones a right margin. With
            // the header, position 1 (index 0) gets a left margin and position 2 gets a right one;
            // without it, position 0 gets left and 1 gets right.
            applyMargin(if (alternateLayout) position >= 0 && position % 2 == 0 else position % 2 == 1, holder.contentView)
            if (info is AlbumInfo) {
                val image = info.urlPic.getImgUrl()
                Logger.c(TAG, "name : ${info.name} url : $image")
                holder.coverImage.setUrl(image)
                // Albums get a one-line title and a visible artist line with names joined by " /
                // ".
                holder.titleText.maxLines = 1
                holder.titleText.text = info.name
                holder.singerText.text = info.getAllArtistName(" / ")
                holder.singerText.visibility = View.VISIBLE
                holder.featureIcon.visibility = if (info.isFeatured) View.VISIBLE else View.GONE
                bindFeedReason(info.feedReason, holder.feedIcon)
                val view = holder.itemView
                // Impressions are logged only when the row root is an ImpressionLinearLayout.
                if (view is ImpressionLinearLayout) {
                    val targetName = listener?.getTargetName(info.id) ?: ""
                    DataLogImpressionManager.logImpression(info.id,
                            GroupType.Album,
                            state.groupId,
                            state.groupType,
                            view,
                            targetName,
                            state.page.name,
                            state.parent?.page?.name ?: "",
                            state.pageType.label,
                            state.scene)
                }
            } else if (info is PlaylistInfo) {
                holder.coverImage.setUrl(info.urlCover.getImgUrl())
                val image = info.urlCover.getImgUrl()
                Logger.c(TAG, "name : ${info.title} url : $image")
                // Playlists clear and hide the artist line and allow a two-line, trimmed title.
                holder.singerText.text = ""
                holder.singerText.visibility = View.GONE
                holder.titleText.maxLines = 2
                holder.titleText.text = info.title.trim()
                holder.featureIcon.visibility = if (info.isFeatured) View.VISIBLE else View.GONE
                bindFeedReason(info.feedReason, holder.feedIcon)
                val view = holder.itemView
                if (view is ImpressionLinearLayout) {
                    val targetName = listener?.getTargetName(info.id) ?: ""
                    DataLogImpressionManager.logImpression(info.id,
                            GroupType.Playlist,
                            state.groupId,
                            state.groupType,
                            view,
                            targetName,
                            state.page.name,
                            state.parent?.page?.name ?: "",
                            state.pageType.label,
                            state.scene)
                }
            }
        } else if (holder is HeaderViewHolder) {
            bindHeader(holder)
        }
    }

    /**
     * Leaves views without MarginLayoutParams unchanged. Both sides are set each time so that a
     * recycled view drops the margin from its earlier row.
     */
    private fun applyMargin(alternateRight: Boolean, view: View) {
        if (view.layoutParams is MarginLayoutParams) {
            val marginLayoutParams = view.layoutParams as MarginLayoutParams
            if (alternateRight) {
                marginLayoutParams.rightMargin = itemMargin
                marginLayoutParams.leftMargin = 0
            } else {
                marginLayoutParams.rightMargin = 0
                marginLayoutParams.leftMargin = itemMargin
            }
        }
    }

    /**
     * INVISIBLE keeps the icon's space, so rows with and without a reason stay the same size.
     */
    private fun bindFeedReason(feedReason: String, feedIcon: ImageView) {
        if (feedReason.isEmpty()) {
            feedIcon.visibility = View.INVISIBLE
        } else {
            feedIcon.visibility = View.VISIBLE
            feedIcon.setImageResource(repository.getChannelIcon(feedReason))
        }
    }

    fun setListener(listener: FeedAdapterListener) {
        this.listener = listener
    }

    /**
     * Changes the caller's list in place, so pinned channels never reach the strip. It does not
     * notify this adapter, so the header tiles change only when the header is bound again.
     */
    fun setItems(sections: ArrayList<ChannelEntity>) {
        pinFeedChannels(sections)
        topList?.visibility = View.VISIBLE
        topListAdapter.resetData(sections)
    }

    // Moves the first feed_track channel and, when one is found, all chart channels out of sections into the header list.
    private fun pinFeedChannels(sections: ArrayList<ChannelEntity>): ArrayList<ChannelEntity> {
        // Cleared on each call. For [chart A, feed_track B, C, chart D], pinnedItems becomes [B,
        // A, D] and sections becomes [C].
        pinnedItems.clear()
        if (sections.isNotEmpty()) {
            var has = false
            val iterator = sections.iterator()
            while (iterator.hasNext()) {
                val channel = iterator.next()
                if (channel.type == FeedChannelEnum.feed_track.name) {
                    pinnedItems.add(channel)
                    iterator.remove()
                    has = true
                    // Only the first feed_track is pinned; later ones stay in sections.
                    break
                }
            }
            // Without a feed_track, chart channels stay in sections and pinnedItems stays empty.
            if (has) {
                val chartIterator = sections.iterator()
                while (chartIterator.hasNext()) {
                    val channel = chartIterator.next()
                    if (channel.type == FeedChannelEnum.chart.name) {
                        pinnedItems.add(channel)
                        chartIterator.remove()
                    }
                }
            }
        }
        // Returns the shared field; setItems ignores the result.
        return pinnedItems
    }

    /**
     * Fills the two tiles from the first two pinned channels; with [B, A, D], B is the daily tile,
     * A the hot tile, and D is not shown.
     */
    private fun bindHeader(viewHolder: HeaderViewHolder) {
        // With fewer than two pinned channels, the charts block is hidden and its labels and play
        // icons are made invisible.
        if (pinnedItems.size < 2) {
            chartsLayout?.visibility = View.GONE
            hotHitPlay?.visibility = View.INVISIBLE
            dailyMixPlay?.visibility = View.INVISIBLE
            dailyMixTitle?.visibility = View.INVISIBLE
            hotHitTitle?.visibility = View.INVISIBLE
            channelSubTitle?.visibility = View.INVISIBLE
        } else {
            chartsLayout?.visibility = View.VISIBLE
            val daily = pinnedItems[0]
            val hot = pinnedItems[1]
            val dailyName = listener?.getTargetName(daily.channelId) ?: ""
            val hotName = listener?.getTargetName(hot.channelId) ?: ""
            val state: SceneState = listener?.getSceneState() ?: SceneState()
            // The daily tile is logged as Personalized and the hot tile as Channel, both with an
            // empty group id, a null group type and Scene.Channel.
            DataLogImpressionManager.logImpression(
                    daily.channelId,
                    GroupType.Personalized,
                    "",
                    null,
                    viewHolder.dailyMixView,
                    dailyName,
                    state.page.name,
                    "",
                    state.pageType.label,
                    Scene.Channel
            )
            DataLogImpressionManager.logImpression(
                    hot.channelId,
                    GroupType.Channel,
                    "",
                    null,
                    viewHolder.hotHitsView,
                    hotName,
                    state.page.name,
                    "",
                    state.pageType.label,
                    Scene.Channel
            )
            chartsLayout?.visibility = View.VISIBLE
            // Tile clicks report positions 0 and 1 to onFeedChannelClick.
            dailyMixImage?.let {
                it.setUrl((daily.iconUrl).getImgUrlWithoutC5(it))
                it.run { setOnClickListener {
                    listener?.onFeedChannelClick(daily, 0)
                }}
            }
            hotHitImage?.let {
                it.setUrl((hot.iconUrl).getImgUrlWithoutC5(it))
                it.run { setOnClickListener {
                    listener?.onFeedChannelClick(hot, 1)
                }}
            }
            dailyMixTitle?.let {
                it.visibility = View.VISIBLE
                it.text = daily.channelName
            }
            hotHitTitle?.let {
                it.visibility = View.VISIBLE
                it.text = hot.channelName
            }
            hotHitPlay?.visibility = View.VISIBLE
            dailyMixPlay?.visibility = View.VISIBLE
            // The subtitle always comes from the daily channel.
            channelSubTitle?.let {
                it.visibility = View.VISIBLE
                it.text = daily.subTitle
            }
        }
    }

    /**
     * Strip clicks go to the same callback as the header tiles.
     */
    override fun onChannelClick(feedChannel: ChannelEntity, position: Int) {
        listener?.onFeedChannelClick(feedChannel, position)
    }

    /**
     * Returns the listener's target name for the id, or "" with no listener.
     */
    override fun getGroupId(targetId: String): String {
        return listener?.getTargetName(targetId) ?: ""
    }

    override fun getSceneState(): SceneState? {
        return listener?.getSceneState()
    }

    /**
     * The listeners are attached once per holder, and the clicked data is read from view tags at
     * click time.
     */
    inner class ItemViewHolder(view: View) : ViewHolder(view), OnClickListener {
        val coverImage: AsyncImageView = view.findViewById(R.id.ivCover)
        val singerText: TextView = view.findViewById(R.id.tvSinger)
        val titleText: TextView = view.findViewById(R.id.tvCover)
        val featureIcon: View = view.findViewById(R.id.featureIcon)
        val feedIcon: ImageView = view.findViewById(R.id.ivFeedIcon)
        val contentView: View = view

        init {
            itemView.setOnClickListener(this)
            itemView.setOnTouchListener(ScaleTouchListener(coverImage))
        }

        override fun onClick(v: View) {
            val data = v.getTag(R.id.id0)
            // The tag holds the adapter position and, with the header, is reduced by one before it
            // is reported. A tag of 3 then reports 2. A missing tag reports -2, or -1 without it.
            val pos = (v.getTag(R.id.id1) as? Int ?: -1) - if (alternateLayout) 1 else 0
            // Rows whose tag holds any other type do nothing on click.
            if (data is AlbumInfo) {
                listener?.onAlbumClick(data, pos)
            } else if (data is PlaylistInfo) {
                listener?.onPlaylistClick(data, pos)
            }
        }

    }

    inner class HeaderViewHolder(view: View) : ViewHolder(view), OnClickListener {
        /**
         * The views passed to logImpression for the two header tiles.
         */
        val dailyMixView: ImpressionLinearLayout = view.findViewById(R.id.dailymixView)
        val hotHitsView: ImpressionLinearLayout = view.findViewById(R.id.hothitsView)

        override fun onClick(v: View?) {
        }
    }

    companion object {
        private const val TAG = "[FeedAdapter]"
        /**
         * View types returned by getItemViewType and compared in onCreateViewHolder.
         */
        private const val FEED_LIST_HEADER = 1
        private const val FEED_LIST_ITEM = 0
    }
}
