/*
 * Shows a bottom sheet of actions for one or more tracks, built through the nested Builder, which
 * copies its settings into a new dialog. In onCreate the dialog attaches four page controllers to
 * parts of one layout, hides them all and reveals the starting page. Later actions move between
 * pages through switchPage, which plays a shared push-out and push-in animation. Each page
 * callback passes the full track list to the TrackMenuListener, while the add-to-playlist page is
 * refreshed from the user's LiveData. The observer registered in onCreate is removed only in
 * dismiss.
 */
package com.aldenor.android.bach.track

import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.repository.LiveDataCache
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.common.widget.BaseBottomDialog
import com.aldenor.android.bach.device.DownloadQuotaManager
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType
import com.aldenor.android.common.router.SceneHost
import com.aldenor.android.common.router.SceneState

/**
 * The theme is picked from isImmersive when the dialog is constructed; a null value throws here,
 * so callers must pass true or false.
 */
class TrackMenuDialog(context: Context, private val isImmersive: Boolean?) : BaseBottomDialog(context, if (isImmersive!!) R.style.ImmersionBottomDialogStyle else R.style.BottomDialogStyle), ChooseMenuController.ChooseListener, CreatePlaylistView.CreatePlaylistListener, TrackMenuView.TrackMenuCallback, QualitySelector.QualityListener, SceneHost {
    private var sceneState: SceneState? = null
    private var showAddTo: Boolean = false
    private var showRemove: Boolean = false
    private var showDownload: Boolean = false
    private var selectedCount: Int = 0
    /**
     * Key for the user LiveData looked up in both onCreate and dismiss; it stays empty unless the
     * Builder's setPlaylists was called.
     */
    private var userId = ""
    /**
     * Ids of the user's playlists that were absent from the supplied list when the dialog was
     * created; the observer hides these.
     */
    private val leftOut = HashSet<String>()
    private var listener: TrackMenuListener? = null
    private lateinit var menuPage: TrackMenuView
    private lateinit var choosePage: ChooseMenuController
    private lateinit var createPage: CreatePlaylistView
    private lateinit var qualityPage: QualitySelector
    private var page: Page = Page.Menu
    /**
     * Every listener call receives this whole list, while the menu page shows only its first
     * entry.
     */
    private val tracks = ArrayList<Track>()
    private val playlists = ArrayList<PlaylistEntity>()
    /**
     * Both animations are single shared instances, so switchPage replaces their listener on every
     * call.
     */
    private val pushInAnimation = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in)
    private val pushOutAnimation = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out)
    /**
     * Build a Trackmenu dialog
     */
    class Builder(private val context: Context, private val isImmersive: Boolean? = false) {
        private val tracks = ArrayList<Track>()
        private val playlists = ArrayList<PlaylistEntity>()
        // Becomes the dialog's showRemove flag, which controls the delete entry.
        private var selectable: Boolean = false
        // Becomes the dialog's showAddTo flag and defaults to shown.
        private var showCreate: Boolean = true
        private var showDownload: Boolean = true
        private var page: Page = Page.Menu
        // Copied to the dialog's selectedCount, which onCreate passes to the choose page as its
        // count.
        private var selectedIndex: Int = 0
        private var listener: TrackMenuListener? = null
        private var sceneState: SceneState? = null
        private var userId = ""

        /**
         * Add a track to trackmenu
         */
        fun addTrack(track: Track): Builder {
            tracks.add(track)
            return this
        }

        /**
         * Add tracks to trackmenu
         */
        fun addTracks(tracks: List<Track>): Builder {
            this.tracks.addAll(tracks)
            return this
        }

        // Appends like addTrack rather than replacing tracks already added.
        fun setTrack(track: Track): Builder = addTrack(track)

        fun setTracks(tracks: List<Track>): Builder = addTracks(tracks)

        /**
         * The user's playlists to offer as targets; the dialog follows that user's live data.
         */
        fun setPlaylists(data: List<PlaylistEntity>, userId: String): Builder {
            this.userId = userId
            // The index starts at 0 here; a later addPlaylists call overwrites it.
            return addPlaylists(data, 0)
        }

        // Playlists accumulate across calls, but only the last selectedIndex is kept.
        fun addPlaylists(data: List<PlaylistEntity>, selectedIndex: Int): Builder {
            this.playlists.addAll(data)
            this.selectedIndex = selectedIndex
            return this
        }

        fun setShowDelete(selectable: Boolean): Builder {
            this.selectable = selectable
            return this
        }

        fun setShowAddTo(showCreate: Boolean): Builder {
            this.showCreate = showCreate
            return this
        }

        fun setShowDownload(showDownload: Boolean): Builder {
            this.showDownload = showDownload
            return this
        }

        fun setPage(page: Page): Builder {
            this.page = page
            return this
        }

        fun setListener(listener: TrackMenuListener): Builder {
            this.listener = listener
            return this
        }

        fun setSceneState(sceneState: SceneState): Builder {
            this.sceneState = sceneState
            return this
        }

        // Each call creates a fresh dialog and copies the lists into it, so building twice gives
        // two independent dialogs; the parameter overrides the Builder's own immersive flag.
        fun build(isImmersive: Boolean = this.isImmersive!!): TrackMenuDialog {
            val dialog = TrackMenuDialog(context, isImmersive)
            dialog.page = page
            dialog.tracks.addAll(tracks)
            dialog.playlists.addAll(playlists)
            dialog.selectedCount = selectedIndex
            dialog.showAddTo = showCreate
            dialog.showRemove = selectable
            dialog.showDownload = showDownload
            dialog.listener = listener
            dialog.sceneState = sceneState
            dialog.userId = userId
            return dialog
        }

        /**
         * Just show, no getting dialog
         */
        fun show() {
            // Throws if the Builder was given a null immersive flag.
            build(isImmersive!!).show()
        }
    }

    /**
     * Initialize the dialog
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track_menu)

        // The immersive variant uses its own containers for the choose and create pages, while the
        // menu and quality containers are shared by both variants.
        var view = findViewById<View>(if (isImmersive!!) R.id.immersion_playlist_content else R.id.playlist_content)
        choosePage = ChooseMenuController(view, this, isImmersive)
        // Every page starts hidden so that switchPage finds no visible page and slides the first
        // one straight in.
        choosePage.rootView.visibility = View.GONE
        choosePage.setTracks(playlists)
        choosePage.setCount(selectedCount)

        view = findViewById<View>(if (isImmersive) R.id.immersion_playlist_create else R.id.playlist_create)
        createPage = CreatePlaylistView(view, this)
        createPage.rootView.visibility = View.GONE

        // The menu page is built around the first track only and gets null when the list is empty.
        val track = tracks.firstOrNull()

        view = findViewById<View>(R.id.menu_content)
        menuPage = TrackMenuView(view, track)
        menuPage.setShowDelete(showRemove)
        menuPage.setShowDownload(showDownload)
        menuPage.setShowAddToPlaylist(showAddTo)
        menuPage.setListener(this)
        menuPage.view.visibility = View.GONE

        view = findViewById(R.id.dialog_quality)
        qualityPage = QualitySelector(view, this, true)
        qualityPage.setTracks(tracks)
        qualityPage.getView().visibility = View.GONE

        // Runs after all four pages exist, since switchPage reads every one of them.
        switchPage(page)
        // observeForever is not tied to a lifecycle, so the observer stays registered until
        // dismiss removes it.
        // The playlists the screen left out (the one being managed) stay out when the user's list changes.
        val userLive = LiveDataCache.getUserLiveData(userId)
        // For example, if the user owns A, B and C and the Builder supplied A and C, leftOut
        // becomes {B}; a playlist D created later is not in leftOut and so appears. If the
        // LiveData has no value yet, nothing is left out.
        userLive?.value?.playlists?.filter { p -> playlists.none { it.id == p.id } }?.forEach { leftOut.add(it.id) }
        userLive?.observeForever(playlistObserver)
    }

    /**
     * Page types
     */
    enum class Page {
        Choose, Menu, Quality, Create
    }

    /**
     * Listen user action
     */
    interface TrackMenuListener {
        fun navigateToLogin()

        fun closeMenu(dialog: TrackMenuDialog, tracks: List<Track>)

        fun collectTracks(dialog: TrackMenuDialog, tracks: List<Track>)

        fun addToPlayNext(dialog: TrackMenuDialog, tracks: List<Track>)

        fun createPlaylistWithTitle(dialog: TrackMenuDialog, tracks: List<Track>, title: String, privacy: Boolean)

        fun addToPlaylist(dialog: TrackMenuDialog, tracks: List<Track>, target: PlaylistEntity)

        fun downloadTracks(dialog: TrackMenuDialog, tracks: List<Track>, type: QUALITY)
    }

    // Animates the currently visible page out, then animates the target page in
    private fun switchPage(page: Page) {
        val target = when (page) {
            Page.Menu -> menuPage.view
            Page.Choose -> choosePage.rootView
            Page.Create -> createPage.rootView
            Page.Quality -> qualityPage.getView()
        }

        // If several pages besides the target are visible, the last one in this order is animated
        // out; the target itself is never taken as current.
        val views = listOf(menuPage.view, choosePage.rootView, createPage.rootView, qualityPage.getView())
        var current: View? = null
        for (view in views) {
            if (view != target && view.visibility == View.VISIBLE) {
                current = view
            }
        }

        val listener = object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                // Only the end of the push-out continues the chain: it reveals and slides in the
                // target, then hides the old page. The end of the push-in needs no follow-up.
                if (animation == pushOutAnimation) {
                    target.visibility = View.VISIBLE
                    target.startAnimation(pushInAnimation)
                    current?.visibility = View.GONE
                }
            }

            override fun onAnimationStart(animation: Animation?) {

            }

        }
        // Set on each call so the callback uses this call's target and current.
        pushOutAnimation.setAnimationListener(listener)
        pushInAnimation.setAnimationListener(listener)

        // With nothing visible, as on the first call from onCreate, the target is shown and slid
        // in directly without a push-out.
        if (current != null) {
            current.startAnimation(pushOutAnimation)
        } else {
            target.visibility = View.VISIBLE
            target.startAnimation(pushInAnimation)
        }
    }

    override fun onPlaylistClick(item: PlaylistEntity) {
        listener?.addToPlaylist(this, tracks, item)
    }

    override fun onQualityClick(type: QUALITY) {
        listener?.downloadTracks(this, tracks, type)
    }

    override fun onAddToNext() {
        listener?.addToPlayNext(this, tracks)
    }

    override fun getCurrentState(): SceneState {
        // Falls back to a fresh SceneState when none was set on the Builder, so callers never
        // receive null.
        return sceneState ?: SceneState()
    }

    override fun setScene(groupId: String, groupType: GroupType, pageType: PageType) {
    }

    override fun onAddToPlaylist() {
        switchPage(Page.Choose)
    }

    override fun onDownload() {
        // When the quota forbids downloads, the quota message is shown and the whole dialog closes
        // instead of opening the quality page.
        if (DownloadQuotaManager.isDownloadAllowed()) {
            switchPage(Page.Quality)
        } else {
            ToastUtil.showMessage(DownloadQuotaManager.getQuotaMessage())
            dismiss()
        }
    }

    override fun onDelete() {
        // The delete action is reported through closeMenu with every track of the dialog.
        listener?.closeMenu(this, tracks)
    }

    override fun onBack() {
        // Back closes the whole dialog rather than returning to an earlier page.
        dismiss()
    }

    override fun onSubmit(title: String, isPublic: Boolean) {
        // The view reports whether the playlist is public, while the listener takes a privacy
        // flag, so the value is inverted: a public playlist arrives as false.
        listener?.createPlaylistWithTitle(this, tracks, title, !isPublic)
    }

    override fun onFavoriteClick() {
        // Adds the number of tracks in the dialog to selectedCount before handing them to the
        // listener.
        selectedCount += tracks.size
        listener?.collectTracks(this, tracks)
    }

    override fun onCreateClick() {
        // Users who are not logged in are sent to login instead of the create page, and the dialog
        // stays open.
        if (!AccountManager.isLoggedIn()) {
            listener?.navigateToLogin()
        } else {
            switchPage(Page.Create)
        }
    }

    private val playlistObserver = object : Observer<User> {
        override fun onChanged(user: User?) {
            // Null users are ignored, leaving the choose page as it was; otherwise the count comes
            // from the user's collection count and replaces the value set in onCreate.
            if (user != null) {
                choosePage.setCount(user.countTrackCollection)
                choosePage.setTracks(user.playlists.filter { !leftOut.contains(it.id) })
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Looks up the LiveData again with the same userId so that the observer added in onCreate
        // is detached; otherwise it would keep receiving updates after the dialog closes.
        LiveDataCache.getUserLiveData(userId)?.removeObserver(playlistObserver)
    }
}
