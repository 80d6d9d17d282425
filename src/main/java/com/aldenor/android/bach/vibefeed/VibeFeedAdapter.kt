/*
 * Binds OwnerVibe items into VibeViewHolder rows of a vertical RecyclerView and chooses which row
 * plays video. Each bind records its holder in a position-keyed SparseArray, and playVideo,
 * onVideoStatusChanged and releaseAll use that array to reach rows that are on screen. playVideo
 * picks either a given position or the row that is more than half visible, moves currentPlayIndex
 * to it, and gives the previous row an over status. When the screen is resumed and not paused, it
 * also passes the play action to the new row. setScrollState calls playVideo each time scrolling
 * goes idle.
 */
package com.aldenor.android.bach.vibefeed

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.AbsListView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BaseListAdapter2
import com.aldenor.android.bach.common.datalog.DataLogImpressionManager
import com.aldenor.android.bach.common.datalog.datalogevents.vibe.VideoOverStatus
import com.aldenor.android.bach.common.datalog.datalogevents.vibe.VideoPlayAction
import com.aldenor.android.bach.common.db.OwnerVibe
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.SceneState
import com.aldenor.android.common.storage.StorageFactory
import com.bytedance.article.common.impression.ImpressionLinearLayout
import com.bytedance.common.utility.Logger

class VibeFeedAdapter(private val recycleView: RecyclerView, private val sceneState: SceneState, private val actionListener: VibeFeedActionListener) : BaseListAdapter2<OwnerVibe, RecyclerView.ViewHolder>() {

    private var scrollState: Int = 0
    /**
     * Stays -1 until playVideo first picks a row, and only playVideo changes it.
     */
    var currentPlayIndex = -1
        private set

    private val inflater = LayoutInflater.from(recycleView.context)
    private val layoutManager = recycleView.layoutManager as LinearLayoutManager
    /**
     * Set by a Pause status in onVideoStatusChanged and cleared only by a ClickPage call to
     * playVideo, so a pause blocks every other kind of auto-play.
     */
    private var isPaused = false
    private var isRefreshing = false
    /**
     * Supplied by setResumed; new rows start playing only when this is true and isPaused is false.
     */
    private var isResumed = false

    /**
     * Keyed by the adapter position each holder was last bound to; a holder's entry under its
     * previous position is removed when it is rebound.
     */
    private val holders = SparseArray<VibeViewHolder>()

    private val appVersionStore = StorageFactory.create(TYPE_APP_VERSION, 0)

    private var visibleHeight: Int = 0

    init {
        // A percentage of the screen height: 1920 px × 80 / 100 = 1536 px. Each holder receives
        // this value when it is created, so setVisibleHeight affects only holders created
        // afterwards.
        visibleHeight = recycleView.context.resources.displayMetrics.heightPixels * VISIBLE_HEIGHT / 100
        // Stable ids require getItemId to return a consistent id per item, which it derives from
        // vibeId.
        setHasStableIds(true)
        DataLogImpressionManager.register(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createVibeViewHolder(parent, viewType)
    }

    fun createVibeViewHolder(parent: ViewGroup, viewType: Int): VibeViewHolder {
        val view = inflater.inflate(R.layout.layout_vibe_feed_item, parent, false)
        return VibeViewHolder(view, actionListener, this, visibleHeight)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as VibeViewHolder, position)
    }

    fun bindItem(holder: VibeViewHolder, position: Int) {
        holder.resetProgress()
        val previousIndex = holders.indexOfValue(holder)
        // Without this removal, a recycled holder would also stay under its old position, and
        // lookups by position would then reach a row that now shows a different item.
        if (previousIndex >= 0) holders.removeAt(previousIndex)
        holders.put(position, holder)
        val item = getItem(position)
        if (item != null) {
            holder.bind(item, position, currentPlayIndex)
            // Impressions are logged only for rows whose root is an ImpressionLinearLayout; a
            // missing parent page name is sent as an empty string.
            if (holder.itemView is ImpressionLinearLayout)
                DataLogImpressionManager.logImpression(item.vibeId, GroupType.Vibe, "", GroupType.None,
                        holder.itemView as ImpressionLinearLayout, item.extra, sceneState.page.name, sceneState.parent?.page?.name
                        ?: "", sceneState.pageType.label, sceneState.scene)
        }
        // Rebinding the playing position, for example after a data reset, hands the holder its own
        // current action again unless playback is paused.
        if (!isPaused && position == currentPlayIndex) {
            holder.setPlayAction(holder.currentAction)
        }
    }

    override fun getItemId(position: Int): Long {
        // vibeId must parse as a Long, because toLong throws on non-numeric text. Only a missing
        // item or a null vibeId falls back to the base id.
        return getItem(position)?.vibeId?.toLong() ?: super.getItemId(position)
    }

    fun setData2(data: List<OwnerVibe>) {
        isRefreshing = true
        resetData(data)
        isRefreshing = false
    }

