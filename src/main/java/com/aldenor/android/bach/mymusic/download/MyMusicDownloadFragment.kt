/*
 * Lists downloaded tracks with a play-all header, an optional forward-to-local header and floating
 * button, and an empty state. A DownloadTrackViewModel loads the tracks. A DownloadTrackPresenter
 * built from this fragment and that model is attached to the adapter as its listener. Each tracks
 * emission is rendered through updateContent, which switches between the list and the empty state
 * and updates the play-all count. Media error events from the bus reload tracks or update one row,
 * and player events pass playback state to the adapter. onCreate sets viewModel before
 * onViewCreated reads it to choose whether the forward header is added.
 */
package com.aldenor.android.bach.mymusic.download

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment2
import com.aldenor.android.bach.common.datalog.datalogevents.EnterCategoryEvent
import com.aldenor.android.bach.common.datalog.paramenum.CategoryNameEnum
import com.aldenor.android.bach.common.datalog.paramenum.TabNameEnum
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.event.MediaErrorEvent
import com.aldenor.android.bach.common.event.PlayerEvent
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.device.MediaManager
import com.aldenor.android.bach.mymusic.adapter.DownloadInfoAdapter as MyMusicDownloadAdapter
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ss.android.messagebus.Subscriber
import com.ss.android.messagebus.ThreadMode
import kotlinx.android.synthetic.main.fragment_mymusic_download.*

class MyMusicDownloadFragment : BaseFragment2(PageRegistry.myMusicDownloadPage) {
    private var headerView: View? = null
    private var forwardLocalView:View? = null
    private var playAllView: View? = null
    private var playAllCountView: TextView? = null
    private var playAllButton: View? = null
    // The adapter is created on first access, which happens in onCreate. context!! throws if the
    // fragment is not attached at that moment.
    val downloadAdapter by lazy { MyMusicDownloadAdapter(context!!) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mymusic_download
    }

