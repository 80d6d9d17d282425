/*
 * Runs the artist page: it reads the artist id from the bundle given to onCreate, tags the scene,
 * asks ArtistViewModel to load the artist, and observes its LiveData to fill the fragment and the
 * header adapter. The track list from each artist emission is cached here, so playback and play
 * logging work only after the first one arrives. onStart fetches from the network only while the
 * view model still has no artist. Other public methods answer taps: some log an event before
 * navigating with a Bundle of arguments, and the collect methods also update the favorite state
 * and the header icon.
 */
package com.aldenor.android.bach.artist

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.aldenor.android.bach.R
import com.aldenor.android.bach.artist.adapter.ArtistListAdapter
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.datalog.datalogevents.EnterAlbumAllEvent
import com.aldenor.android.bach.common.datalog.datalogevents.EnterMusicAllEvent
import com.aldenor.android.bach.common.datalog.datalogevents.group.GroupCancelCollectEvent
import com.aldenor.android.bach.common.datalog.datalogevents.group.GroupCollectEvent
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.info.AlbumInfo
import com.aldenor.android.bach.common.info.ArtistInfo
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.bach.track.TrackMenuDialog
import com.aldenor.android.bach.track.TrackMenuPresenter
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType

/**
 * fragment.context!! is read at construction, so the fragment must already be attached when the
 * presenter is built.
 */
