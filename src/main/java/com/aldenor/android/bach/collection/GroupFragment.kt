/*
 * Provides the shared screen for a group of tracks: a collapsing header with cover, name, owner,
 * description and collect state, above a list of tracks. Subclasses load the data and push it in
 * through setGroupInfo, setTracks, setTrackAdapter and setPlayAllListener. The tracks and play-all
 * listener are kept in fields so an adapter attached later still receives them, which makes the
 * order of those calls free. Track taps build the playing queue and navigate to the player, while
 * long-press and the more button open a track menu. Sharing runs through a ShareManager whose
 * activity results are forwarded from onActivityResult.
 */
package com.aldenor.android.bach.collection

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.SharedElementCallback
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.VideoId
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.datalog.datalogevents.GroupShareEvent
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.share.Platform
import com.aldenor.android.bach.common.share.ShareListener
import com.aldenor.android.bach.common.share.ShareManager
import com.aldenor.android.bach.common.share.content.LinkContent
import com.aldenor.android.bach.common.utils.AnimationFactory
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.common.widget.CommonDialog
import com.aldenor.android.bach.common.widget.LoadingDialog
import com.aldenor.android.bach.common.widget.NoNestedRecyclerView
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.bach.track.TrackMenuDialog
import com.aldenor.android.bach.track.TrackMenuPresenter
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.image.AsyncImageView
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.Page
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ss.android.messagebus.Subscriber

/**
 * Subclasses supply the group id, collect and owner handling, and optionally the share URL and
 * cover-click behaviour. initView must run before any method that touches the lateinit views.
 */
abstract class GroupFragment<P : BasePresenter<MvpView>> constructor(page: Page) : BaseFragment<P>(page), AppBarLayout.OnOffsetChangedListener, TrackListAdapter.TrackActionListener {
    private var appBar: AppBarLayout? = null
    protected lateinit var backButton: View
    protected lateinit var coverShareButton: ImageView
    protected lateinit var groupBackground: AsyncImageView
    protected lateinit var groupCollected: ImageView
    protected lateinit var groupCollectedBg: View
    protected lateinit var groupCover: AsyncImageView
    protected lateinit var groupDesc: TextView
    protected lateinit var groupName: TextView
    protected lateinit var groupOwner: TextView
    private var loadingDialog: LoadingDialog? = null
    protected lateinit var playingTotalText: TextView
    private var playAllListener: PlayAllHeader.PlayAllListener? = null
    protected lateinit var refreshView: SmartRefreshLayout
    /**
     * Non-null only after initView. The setter is private, so other classes can read the list view
     * but cannot replace it.
     */
    var recyclerView: NoNestedRecyclerView? = null
        private set
    protected lateinit var shareButton: View
    private var shareManager: ShareManager? = null
    private var trackListAdapter: TrackListAdapter? = null
    protected var trackMenuPresenter: TrackMenuPresenter? = null
    private var trackMenuBuilder: TrackMenuDialog.Builder? = null
    protected var isCollectEnabled: Boolean = false
    /**
     * Holds the resolved text from setTitleRes so onOffsetChanged can restore it when the header
     * expands. It stays empty until setTitleRes is called.
     */
    private var titleText: String = ""
    protected lateinit var title: TextView
    protected lateinit var toolBar: PlayAllHeader
    /**
     * Kept so setTrackAdapter can replay the data onto an adapter attached after setTracks, and so
     * onTrackClick can queue the whole list.
     */
    private var tracks: ArrayList<Track>? = null
    private val shareListener = object : ShareListener {
        // The group id and type are stamped from sceneState onto every share event before it is
        // logged, so callers of the share manager need not fill them in.
        override fun onEvent(event: GroupShareEvent) {
            event.group_id = sceneState.groupId
            event.group_type = sceneState.groupType.label
            getEventLog().logEvent(event)
        }

        override fun onShareComplete(platform: Platform) {
            ToastUtil.showMessageRes(R.string.share_success)
        }

        override fun onShareCancel(platform: Platform) {
            ToastUtil.showMessageRes(R.string.share_cancel)
        }

        override fun onShareError(platform: Platform, e: Exception?) {
            ToastUtil.showMessageRes(R.string.share_fail)
        }
    }
    private val clickListener = View.OnClickListener { view ->
        if (view == groupCover) {
            onGroupCoverClick()
        } else if (view == groupOwner) {
            onGroupOwnerClick()
        } else if (view == groupCollected || view == groupCollectedBg) {
            onCollectClick()
        }
    }
    /**
     * Supplies the cover and blurred background as shared elements under the same names that
     * initView assigns as transition names.
     */
    private val sharedElementCallback = object: SharedElementCallback() {
        override fun onMapSharedElements(names: List<String>?, sharedElements: MutableMap<String, View>?) {
            sharedElements?.let {
                // Nothing is mapped until initView has assigned recyclerView, so the views are not
                // handed over before they exist.
                if (recyclerView != null) {
                    it.put("group_cover", groupCover)
                    it.put("group_cover_background", groupBackground)
                }
            }
        }
    }