    fun playVideo(action: VideoPlayAction, beginPosition: Int = -1) {
        var firstVisibleItem = beginPosition
        if (beginPosition == -1) {
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
            // The visibility check is skipped when nothing is visible (-1) or the first visible
            // row is the last item, since there is no row after it to compare.
            if (firstVisibleItem >= 0 && firstVisibleItem < itemCount - 1) {
                // Keep the first visible item unless at most half of it is shown
                val secondHolder = holders.get(firstVisibleItem + 1)
                val nextVisibleItem = if (secondHolder != null && secondHolder.computeProgressPercent(recycleView.height) > 50) {
                    firstVisibleItem + 1
                } else {
                    firstVisibleItem
                }
                val firstHolder = holders.get(firstVisibleItem)
                // Example: row 3 is 40% visible and row 4 is 60%, so row 4 plays. If row 3 were
                // 70% visible, row 3 would play even with row 4 at 60%.
                if (firstHolder == null || firstHolder.computeProgressPercent(recycleView.height) <= 50) {
                    firstVisibleItem = nextVisibleItem
                }
            }
        } else {
            // A given position is used as-is after scrolling to it, with no visibility check.
            recycleView.scrollToPosition(firstVisibleItem)
        }
        //判断当前版本号和上一次记录的版本号，如果相等，检查滑到已经显示百分比大于%50的position，播放该Item的视频
        //如果不相等，说明已版本迭代，设置当前版本号为上一次的版本号
        val lastAppVersionCode = appVersionStore.get(KEY_CURRENT_VERSION, "")
        val currentAppVersionCode = APP_VERSION_CODE.toString()
        // When no version is stored yet, or the stored one differs, this call only records the
        // current version and selects or plays nothing.
        if (TextUtils.isEmpty(lastAppVersionCode)) {
            appVersionStore.put(KEY_CURRENT_VERSION, currentAppVersionCode)
        } else if (currentAppVersionCode == lastAppVersionCode) {
            if (firstVisibleItem != -1) {
                // Both the old and the new row are told the new index, so each can update its
                // selected state.
                holders.get(currentPlayIndex)?.updateSelection(firstVisibleItem)
                holders.get(firstVisibleItem)?.updateSelection(firstVisibleItem)
                val prePlayIndex = currentPlayIndex
                currentPlayIndex = firstVisibleItem
                // currentPlayIndex has already moved, but while the player is playing no over
                // status or play action is sent.
                if (!PlayerController.instance.isPlaying()) {
                    if (action == VideoPlayAction.ClickPage) {
                        isPaused = false
                    }
                    val onResume = !isPaused && isResumed
                    val preHolder = holders.get(prePlayIndex)
                    val currentHolder = holders.get(firstVisibleItem)
                    // This is skipped only when resuming on the same holder, so a plain resume
                    // does not end the row that will play again.
                    if (!onResume || preHolder != currentHolder) {
                        preHolder?.setOverStatus(when {
                            // The previous row's status follows the direction of the move: bound
                            // index 2 with a new index of 4 gives Next, 6 gives Previous, and 4
                            // gives Finished.
                            preHolder.getBoundIndex() < firstVisibleItem -> VideoOverStatus.Next
                            preHolder.getBoundIndex() > firstVisibleItem -> VideoOverStatus.Previous
                            else -> VideoOverStatus.Finished
                        })
                    }
                    if (onResume) {
                        Logger.d("VibePlayer@notifyPlay", "pause:$isPaused, resume:$isResumed, currentPlayIndex:$prePlayIndex, first:$firstVisibleItem")
                        currentHolder?.setPlayAction(action)
                    }
                }
            }
        } else {
            appVersionStore.put(KEY_CURRENT_VERSION, currentAppVersionCode)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        onViewAttachedToWindow(holder as VibeViewHolder)
    }

    fun onViewAttachedToWindow(holder: VibeViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.resetProgress()
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        onViewDetachedFromWindow(holder as VibeViewHolder)
    }

    fun onViewDetachedFromWindow(holder: VibeViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        onViewRecycled(holder as VibeViewHolder)
    }

    fun onViewRecycled(holder: VibeViewHolder) {
        super.onViewRecycled(holder)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
    }

    fun setResumed(isResumed: Boolean) {
        this.isResumed = isResumed
    }

    fun onVideoStatusChanged(status: VideoOverStatus, playIndex: Int = -1) {
        Logger.d("VibePlayer@notifyPause", "pause:$isPaused, resume:$isResumed, currentPlayIndex:$currentPlayIndex, play:$playIndex")
        // A pause sticks until a ClickPage play; other statuses do not clear it.
        if (status == VideoOverStatus.Pause) {
            isPaused = true
        }
        holders.get(currentPlayIndex)?.setOverStatus(status)
        // With the default -1 only the current row is updated, because bound positions are never
        // negative.
        if (currentPlayIndex != playIndex) {
            holders.get(playIndex)?.setOverStatus(status)
        }
    }

    fun releaseAll() {
        (0..holders.size() - 1)
                .forEach {
                    // Iterates by index and reads back through the key. The array is not cleared,
                    // so later lookups by position still find these holders.
                    holders.get(holders.keyAt(it))?.stopProgressUpdates()
                }
    }

    fun setVisibleHeight(visibleHeight: Int) {
        this.visibleHeight = visibleHeight
    }

    /**
     * Stores the RecyclerView scroll state and plays the visible item's video once scrolling stops.
     */
    fun setScrollState(state: Int) {
        scrollState = state
        when (state) {
            AbsListView.OnScrollListener.SCROLL_STATE_IDLE -> {
                // Idle scrolling lets playVideo choose the row itself, since no begin position is
                // passed; other states are only stored.
                playVideo(VideoPlayAction.Next)
            }
        }
    }

    /**
     * VISIBLE_HEIGHT is a percentage of screen height. The other constants name the storage, the
     * key and the version value that playVideo compares before it selects a row.
     */
    companion object {
        private const val TYPE_APP_VERSION = "app_ver_code"
        private const val KEY_CURRENT_VERSION = "cur_version"
        private const val APP_VERSION_CODE = 176
        private const val VISIBLE_HEIGHT = 80
    }
}