class ArtistPresenter(private val fragment: ArtistFragment) :
    BasePresenter<MvpView>(fragment.context!!) {

    /**
     * The error LiveData can carry `ErrorCode.success()` to mean "no error". Skipping it and null
     * keeps the page from showing an empty toast.
     */
    private object ErrorToastObserver : Observer<ErrorCode> {
        override fun onChanged(t: ErrorCode?) {
            if (t != null && t != ErrorCode.success()) {
                ToastUtil.showMessage(t.message)
            }
        }
    }

    /**
     * Shows the collect-failed toast for every emission, null included, whatever ErrorType value
     * arrives.
     */
    private object CollectFailedObserver : Observer<ArtistViewModel.ErrorType> {
        override fun onChanged(p0: ArtistViewModel.ErrorType?) {
            ToastUtil.showMessageRes(R.string.collect_failed)
        }
    }

    /**
     * Stays empty when onCreate gets no bundle or no "artist_id" key.
     */
    private var artistId: String = ""
    /**
     * Null until the first non-null artist emission; until then playTrack and logTrackPlay do
     * nothing.
     */
    private var tracks: ArrayList<Track>? = null
    /**
     * Scoped to the fragment, so the same view model instance is returned across configuration
     * changes.
     */
    private val viewModel = ViewModelProviders.of(fragment).get(ArtistViewModel::class.java)

    private val headerView: ArtistListAdapter = ArtistListAdapter(fragment.context!!)

    val header
        get() = headerView

    override fun onCreate(savedInstanceState: Bundle?, persistentState: Bundle?) {
        super.onCreate(savedInstanceState, persistentState)
        artistId = savedInstanceState?.getString("artist_id") ?: ""
        setScene(artistId, GroupType.Artist, PageType.List)
        // Observers are registered after the load call; LiveData hands its latest value to an
        // observer once the fragment is active, so a value set in the meantime still arrives.
        viewModel.loadArtist(artistId)

        viewModel.artistData.observe(fragment, Observer<ArtistEntity?> {
            if (it != null) {
                // Caching the emitted list means playTrack indexes into the same tracks the page
                // shows.
                tracks = it.tracks
                fragment.showArtistImage(it.getBestCover())
                headerView.setArtistInfo(it)
                fragment.setTitle(it.name)
                headerView.onStop()
            }
        })

        // true shows the loading dialog, false cancels it and null is ignored.
        viewModel.loading.observe(fragment, Observer<Boolean?> {
            if (it != null) {
                if (it) loadingDialog.show() else loadingDialog.cancel()
            }
        })
        viewModel.errorCode.observe(fragment, ErrorToastObserver)
        viewModel.errorType.observe(fragment, CollectFailedObserver)
    }

    override fun onStart() {
        super.onStart()
        // Fetch only while nothing is loaded, so returning to the page does not refetch.
        if (viewModel.isArtistEmpty()) {
            viewModel.fetchArtist()
        }
    }

    fun logClickEvent(artistId: String, collect: Boolean) {
        val artistInfo = ArtistInfo().apply { id = artistId }
        val event = GroupCollectEvent().apply {
            // Falls back to an empty string when the current scene has no parent.
            this.from_group_id = this@ArtistPresenter.getCurrentState().parent?.groupId.orEmpty()
            this.from_group_type = this@ArtistPresenter.getCurrentState().parent?.groupType?.label.orEmpty()
            this.group_type = GroupType.Artist.label
            this.group_id = artistInfo.id
        }
        eventLog.logEvent(event)


        // The favorite change and the icon refresh follow the event log on every call.
        viewModel.addToFavorite()
        refreshHeader()
    }

    fun logShowEvent(artistId: String) {
        val artistInfo = ArtistInfo().apply { id = artistId }
        val event = GroupCancelCollectEvent().apply {
            this.from_group_id = this@ArtistPresenter.getCurrentState().parent?.groupId.orEmpty()
            this.from_group_type = this@ArtistPresenter.getCurrentState().parent?.groupType?.label.orEmpty()
            this.group_type = GroupType.Artist.label
            this.group_id = artistInfo.id
        }
        eventLog.logEvent(event)

        // Mirrors logClickEvent, but logs the cancel event and removes the favorite.
        viewModel.removeFromFavorite()
        refreshHeader()
    }

    fun openAlbum(albumInfo: AlbumInfo) {
        val bundle = Bundle().apply {
            putString("album_id", albumInfo.id)
            putParcelable("EXTRA_IMG_URL", albumInfo.urlPic)
        }
        fragment.navigate(R.id.action_to_album, bundle)
    }

    fun playTrack(index: Int) {
        tracks?.let {
            val track = it[index]
            if (!track.hasVid()) {
                ToastUtil.showMessageRes(R.string.warning_no_copyright)
                return
            }
            PlayingQueueCache.setPlayingList(it)
            val bundle = Bundle().apply {
                putInt("TRACK_INDEX", index)
            }
            fragment.navigate(R.id.navigation_play, bundle)
            logTrackPlay(index)
        }
    }

    fun openAlbumList(artistId: String) {
        eventLog.logEvent(EnterAlbumAllEvent(artistId))
        val bundle = Bundle().apply {
            putString("artist_id", artistId)
        }
        fragment.navigate(R.id.action_to_album_list, bundle)
    }

    fun openHotSong(artistId: String) {
        eventLog.logEvent(EnterMusicAllEvent(artistId))
        val bundle = Bundle().apply {
            putString("artist_id", artistId)
        }
        fragment.navigate(R.id.action_to_hot_song, bundle)
    }

    fun showHeader() {
        headerView.onResume()
    }

    fun hideHeader() {
        headerView.onPause()
    }

    fun showTrackMenu(trackInfo: TrackInfo) {
        // A null activity means the fragment is detached, and no menu is shown.
        fragment.activity?.let { activity ->
            val trackEntity = Track().apply {
                // The dialog works on a Track, so one is built from the tapped TrackInfo.
                updateFrom(trackInfo)
            }
            val presenter = TrackMenuPresenter(
                activity,
                this@ArtistPresenter.getCurrentState(),
                fragment.router
            )
            with(TrackMenuDialog.Builder(activity)) {
                setTrack(trackEntity)
                val userData = AccountManager.getUserData()
                // The dialog lists the signed-in user's playlists, passed with the user id.
                setPlaylists(userData.playlists, userData.id)
                setListener(presenter)
                setSceneState(this@ArtistPresenter.getCurrentState())
                show()
            }
        }
    }

    private fun logTrackPlay(index: Int) {
        tracks?.let {
            val track = it[index]
            // Reports the track id together with its position in the artist list.
            eventLog.onGroupClick(track.getTrackId(), GroupType.Track, index)
        }
    }

    private fun refreshHeader() {
        headerView.refreshCollectIcon()
    }
}
