/*
 * Drives the my-music page: it keeps a fixed list of count items and the user's playlists in step
 * with the fragment, and turns user actions into calls on the account view model. onCreate must
 * run first, since it registers the presenter on the event bus and attaches every LiveData
 * observer with the fragment as lifecycle owner. Results of loadTracks, loadCount, loadSyncStatus
 * and removeTracks reach the screen only through those observers. Bus events for device counts and
 * media errors trigger a count reload, while refresh and read-icon events act on the fragment
 * directly, until onDestroy unregisters the presenter.
 */
package com.aldenor.android.bach.mymusic

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.event.PageRefreshEvent
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.event.MediaErrorEvent
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.mymusic.beans.InfoItem
import com.aldenor.android.bach.mymusic.download.DeviceCountChangedEvent
import com.aldenor.android.bach.mymusic.download.localmusic.LocalMusicViewModel
import com.aldenor.android.bach.rn.AllReadEvent as ReadedIconEvent
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType
import com.ss.android.messagebus.Subscriber
import com.ss.android.messagebus.ThreadMode

class MyMusicPresenter(context: Context, view: MyMusicFragment) : BasePresenter<MvpView>(context) {
    /**
     * Both view models are obtained for the fragment, so they live as long as it does and are the
     * same instances anything else gets from that fragment's provider.
     */
    private val accountViewModel = ViewModelProviders.of(view).get(AccountViewModel::class.java)

    private val localMusicViewModel = ViewModelProviders.of(view).get(LocalMusicViewModel::class.java)

    private var isActive = false
    /**
     * Created once and changed in place: each observer rewrites counts and hands the same list
     * back to the fragment. Only types 0, 1 and 2 are given counts here; the type 6 and type 3
     * items keep 0.
     */
    private val musicItems =
        listOf(
            InfoItem(6, 0),
            InfoItem(2, 0),
            InfoItem(1, 0),
            InfoItem(0, 0),
            InfoItem(3, 0)
        )
    override fun onCreate(savedInstanceState: Bundle?, persistentState: Bundle?) {
        super.onCreate(savedInstanceState, persistentState)
        setScene("", GroupType.None, PageType.List)
        EventBusHelper.register(this)
        // Login is requested before the observers are attached; LiveData still hands its latest
        // value to an observer added later, so an early result is not lost.
        accountViewModel.login(AccountManager.getUserId())
        accountViewModel.user.observe(fragment,
            Observer<User> { t ->
                if (t != null) {
                    updateCounts(t)
                }
            })

        accountViewModel.loadingLiveData.observe(fragment,
            Observer<Boolean> { t ->
                if (t != null) {
                    if (t) {
                        loadingDialog.show()
                    } else {
                        loadingDialog.dismiss()
                    }
                }
            })

        // Any non-null code ends the pull-to-refresh, but only a code not equal to
        // ErrorCode.success() shows its message.
        accountViewModel.tracksErrorLiveData.observe(fragment,
            Observer<ErrorCode> { t ->
                t?.let {
                    fragment.finishRefresh()
                    if (it != ErrorCode.success()) {
                        ToastUtil.showMessage(it.message)
                    }
                }
            })

        // A shared singleton with no reference to this presenter or fragment, so it only shows a
        // toast.
        accountViewModel.removeErrorLiveData.observe(fragment, PlaylistDeleteObserver)

        accountViewModel.syncResultLiveData.observe(fragment,
            Observer<Boolean> { t ->
                t?.let {
                    fragment.updateNotifyPoint(it)
                }
            })

        // A null count becomes 0 on the type 2 item, and the list is sent without playlists,
        // unlike updateCounts.
        accountViewModel.countLiveData.observe(fragment,
            Observer<Int> { count ->
                musicItems.forEach {
                    if (it.type == 2) {
                        it.count = count ?: 0
                    }
                }
                fragment.updateItems(musicItems)
            })
    }

    override fun onDestroy() {
        // Pairs with the register call in onCreate, so the bus stops delivering to this presenter
        // once its page is gone.
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        isActive = false
    }

    fun openPlaylist(playlist: PlaylistEntity) {
        val bundle = Bundle()
        bundle.putString("playlist_id", playlist.id)
        bundle.putParcelable("EXTRA_IMG_URL", playlist.urlCover)
        fragment.navigate(R.id.action_to_playlist, bundle)
    }

    /**
     * Logs the playlist, then passes a one-item id list to removeTracks; the outcome toast comes
     * from PlaylistDeleteObserver.
     */
    fun collectPlaylist(playlist: PlaylistEntity) {
        eventLog.logPlaylist(playlist.id, playlist.isPublic, playlist.trackCount)
        accountViewModel.removeTracks(AccountManager.getUserId(), listOf(playlist.id))
    }

    /**
     * The login check runs after refreshUserInfo; tracks load only for a logged-in user, and
     * refreshUserData checks login again on its own.
     */
    fun buildLoadingDialog() {
        AccountManager.refreshUserInfo()
        if (AccountManager.isLoggedIn()) {
            accountViewModel.loadTracks()
        }
        refreshUserData()
    }

    fun refreshUserData() {
        if (AccountManager.isLoggedIn()) {
            accountViewModel.loadSyncStatus()
        }
    }

    /**
     * Example: 10 tracks, 2 playlists, 3 albums and 1 artist collected gives the type 0 item a
     * count of 16. Type 2 reads the count LiveData's current value, so a user update keeps a count
     * loaded earlier.
     */
    private fun updateCounts(user: User) {
        musicItems.forEach {
            when (it.type) {
                0 -> it.count =
                    user.countTrackCollection + user.countPlaylistCollection + user.countAlbumCollection + user.countArtistCollection
                1 -> it.count = user.countRecentlyPlayed
                2 -> it.count = accountViewModel.countLiveData.value ?: 0
            }
        }
        fragment.updateItems(musicItems, user.playlists)
    }

    @Subscriber(mode = ThreadMode.UI)
    private fun updateDeviceCount(event: DeviceCountChangedEvent) {
        accountViewModel.loadCount()
    }

    @Subscriber(mode = ThreadMode.UI)
    fun handleDownloadStatusChanged(event: MediaErrorEvent) {
        accountViewModel.loadCount()
    }

    @Subscriber
    fun onRefresh(event: PageRefreshEvent) {
        // Refresh events can name any page; only those for PageRegistry.myMusicPage reach this
        // fragment.
        if (event.page == PageRegistry.myMusicPage) {
            fragment.scrollToTopOrRefresh()
        }
    }

    @Subscriber
    fun handleReadedIcon(event: ReadedIconEvent) {
        fragment.updateNotifyPoint(false)
    }

    /**
     * A code equal to ErrorCode.success() picks the delete-success string, any other code the
     * failure string, and null shows nothing.
     */
    object PlaylistDeleteObserver : Observer<ErrorCode> {
        override fun onChanged(t: ErrorCode?) {
            t ?: return
            val message = when (t) {
                ErrorCode.success() -> R.string.playlist_message_delete_success
                else -> R.string.playlist_message_delete_fail
            }
            ToastUtil.showMessageRes(message)
        }
    }

    val fragment = view
}