    private fun setupExitSharedElementCallback() {
        setExitSharedElementCallback(sharedElementCallback)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_group
    }

    override fun initView(contentView: View, bundle: Bundle?) {
        shareManager = ShareManager.create(this)
        shareManager?.setCallback(this.shareListener)
        refreshView = contentView.findViewById(R.id.pageContainer)
        // An adapter set through setTrackAdapter before the view existed is attached here, so
        // either call order works.
        recyclerView = contentView.findViewById<NoNestedRecyclerView>(R.id.svCollection).apply {
            layoutManager = LinearLayoutManager(this@GroupFragment.context)
            trackListAdapter?.apply { adapter = this }
            setNestedEnable(false)
        }
        title = contentView.findViewById(R.id.tvTitle)
        groupBackground = contentView.findViewById(R.id.ivGuss)
        appBar = contentView.findViewById(R.id.appbar)
        appBar?.apply {
            addOnOffsetChangedListener(this@GroupFragment)
        }
        backButton = contentView.findViewById(R.id.ivBack)
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                navigateUp()
            }
        })
        toolBar = PlayAllHeader(contentView.findViewById(R.id.llFloatingPlayall))
        toolBar.setDividerVisible(true)
        shareButton = contentView.findViewById(R.id.ivShare)
        shareButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showShareDialog()
            }
        })
        coverShareButton = contentView.findViewById(R.id.ivCoverShare)
        groupCover = contentView.findViewById(R.id.ivCover)
        groupCover.setOnClickListener(this.clickListener)
        playingTotalText = contentView.findViewById(R.id.tvPlayingTotal)
        groupName = contentView.findViewById(R.id.tvCollectionName)
        groupName.setOnClickListener(this.clickListener)
        groupOwner = contentView.findViewById(R.id.tvCollectionArtist)
        groupOwner.setOnClickListener(this.clickListener)
        groupDesc = contentView.findViewById(R.id.tvCollectionDesc)
        groupCollected = contentView.findViewById(R.id.ivCollect)
        groupCollectedBg = contentView.findViewById(R.id.collectView)
        groupCollectedBg.setOnClickListener(this.clickListener)
        // This registration is paired with the unregister in onDestroy, not in onDestroyView, and
        // it is what lets updateDownloadPermissionUI receive events.
        EventBusHelper.register(this)
        ViewCompat.setTransitionName(groupCover, "group_cover")
        ViewCompat.setTransitionName(groupBackground, "group_cover_background")
        setupExitSharedElementCallback()
        // The enter transition is postponed only on a fresh creation. On a restore, with a
        // non-null bundle, the transition is left alone.
        if (bundle == null) {
            postponeEnterTransition()
        }
    }

    /**
     * Replays any stored play-all listener and track list onto the new adapter, then registers
     * this fragment as its track listener and starts highlighting. The highlighting is stopped in
     * onDestroy.
     */
    protected fun setTrackAdapter(adapter: TrackListAdapter) {
        if (this.recyclerView != null) {
            this.recyclerView!!.setAdapter(adapter)
        }
        this.playAllListener?.apply { adapter.setPlayAllListener(this) }
        this.tracks?.apply { adapter.resetData(this) }
        this.trackListAdapter = adapter
        adapter.setTrackListener(this)
        this.trackListAdapter?.startHighlight()
    }

    override fun onDestroy() {
        super.onDestroy()
        this.trackListAdapter?.stopHighlight()
        EventBusHelper.unregister(this)
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // The header counts as collapsed once it has scrolled its full range. For example, with
        // totalScrollRange 300, an offset of -300 is collapsed and -120 is not. When collapsed,
        // the title shows the group name and the floating play-all bar appears.
        val collapsed = Math.abs(verticalOffset) >= appBarLayout.totalScrollRange
        title.text = if (collapsed) groupName.text else titleText
        toolBar.setVisible(collapsed)
    }

    protected fun setBackgroundUrl(url: String) {
        // Blur is enabled before the URL is set, so the image loads already blurred.
        groupBackground.setBlurEnable(8)
        groupBackground.setUrl(url)
    }

    protected fun setShareVisible(visible: Boolean) {
        shareButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    protected fun setGroupInfo(url: String, name: String, owner: String?, desc: String?) {
        groupCover.setUrl(url)
        groupName.text = name
        // A null owner or description clears the field rather than leaving the previous text in
        // place.
        groupOwner.text = owner ?: ""
        groupDesc.text = desc ?: ""
    }

    /**
     * Only the collected state plays the scale animation. The early return keeps the not-collected
     * drawables from overwriting it.
     */
    fun updateCollectState(isCollected: Boolean) {
        if (isCollected) {
            groupCollectedBg.setBackgroundResource(R.drawable.common_collected_bg)
            groupCollected.setImageResource(R.drawable.common_red_heart)
            AnimationFactory.createScaleAnimator(groupCollected)
            return
        }
        groupCollectedBg.setBackgroundResource(R.drawable.common_not_collected_bg)
        groupCollected.setImageResource(R.drawable.common_white_heart)
    }

    fun finishRefresh() {
        // Skipped when the fragment is not added, so a late load result does not touch a detached
        // layout.
        if (!this.isNotAdded()) {
            this.refreshView.h()
        }
    }

    fun setRefreshEnabled(enabled: Boolean) {
        this.refreshView.a(enabled)
    }

    protected fun setManagerVisible(managerVisible: Boolean) {
        toolBar.setManagerVisible(managerVisible)
    }

    protected fun setTitleRes(titleRes: Int) {
        title.setText(titleRes)
        // The resolved string is cached because the title view is later overwritten with the group
        // name while collapsed.
        titleText = title.getText().toString()
    }

    private fun showShareDialog() {
        val itemClickListener = object : CommonDialog.OnItemClickListener {
            override fun onItemClick(dialog: CommonDialog, index: Int) {
                dialog.dismiss()
                // The dialog is dismissed before the URL check, so an empty URL just closes it and
                // shows a toast. With the base getShareUrl returning an empty string, sharing
                // always ends here unless a subclass overrides it.
                val shareUrl = getShareUrl()
                if (TextUtils.isEmpty(shareUrl)) {
                    ToastUtil.showMessageRes(R.string.alert_share_empty)
                    return
                }
                val linkContent = LinkContent(Uri.parse(shareUrl))
                // Maps the picked row to a platform: 0 is Facebook, 2 is copy link, and every
                // other index, 1 included, is WhatsApp.
                val platform = when (index) {
                    0 -> Platform.Facebook

                    2 -> Platform.CopyLink

                    else -> Platform.WhatsApp
                }
                shareManager!!.share(linkContent, platform)
            }
        }
        // context!! throws if the fragment is no longer attached when the share button is clicked.
        val builder = CommonDialog.Builder(context!!)
        builder.setItemClickListener(itemClickListener)
        builder.show()
    }

    protected open fun getShareUrl(): String {
        return ""
    }

    /**
     * A long press opens the same menu as the more button.
     */
    final override fun onTrackLongClick(trackInfo: Track, index: Int) {
        onTrackMoreClick(trackInfo, index)
    }

    final override fun onTrackMoreClick(trackInfo: Track, index: Int) {
        if (!trackInfo.hasVid()) {
            ToastUtil.showMessageRes(R.string.warning_no_copyright)
            return
        }
        val activity = this.activity
        if (activity != null) {
            // An existing trackMenuPresenter is reused. Otherwise a new presenter is created for
            // this menu only and is not stored back into the field.
            val presenter = trackMenuPresenter ?: TrackMenuPresenter(activity, sceneState, getNavigator())
            val builder = TrackMenuDialog.Builder(activity)
            trackMenuBuilder = builder
            builder.setTrack(trackInfo)
            val accountData = AccountManager.getUserData()
            // Copies the account's playlists so the current group can be dropped without altering
            // the account data. This keeps a playlist from being offered as a target for adding
            // tracks to itself.
            val playlists = ArrayList(accountData.playlists)
            val iterator = playlists.iterator()
            while (iterator.hasNext()) {
                val playlist = iterator.next()
                if (getGroupId() == playlist.id) {
                    playlists.remove(playlist)
                    // Only the first playlist whose id matches is removed. Breaking right after
                    // list.remove also stops the iterator from advancing over a list it no longer
                    // tracks, which would throw.
                    break
                }
            }
            builder.setPlaylists(playlists, accountData.id)
            // The delete option is shown only when the subclass has enabled collecting.
            builder.setShowDelete(isCollectEnabled)
            builder.setListener(presenter)
            builder.setSceneState(sceneState)
            builder.show()
        }
    }

    final override fun onTrackClick(track: Track, index: Int) {
        if (!track.hasVid()) {
            ToastUtil.showMessageRes(R.string.track_list_item_not_playable)
            return
        }
        // Audio event data is attached to every track in the list, not just the tapped one,
        // because the whole list becomes the playing queue.
        tracks?.forEach { trackData ->
            fillAudioEventData(trackData)
        }
        getEventLog().onGroupClick(track.getTrackId(), GroupType.Track, index)
        PlayingQueueCache.setPlayingList(tracks)
        val arguments = Bundle()
        // The player receives the tapped position within that queue. For example, tapping the
        // third row passes 2.
        arguments.putInt("TRACK_INDEX", index)
        navigate(R.id.navigation_play, arguments)
    }

    /**
     * By default the track's own id is used as the event group_id. Subclasses can override this to
     * tag tracks differently.
     */
    protected open fun fillAudioEventData(trackInfo: Track) {
        val audioEventData = AudioEventData()
        audioEventData.setDatalogParams(sceneState)
        audioEventData.group_id = trackInfo.getTrackId()
        trackInfo.setAudioEventData(audioEventData)
    }

    protected fun setTracks(tracks: ArrayList<Track>) {
        this.tracks = tracks
        toolBar.updateTracks(tracks)
        trackListAdapter?.resetData(tracks)
        // Nested scrolling is enabled only when there are tracks. An empty list also switches the
        // adapter's no-music view to state 10.
        recyclerView?.setNestedEnable(!tracks.isEmpty())
        if (tracks.isEmpty()) {
            trackListAdapter?.noMusicController?.setState(10)
        }
    }

    /**
     * The listener is stored so an adapter attached later gets it, and the header is refreshed so
     * the current adapter shows it at once.
     */
    protected fun setPlayAllListener(listener: PlayAllHeader.PlayAllListener) {
        this.playAllListener = listener
        toolBar.setListener(listener)
        trackListAdapter?.setPlayAllListener(listener)
        trackListAdapter?.refreshHeader()
    }

    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded so the share manager can complete platform share flows that return
        // through an activity result.
        shareManager?.dispatchActivityResult(requestCode, resultCode, data)
    }

    fun showLoading() {
        val activity = this.activity
        if (activity != null) {
            // Any dialog still showing is dismissed before a new non-cancelable one is created, so
            // repeated calls never stack dialogs.
            if (loadingDialog != null) {
                loadingDialog!!.dismiss()
            }
            loadingDialog = LoadingDialog(activity)
            loadingDialog?.setCancelable(false)
            loadingDialog?.show()
        }
        // The adapter's no-music state is updated even when there is no activity to show the
        // dialog in.
        trackListAdapter?.updateNoMusicState(true)
    }

    fun hideLoading() {
        // The dialog is dismissed but the field is kept, so a later showLoading dismisses it again
        // before replacing it.
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
        trackListAdapter?.updateNoMusicState(false)
    }

    /**
     * Called through the event bus registered in initView whenever a VideoId is posted. The
     * payload is not read; the header's download state is simply refreshed.
     */
    @Subscriber
    private fun updateDownloadPermissionUI(videoId: VideoId) {
        toolBar.updateDownloadAlpha()
        trackListAdapter?.refreshHeader()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    protected open fun onGroupCoverClick() {
    }

    /**
     * Compared against account playlist ids in onTrackMoreClick to hide the current group from the
     * menu.
     */
    protected abstract fun getGroupId(): String

    /**
     * Invoked for taps on the heart or its background.
     */
    protected abstract fun onCollectClick()

    protected abstract fun onGroupOwnerClick()
}
