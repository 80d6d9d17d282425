package com.aldenor.android.bach.collection.playlist

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.R.id as ViewIds
import com.aldenor.android.bach.app.navigation.TransitionProvider
import com.aldenor.android.bach.collection.GroupFragment
import com.aldenor.android.bach.collection.PlayAllHeader
import com.aldenor.android.bach.collection.TrackListAdapter
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.datalog.datalogevents.group.GroupCancelCollectEvent
import com.aldenor.android.bach.common.datalog.datalogevents.group.GroupCollectEvent
import com.aldenor.android.bach.common.datalog.datalogevents.TrackMenuActionEvent
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.track.TrackMenuDialog
import com.aldenor.android.bach.track.TrackMenuPresenter
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.SceneState
import com.bytedance.common.utility.f

class PlaylistFragment : GroupFragment(PageRegistry.getPlaylistPage()), TransitionProvider, PlayAllHeader.PlayAllListener {

    /**
     * The adapter is built on first use with context!!, so the first access must happen while the
     * fragment is attached to a context, or it throws.
     */
    private val playlistAdapterLazy = lazy { PlaylistAdapter(context!!) }

    private val playlistAdapter: PlaylistAdapter by playlistAdapterLazy

    private var playlist: PlaylistEntity? = null

    // Views found by id, kept until the view is destroyed
    private var viewCache: HashMap<Int, View?>? = null

    override fun createPresenter(context: Context) = createPlaylistPresenter(context)

    protected fun createPlaylistPresenter(context: Context) = PlaylistPresenter(context, this)

    override fun onContentViewCreated(contentView: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(contentView, savedInstanceState)
        // Pull-to-refresh passes false, so paging continues from the cursor the view model last
        // stored instead of restarting.
        refreshLayout.setOnRefreshListener {
            (presenter as PlaylistPresenter).refresh(false)
        }
    }

    override fun initViews(view: View) {
        setHeaderVisible(true)

        setTitle(R.string.playlist_title)
        setTrackAdapter(playlistAdapter)
        setPlayAllListener(this)
        // The track menu listener is only installed when the fragment has an activity.
        activity?.let {
            setTrackMenuListener(PlaylistTrackMenuListener(it, sceneState))
        }
        // The postponed enter transition starts only after the header, adapter and listeners are
        // set.
        startPostponedEnterTransition()
    }

    /**
     * Later actions (play all, collect, share, navigation) read the playlist stored here. Until it
     * is bound, they return early or use an empty id.
     */
    fun bindPlaylist(playlist: PlaylistEntity) {
        this.playlist = playlist
        val coverUrl = playlist.getUrlCover().getImgUrl()
        setCoverUrl(coverUrl)
        bindCover(coverUrl,
                playlist.getName(),
                playlist.owner?.id,
                playlist.getDescription(),
                playlist.isFeatured)
        setCollected(playlist.isCollected)

        setTracks(playlist.getTracks())
        setHeaderVisible(true)
        // Editing is enabled only when the playlist owner is the signed-in user.
        setEditable(playlist.getOwnerId() == AccountManager.userId)
    }

    override fun getDescription(): String {
        return playlist?.getShareUrl() ?: ""
    }

    /**
     * Nothing plays if the fragment is detached or no playlist is bound. Each track carries the
     * playlist in extras before playback starts.
     */
    override fun onPlayAll(tracks: List<Track>) {
        val context = context ?: return
        val playlist = playlist ?: return
        for (track in tracks) {
            track.extras = playlist
            addTrack(track)
        }
        PlayerController.playTrackList(context, tracks, sceneState)
    }

    private inner class PlaylistTrackMenuListener(owner: FragmentActivity, sceneState: SceneState)
        : TrackMenuPresenter(owner, sceneState, trackMenuPage) {
        /**
         * After the menu closes, the chosen tracks are added through the presenter, and one menu
         * event is logged per track.
         */
        override fun closeMenu(menu: TrackMenuDialog, tracks: List<Track>) {
            super.closeMenu(menu, tracks)
            (presenter as PlaylistPresenter).addTracks(tracks)
            tracks.forEach { track ->
                TrackMenuActionEvent().apply {
                    group_type = GroupType.Track.label
                    group_id = track.trackId
                }.let { eventLog.logEvent(it) }
            }
        }
    }

