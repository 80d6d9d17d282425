/*
 * Shows one playlist's header and track list on top of the shared group page behaviour from
 * GroupFragment, and routes that parent's callbacks (collect, cover, owner, play all, manage) to
 * the presenter, navigation and event logging. bindPlaylist stores the entity that most handlers
 * read later. Until it has been called, those handlers return early or fall back to empty strings.
 * The adapter is built lazily from the context, so it needs an attached fragment. Views found by
 * id are cached on demand by getCachedView, and the cache is cleared in onDestroyView so views
 * from a destroyed layout are not reused.
 */
package com.aldenor.android.bach.collection.playlist

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.navigation.TransitionProvider
import com.aldenor.android.bach.collection.GroupFragment
import com.aldenor.android.bach.collection.PlayAllHeader
import com.aldenor.android.bach.collection.TrackListAdapter
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.datalog.datalogevents.group.GroupCancelCollectEvent
import com.aldenor.android.bach.common.datalog.datalogevents.group.GroupCollectEvent
import com.aldenor.android.bach.common.datalog.datalogevents.playlist.RemoveFromPlaylistEvent as TrackMenuActionEvent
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

class PlaylistFragment : GroupFragment<PlaylistPresenter>(PageRegistry.playlistPage), TransitionProvider, PlayAllHeader.PlayAllListener {

    /**
     * The Lazy is kept as its own field so the adapter is built only on first use; context!!
     * throws if that first use happens while the fragment is detached.
     */
    private val playlistAdapterLazy = lazy { PlaylistAdapter(context!!) }

    private val playlistAdapter: PlaylistAdapter by playlistAdapterLazy

    private var playlist: PlaylistEntity? = null

    // Views found by id, kept until the view is destroyed
    private var viewCache: HashMap<Int, View?>? = null

    override fun createPresenter(context: Context) = createPlaylistPresenter(context)

    protected fun createPlaylistPresenter(context: Context) = PlaylistPresenter(context, this)

    override fun initView(contentView: View, savedInstanceState: Bundle?) {
        super.initView(contentView, savedInstanceState)
        // Loading more passes false, so paging continues from the cursor the view model last
        // stored instead of restarting.
        refreshView.setOnLoadMoreListener {
            presenter.setEditMode(false)
        }
    }

    override fun onPostViewCreated(view: View) {
        setTitleRes(R.string.playlist_title)
        setTrackAdapter(playlistAdapter)
        setPlayAllListener(this)
        // The menu presenter needs a host activity, so it is left unset when the fragment has
        // none.
        activity?.let {
            trackMenuPresenter = PlaylistTrackMenuListener(it, sceneState)
        }
        // This comes after the title, adapter and listeners are set, so the postponed enter
        // transition resumes with the page already wired.
        startPostponedEnterTransition()
    }

    fun bindPlaylist(playlist: PlaylistEntity) {
        this.playlist = playlist
        // One cover URL feeds both the blurred background and the cover image.
        val coverUrl = playlist.urlCover.getImgUrl()
        setBackgroundUrl(coverUrl)
        bindCover(coverUrl,
                playlist.title,
                playlist.owner?.nickname,
                playlist.description,
                playlist.featured)
        updateCollectState(playlist.collected)

        setTracks(playlist.tracks)
        // Collecting is enabled only when the playlist's ownerId equals the current user id.
        isCollectEnabled = playlist.ownerId == AccountManager.getUserId()
    }

    override fun getShareUrl(): String {
        // Falls back to an empty string until a playlist has been bound.
        return playlist?.shareUrl ?: ""
    }

    /**
     * Returns without playing if the fragment is detached or no playlist is bound. Otherwise each
     * track is tagged with the playlist and given audio event data before the whole list goes to
     * PlayerController.
     */
    override fun onPlayAll(tracks: List<Track>) {
        val context = context ?: return
        val playlist = playlist ?: return
        for (track in tracks) {
            track.setExtras(playlist)
            fillAudioEventData(track)
        }
        PlayerController.playTrackList(context, tracks, sceneState)
    }

    private inner class PlaylistTrackMenuListener(owner: FragmentActivity, sceneState: SceneState)
        : TrackMenuPresenter(owner, sceneState, getNavigator()) {
        override fun closeMenu(menu: TrackMenuDialog, tracks: List<Track>) {
            // The base menu handling runs first. Then the tracks are passed to
            // presenter.appendTracks, and one event is logged per track with the track group type
            // and its id.
            super.closeMenu(menu, tracks)
            presenter.appendTracks(tracks)
            tracks.forEach { track ->
                TrackMenuActionEvent().apply {
                    group_type = GroupType.Track.label
                    group_id = track.getTrackId()
                }.let { getEventLog().logEvent(it) }
            }
        }
    }