    private var viewModel: DownloadTrackViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setScene("", GroupType.None, PageType.List)
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(DownloadTrackViewModel::class.java)
        EventBusHelper.register(this)
        viewModel?.let { model ->
            model.refreshTracks()
            // The same presenter object is kept in downloadListener and attached to the adapter
            // through three setters. Both casts throw unless it implements both BaseQuickAdapter
            // types.
            val listener = DownloadTrackPresenter(this, model)

            downloadListener = listener
            downloadAdapter.a(listener as BaseQuickAdapter.a)
            downloadAdapter.a(listener as BaseQuickAdapter.b)
            downloadAdapter.setListener(listener)

            // Every emission re-renders the list, using shouldShowForwardButton(false) to decide
            // whether the forward view may appear when the list is empty.
            model.tracks.observe(this, Observer {
                updateContent(it, model.shouldShowForwardButton(false))
                EventBusHelper.registerSticky(this)
            })
        }
    }

    @Subscriber(mode = ThreadMode.UI)
    fun getEvent(event: MediaErrorEvent) {
        // Reload rules: a vid with no matching track reloads everything, and so does fileStatus 0.
        // Otherwise the adapter updates that row in place, and a true result from it also triggers
        // a reload.
        viewModel?.let { model ->
            val media = event.media
            val track = model.getTrack(media.vid)

            if (track == null) {
                model.loadTracks()
            } else {
                if (media.fileStatus == 0) {
                    model.loadTracks()
                } else {
                    if (downloadAdapter.updateTrackStatus(track)) {
                        model.loadTracks()
                    }
                }
            }
        }
    }

    private var downloadListener: DownloadTrackPresenter? = null

    @Subscriber
    fun onPlayingEvent(event: PlayerEvent) {
        // Passes the playing track and its play state to the adapter on every player event.
        downloadAdapter.onPlaybackStateChanged(event.trackInfo, event.playState)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    override fun onStart() {
        super.onStart()
        getEventLog().logEvent(EnterCategoryEvent(TabNameEnum.mine, CategoryNameEnum.download))
    }

    override fun onViewCreated(contentView: View, savedInstanceState: Bundle?) {
        forwardLocalView = contentView.findViewById(R.id.float_foward_local)

        llMyMusicDownloadList.layoutManager = LinearLayoutManager(context)
        // When the forward header is shown, it is added before the play-all header, so it comes
        // first.
        if(viewModel?.shouldShowForwardButton(true) == true){
            forwardLocalView?.visibility = View.VISIBLE
            headerView = LayoutInflater.from(context)
                    .inflate(R.layout.download_forward_local_header,llMyMusicDownloadList,false)
            downloadAdapter.b(headerView)
            headerView?.setOnClickListener(forwardClickListener)
        }else{
            forwardLocalView?.visibility = View.GONE
        }

        playAllView = LayoutInflater.from(context)
                .inflate(R.layout.common_playall_and_download, llMyMusicDownloadList, false)
        playAllCountView = playAllView?.findViewById(R.id.tvPlayAllCount)
        playAllButton = playAllView?.findViewById(R.id.ivPlayAll)
        // Plays only the adapter items whose media, fetched with getMedia(vid, 1), has fileStatus
        // 3, in adapter order. If no item matches, playTrackList gets an empty list.
        playAllButton?.setOnClickListener {
            val list = downloadAdapter.data
            val filteredList = ArrayList<Track>()
            for (item in list) {
                if (MediaManager.getMedia(item.getVid(),1).fileStatus == 3) {
                    filteredList.add(item)
                }
            }
            PlayerController.instance.playTrackList(context!!, filteredList,getCurrentState())
        }

        playAllView?.findViewById<View>(R.id.ivDownload)?.visibility = View.GONE
        playAllView?.findViewById<View>(R.id.ivManager)?.setOnClickListener {
            navigateToSongManage()
        }
        downloadAdapter.b(playAllView)
        downloadAdapter.c(llMyMusicDownloadList)
        // Turning off change animations makes item-change notifications redraw rows without the
        // default cross-fade.
        val animator = llMyMusicDownloadList?.itemAnimator as SimpleItemAnimator
        animator.supportsChangeAnimations = false
        forwardLocalView?.setOnClickListener(forwardClickListener)
    }

    // Shared by the header and the floating button. It posts ForwardLocalClickEvent and tells the
    // view model to disable the forward button.
    private val forwardClickListener = View.OnClickListener{
        EventBusHelper.post(ForwardLocalClickEvent())
        viewModel?.disableForwardButton()
    }

    private fun navigateToSongManage() {
        // The elvis binds tighter than the comparison, so this reads as (count ?: 0) > 0. With a
        // null view model or zero tracks, nothing happens.
        if (viewModel?.getTrackCount() ?: 0 > 0) {
            navigate(R.id.action_to_download_song_manage)
        }
    }

    // The adapter receives the list first, even when it is null. A null or empty list shows the
    // empty state and hides play-all. The forward view is shown only when canShowForward is true
    // and is left as it was otherwise. A non-empty list hides the forward view and shows the
    // count, so 12 tracks display "(12)".
    private fun updateContent(list: List<Track>?,canShowForward:Boolean) {
        downloadAdapter.b(list)

        if (list == null || list.isEmpty()) {//如果没有已下载歌曲,显示前往本地的入口
            if(canShowForward){
                forwardLocalView?.visibility = View.VISIBLE
            }
            val noItemView = llMyMusicDownloadNoItem
            noItemView.visibility = View.VISIBLE
            val listView = rlMyMusicDownloadList
            listView.visibility = View.GONE
            playAllView?.visibility = View.GONE
        } else {
            forwardLocalView?.visibility = View.GONE

            val noItemView = llMyMusicDownloadNoItem
            noItemView.visibility = View.GONE
            val listView = rlMyMusicDownloadList
            listView.visibility = View.VISIBLE
            playAllView?.visibility = View.VISIBLE
            playAllCountView?.text = "(${list.size})"
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // When the page becomes visible and the model no longer allows the forward button, this
        // hides the floating view. It then passes the header, if one was inflated, to the
        // adapter's c.
        if(isVisibleToUser){
            if(viewModel?.shouldShowForwardButton(true) != true){
                forwardLocalView?.visibility = View.GONE
                headerView?.let { downloadAdapter.c(it) }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
