/*
 * Drives a user profile screen: it takes a user id from saved state, logs the visit, and loads the
 * user through a view-model scoped to the fragment. That view-model's user, loading and error
 * LiveData feed the fragment's user header, playlist list, refresh indicator and toasts. The
 * presenter is also the click and paging listener for the list sections. It turns a playlist click
 * into a logged navigation, and refresh or load-more requests into view-model loads. onCreate sets
 * the id and starts the observers; onDestroy undoes the event-bus registration made there.
 */
package com.aldenor.android.bach.user.profile

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.datalog.datalogevents.EnterUserEvent
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.search.list.AlbumSearchList.AlbumListListener
import com.aldenor.android.bach.search.list.ArtistListPage.ArtistPageListener
import com.aldenor.android.bach.search.list.ArtistSearchList.ArtistListListener
import com.aldenor.android.bach.search.list.TrackListPage.TrackPageListener
import com.aldenor.android.bach.user.profile.section.PlaylistSection.PlaylistListener
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType

class UserProfilePresenter(
    context: Context,
    val view: UserFragment
) : BasePresenter<MvpView>(context), AlbumListListener, ArtistListListener,
    TrackPageListener, ArtistPageListener, PlaylistListener {
    /**
     * Obtained with the fragment as owner, so the view-model and its LiveData belong to that
     * fragment and outlive its configuration changes.
     */
    private val viewModel: UserViewModel =
        ViewModelProviders.of(view).get(UserViewModel::class.java)
    /**
     * Stays "0" unless saved state carries a "user_id" entry; the extras bundle is not read for
     * it.
     */
    private var userId = "0"

    override fun onCreate(savedInstanceState: Bundle?, extras: Bundle?) {
        super.onCreate(savedInstanceState, extras)
        savedInstanceState?.let {
            userId = savedInstanceState.getString("user_id", "0")
        }
        setScene(userId, GroupType.User, PageType.Detail)
        eventLog.let {
            it.logEvent(EnterUserEvent().apply { on_user_id = userId })
        }

        EventBusHelper.register(this)
        // Observers are attached after initUser; LiveData hands each new observer its latest value
        // once the fragment is active, so nothing posted during initUser is lost.
        viewModel.initUser(userId)
        viewModel.userLiveData.observe(view, Observer<User> {
            it?.apply {
                view.showUser(this)
                // Playlists arrive with whatever error is current, and success is used when no
                // error has been posted yet.
                view.updatePlaylists(playlists, viewModel.errorLiveData.value ?: ErrorCode.success())
            }
        })
        viewModel.loadingLiveData.observe(view, Observer {
            // Only an explicit false ends the refresh indicator; null or true leave it running.
            if (it == false) {
                view.finishRefresh()
            }
        })
        viewModel.errorLiveData.observe(view, Observer<ErrorCode> {
            // Null and success codes are skipped, so only failures reach a toast.
            if (it != null && it != ErrorCode.success()) {
                ToastUtil.showMessage(it.message)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    /**
     * A full reload refetches the user info by id; otherwise only the playlists are loaded, and
     * reload is always false on that branch.
     */
    fun refresh(reload: Boolean = true) {
        if (reload)
            viewModel.loadUserInfo(userId)
        else
            viewModel.loadPlaylists(reload)
    }

    override fun onAlbumClick(album: Album, position: Int) {
    }

    override fun onUserClick(user: User, position: Int) {
    }

    override fun onPlaylistClick(item: PlaylistEntity, position: Int) {
        // The click is logged before navigating; the id and cover go to the playlist page under
        // "playlist_id" and "EXTRA_IMG_URL".
        eventLog.onGroupClick(item.id, GroupType.Playlist)
        view.navigate(R.id.action_to_playlist, Bundle().apply {
            putSerializable("playlist_id", item.id)
            putParcelable("EXTRA_IMG_URL", item.urlCover)
        })
    }

    override fun onArtistClick(artistInfo: ArtistEntity, position: Int) {
    }

    override fun playTrackAt(trackIndex: Int, tracks: ArrayList<Track>) {
    }

    override fun showTrackMenu(position: Int, tracks: ArrayList<Track>) {
    }

    override fun onTracksRemoved(tracks: ArrayList<Track>) {
    }

    override fun onTracksReplaced(tracks: ArrayList<Track>) {
    }

    /**
     * Pull-to-refresh from any section reloads the whole user, whatever the type.
     */
    override fun refreshGroup(type: GroupType) {
        refresh()
    }

    /**
     * Load-more ignores the type and asks only for more playlists.
     */
    override fun loadMoreGroup(type: GroupType) {
        refresh(reload = false)
    }

}