    private fun bindCover(coverUrl: String?, name: String?, ownerId: String?, description: String?, isFeatured: Boolean) {
        // A null cover or name becomes an empty string. The ownerId parameter receives the owner's
        // nickname, as bindPlaylist passes it.
        setGroupInfo(coverUrl ?: "", name ?: "", ownerId, description)
        (getCachedView(R.id.featureIcon) as ImageView).visibility =
                if (isFeatured) {
                    View.VISIBLE
                } else {
                    // GONE rather than INVISIBLE, so a non-featured playlist's badge takes no
                    // layout space.
                    View.GONE
                }
    }

    override fun onGroupCoverClick() {
        // Does nothing until a playlist is bound; otherwise it opens the detail screen with the id
        // under "playlist_id".
        playlist?.let {
            navigate(R.id.action_to_playlist_detail,
                    Bundle().apply {
                        putString("playlist_id", it.id)
                    })
        }
    }

    override fun onCollectClick() {
        // Toggles the current flag: a playlist with collected=true gives false, which shows the
        // removal toast, logs a cancel event and tells the presenter false. The local entity is
        // not changed here.
        val playlist = playlist ?: return
        val collected = !playlist.collected
        f.b(TAG, "collected: $collected")
        if (collected) {
            ToastUtil.showMessageRes(R.string.playlist_added_to_your_collection)
            GroupCollectEvent().let { getEventLog().logEvent(it) }
        } else {
            ToastUtil.showMessageRes(R.string.playlist_remove_to_your_collection)
            GroupCancelCollectEvent().let { getEventLog().logEvent(it) }
        }
        presenter.setCollectState(collected)
    }

    override fun getGroupId(): String {
        return playlist?.id ?: ""
    }

    override fun onGroupOwnerClick() {
        val playlist = playlist ?: return
        val userId = playlist.ownerId
        // The click is logged with the owner id as a user group before navigating.
        getEventLog().onGroupClick(userId, GroupType.User)
        navigate(R.id.action_to_user,
                Bundle().apply {
                    putString("user_id", userId)
                })
    }

    /**
     * Makes the play-all header show its manage control and builds each row's subtitle from the
     * artists and the album.
     */
    inner class PlaylistAdapter(context: Context) : TrackListAdapter(context) {
        override fun bindPlayAllHeader(playAllHeader: PlayAllHeader) {
            playAllHeader.setManagerVisible(true)
        }

        override fun bindArtistName(nameView: TextView, track: Track) {
            val artists = track.getArtists()
            val album = track.getAlbum()
            // With artists A and B and album X the result is "A, B · X". With no artists it is
            // just "X". With no album it is "A, B · ".
            nameView.text = if (artists.isEmpty()) {
                album?.name ?: ""
            } else {
                "${artists.joinToString(", ") { it.name }} · ${album?.name ?: ""}"
            }
        }
    }

    override fun getSharedElements(transitionType: Int): Array<Pair<View, String>>? {
        // Only the transition to playlist detail shares the cover and background views, under the
        // names "group_cover" and "group_cover_background". Every other target gets null.
        return when (transitionType) {
            R.id.playlistDetailFragment ->
                arrayOf(
                        Pair(groupCover as View, "group_cover"),
                        Pair(groupBackground as View, "group_cover_background"))
            else -> null
        }
    }

    fun getCachedView(viewId: Int): View? {
        // A stored null reads the same as a missing entry, so an id that was not found is searched
        // again on the next call. The method returns null when the fragment has no view.
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var cached = cache[viewId]
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById(viewId)
            cache[viewId] = cached
        }
        return cached
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing after the view is destroyed means lookups on a recreated view search the new
        // hierarchy.
        clearViewCache()
    }

    override fun onManagerClick(selectedTracks: List<Track>) {
        // The selection itself is not passed on, only the playlist id, which is null when nothing
        // is bound.
        navigate(R.id.action_to_song_manage,
                Bundle().apply {
                    putString("playlist_id", playlist?.id)
                })
    }

    override fun onDownloadClick(selectedTracks: List<Track>) {
        // Download leads to the same manage screen as the manager button.
        onManagerClick(selectedTracks)
    }

    companion object {
        private const val TAG = "PlaylistFragment"
    }
}