    /**
     * The non-null cast requires the view to exist and contain featureIcon. getCachedView returns
     * null otherwise, and the cast throws.
     */
    private fun bindCover(coverUrl: String?, name: String?, ownerId: String?, description: String?, isFeatured: Boolean) {
        bindCover(coverUrl, name, ownerId, description)
        (getCachedView(ViewIds.featureIcon) as ImageView).visibility =
                if (isFeatured) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
    }

    override fun openPlaylistDetail() {
        playlist?.let {
            navigate(R.id.action_to_playlist_detail,
                    Bundle().apply {
                        putString("playlist_id", it.getId())
                    })
        }
    }

    override fun onCollectClicked() {
        val playlist = playlist ?: return
        // The new state is the inverse of the stored one. For example, isCollected false gives
        // collected true: the "added" toast shows and a collect event is logged before the
        // presenter is told.
        val collected = !playlist.isCollected
        f.b(TAG, "collected: $collected")
        if (collected) {
            ToastUtil.showMessageRes(R.string.playlist_added_to_your_collection)
            GroupCollectEvent().let { eventLog.logEvent(it) }
        } else {
            ToastUtil.showMessageRes(R.string.playlist_remove_to_your_collection)
            GroupCancelCollectEvent().let { eventLog.logEvent(it) }
        }
        (presenter as PlaylistPresenter).setCollectState(collected)
    }

    override fun getGroupId(): String {
        return playlist?.getId() ?: ""
    }

    override fun openUserProfile() {
        val playlist = playlist ?: return
        val userId = playlist.getOwnerId() ?: return
        eventLog.logGroupRequestEvent(userId, GroupType.User)
        navigate(R.id.action_to_user,
                Bundle().apply {
                    putString("user_id", userId)
                })
    }

    inner class PlaylistAdapter(context: Context) : TrackListAdapter(context) {
        override fun bindPlayAllHeader(playAllHeader: PlayAllHeader) {
            playAllHeader.setManagerVisible(true)
        }

        /**
         * For artists [A, B] and album X this shows "A, B · X". With no artists it shows only "X".
         * A missing album name becomes an empty string.
         */
        override fun bindArtistName(nameView: TextView, track: Track) {
            val artists = track.getArtists()
            val album = track.getAlbumInfo()
            nameView.text = if (artists.isEmpty()) {
                album?.getName() ?: ""
            } else {
                "${artists.joinToString(", ") { it.getName() }} · ${album?.getName() ?: ""}"
            }
        }
    }

    /**
     * Only the transition to the playlist detail shares the cover and its background. Every other
     * target gets null.
     */
    override fun getSharedElements(transitionType: Int): Array<Pair<View, String>>? {
        return when (transitionType) {
            R.id.playlistDetailFragment ->
                arrayOf(
                        Pair(coverView as View, "group_cover"),
                        Pair(coverBackgroundView as View, "group_cover_background"))
            else -> null
        }
    }

    /**
     * The map is created on first lookup. A null result is stored, but because null counts as a
     * miss, the next call searches again. With no view, null is returned and nothing is stored.
     */
    override fun getCachedView(viewId: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var cached = cache[viewId]
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById(viewId)
            cache[viewId] = cached
        }
        return cached
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after the view is destroyed, so a recreated view never gets views from the old
        // hierarchy.
        clearViewCache()
    }

    override fun onManagerClick(selectedTracks: List<Track>) {
        navigate(R.id.action_to_song_manage,
                Bundle().apply {
                    putString("playlist_id", playlist?.getId())
                })
    }

    override fun onDownloadClick(selectedTracks: List<Track>) {
        // Download opens the same manage screen as the manager button.
        onManagerClick(selectedTracks)
    }

    companion object {
        private const val TAG = "PlaylistFragment"
    }
}
