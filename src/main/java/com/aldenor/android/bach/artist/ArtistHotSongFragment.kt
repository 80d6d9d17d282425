/*
 * Lists an artist's hot songs with a TrackListAdapter inside a SmartRefreshLayout, with a
 * PlayAllHeader bar above the list. The presenter loads songs through loadHotSongs, which runs
 * from loadData and from the layout callback, and hands them back through setHotTracks. That
 * method stores the list and pushes it to both the header and the adapter. Tapping a playable row
 * puts the stored list in PlayingQueueCache and navigates to the player with the tapped index. A
 * long press or the more action opens a TrackMenuDialog, and the adapter stays registered only
 * between onVisibleStarted and onVisibleStopped.
 */
package com.aldenor.android.bach.artist

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.AdapterView
import android.widget.ListAdapter
import android.widget.ListView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.artist.adapter.TrackListAdapter
import com.aldenor.android.bach.collection.PlayAllHeader
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.common.widget.OppositeImageView
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.track.TrackMenuDialog
import com.aldenor.android.bach.track.TrackMenuPresenter
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.router.GroupType
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.a.j
import com.scwang.smartrefresh.layout.c.b

/**
 * show hot songs of an artist
 */
class ArtistHotSongFragment : BaseFragment<ArtistHotSongPresenter>(PageRegistry.artistHotSongPage), AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, TrackListAdapter.TrackMoreListener, PlayAllHeader.PlayAllListener {

    /**
     * Created in initView; the click handlers and setHotTracks rely on it existing.
     */
    private lateinit var trackAdapter: TrackListAdapter
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var groupToolBar: PlayAllHeader
    /**
     * Empty until setHotTracks runs; while it is empty, tapping a row starts no playback.
     */
    private var tracks = ArrayList<Track>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_artist_hot_songs
    }

    override fun initView(contentView: View, bundle: Bundle?) {
        // getContext()!! throws if the fragment is not attached to a context.
        trackAdapter = TrackListAdapter(this.getContext()!!, this)
        groupToolBar = PlayAllHeader(contentView.findViewById(R.id.llPlayAll))
        // The header's play-all, manage and download actions come back to onPlayAll,
        // onManagerClick and onDownloadClick.
        groupToolBar.setListener(this)
        refreshLayout = contentView.findViewById<SmartRefreshLayout>(R.id.lvHotSongContainer)
        // Each time the layout invokes this callback, the hot songs are reloaded through the
        // presenter.
        refreshLayout.a(object : b {
            override fun a(it: j) {
                presenter.loadHotSongs()
            }
        })
        view!!.findViewById<OppositeImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val activity: FragmentActivity? = this@ArtistHotSongFragment.getActivity()
                if (activity != null) {
                    activity.onBackPressed()
                }
            }
        })
        (view!!.findViewById<ListView>(R.id.lvHotsong)).setAdapter(trackAdapter as ListAdapter)
        (view!!.findViewById<ListView>(R.id.lvHotsong)).setOnItemClickListener(this)
        (view!!.findViewById<ListView>(R.id.lvHotsong)).setOnItemLongClickListener(this)
    }

    override fun onVisibleStarted(l: Long) {
        super.onVisibleStarted(l)
        // This call is paired with unregister in onVisibleStopped, so the adapter is registered
        // only while the page is visible.
        trackAdapter.register()
    }

    override fun onVisibleStopped(l: Long) {
        super.onVisibleStopped(l)
        trackAdapter.unregister()
    }

    override fun loadData() {
        presenter.loadHotSongs()
    }

    override fun createPresenter(context: Context): ArtistHotSongPresenter {
        return newPresenter(context)
    }

    fun finishRefresh() {
        refreshLayout.h()
    }

    fun setRefreshEnabled(z: Boolean) {
        refreshLayout.a(z)
    }

    protected fun newPresenter(context: Context): ArtistHotSongPresenter {
        return ArtistHotSongPresenter(this)
    }

    /**
     * Returns true, consuming the long press, only when the row has a track; otherwise it returns
     * false.
     */
    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        val track = trackAdapter!!.getTrack(position)
        if (track != null) {
            onMoreClick(track)
            return true
        }
        return false
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val track = trackAdapter!!.getTrack(position)
        if (track != null) {
            // A track without a vid shows a toast and is not played.
            if (!track.hasVid()) {
                ToastUtil.showMessageRes(R.string.track_list_item_not_playable)
                return
            }
            // The tapped position becomes TRACK_INDEX into tracks, the same list given to the
            // adapter in setHotTracks; tapping the third row passes 2. The click is logged with
            // position 0 whatever row was tapped.
            if (!tracks.isEmpty()) {
                PlayingQueueCache.setPlayingList(tracks)
                val bundle = Bundle()
                bundle.putInt("TRACK_INDEX", position)
                navigate(R.id.navigation_play, bundle)
                getEventLog().onGroupClick(track.getTrackId(), GroupType.Track, 0)
            }
        }
    }

    override fun onPlayAll(tracks: List<Track>) {
        // Plays exactly the list the header supplies, tagged with this page's sceneState.
        PlayerController.instance.playTrackList(this.getContext()!!, tracks, sceneState)
    }

    override fun onManagerClick(tracks: List<Track>) {
        val bundle = Bundle()
        // The manage page receives only the artist id from presenter.artistId2, not the tracks
        // argument.
        bundle.putString("artist_id", presenter.artistId2)
        navigate(R.id.action_to_song_manage, bundle)
    }

    override fun onDownloadClick(tracks: List<Track>) {
        // The download action opens the same manage page as the manage action.
        this.onManagerClick(tracks)
    }

    override fun onMoreClick(track: Track) {

        var act = activity
        // Without an activity, no menu is shown.
        if (act != null) {
            // The menu's actions are handled by this TrackMenuPresenter, built with the activity,
            // sceneState and router.
            val pp = TrackMenuPresenter(act, sceneState, router)
            TrackMenuDialog.Builder(act).let {
                it.setTrack(track)
                val uData = AccountManager.getUserData()
                // The user's playlists and id come from AccountManager, and the delete option is
                // turned off.
                it.setPlaylists(uData.playlists, uData.id)
                it.setShowDelete(false)
                it.setListener(pp)
                it.setSceneState(sceneState)
                it.show()
            }
        }
    }

    fun setHotTracks(hotTracks: ArrayList<Track>) {
        // Stores the caller's list object itself, so the header, the adapter and the item clicks
        // all share that one list.
        tracks = hotTracks
        groupToolBar.updateTracks(tracks)
        trackAdapter.setTracks(tracks)
        // Needed after setTracks so that the ListView redraws with the new tracks.
        trackAdapter.notifyDataSetChanged()
    }
}
