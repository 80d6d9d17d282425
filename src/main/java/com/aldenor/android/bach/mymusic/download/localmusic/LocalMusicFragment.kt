/*
 * Lists music tracks found by scanning local storage and switches between a scanning indicator, an
 * empty-result prompt with a start-scan button, and the track list. onCreate gets the view model,
 * starts loading tracks, and observes both its scanning flag and its track list, while
 * onViewCreated looks up the views those observers touch; the view fields are nullable so
 * visibility calls are skipped while a view is absent. A scan only starts after write-storage
 * permission is granted, from either the header scan icon or the start-scan button. Tapping a
 * track sets the play queue and opens the player, and deletions from the track menu go to
 * viewModel.removeTracks. The fragment registers on the event bus in onCreate and unregisters in
 * onDestroy.
 */
package com.aldenor.android.bach.mymusic.download.localmusic

import android.Manifest
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.BachApplication
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment2
import com.aldenor.android.bach.common.datalog.datalogevents.download.SyncResultEvent
import com.aldenor.android.bach.common.datalog.datalogevents.download.SyncStatusEnum
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.event.PlayerEvent
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.track.TrackMenuDialog
import com.aldenor.android.bach.track.TrackMenuPresenter
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.acp.AcpManager
import com.aldenor.android.common.acp.AcpOptions
import com.aldenor.android.common.acp.PermissionCallback
import com.aldenor.android.common.router.SceneState
import com.ss.android.messagebus.Subscriber

class LocalMusicFragment : BaseFragment2(PageRegistry.localPage), LocalMusicAdapter.LocalMusicAdapterListener {

    /**
     * Created on first use, with this fragment as the adapter's listener.
     */
    private val localMusicAdapter by lazy {
        LocalMusicAdapter(this)
    }

    /**
     * Shows the track count as "(n)" in the header; null until onViewCreated finds it.
     */
    private var playAllCountView: TextView? = null

    private var scanningContainer: View? = null

    private var scanResultContainer: View? = null

    private var scanningIcon: View? = null

    private var rotateAnimation: Animation? = null

    private var headerView: View? = null

    /**
     * Assigned in onCreate; every click handler and observer reads it afterwards, and any access
     * before onCreate throws.
     */
    private lateinit var viewModel: LocalMusicViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentResId(R.layout.local_music_fragment)
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(LocalMusicViewModel::class.java)
        viewModel.loadTracksSince()
        // true shows the spinner; false shows the start-scan prompt when no tracks exist and
        // otherwise hides both scan views; null is ignored.
        viewModel.isScanning.observe(this, Observer { isScanning ->
            isScanning?.let {
                if (it) {
                    showScanning()
                } else {
                    if (viewModel.isEmpty()) {
                        showScanResultView()
                    } else {
                        hideAllScanViews()
                    }

                }
            }
        })

        // Each emission logs a sync event, feeds the adapter and updates the count, so 12 tracks
        // show "(12)". Both observers set scan-view visibility, so the last one to fire decides
        // what is shown.
        viewModel.tracks.observe(this, Observer {
            it?.let {
                logSyncStatus(it)
                localMusicAdapter.b(it)
                playAllCountView?.text = "(${it.size})"
                if (it.isEmpty()) {
                    showScanResultView()
                } else {
                    hideAllScanViews()
                }
            }
        })
        EventBusHelper.register(this)
    }

    override fun onViewCreated(contentView: View, savedInstanceState: Bundle?) {
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.common_rotate_anim).apply {
            // 800 ms replaces whatever duration the animation resource declares.
            duration = 800
        }
        contentView.findViewById<RecyclerView>(R.id.rvLocalMusicList).also {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

        contentView.findViewById<RecyclerView>(R.id.rvLocalMusicList).also {
            it.adapter = localMusicAdapter
        }
        // The RecyclerView is passed only for layout parameters; attachToRoot is false, so the
        // header is not added to it here and is handed to the adapter on the next line.
        headerView = LayoutInflater.from(context)
            .inflate(R.layout.common_playall_and_download,
                contentView.findViewById(R.id.rvLocalMusicList),
                false)
        localMusicAdapter.b(headerView)

        playAllCountView = headerView?.findViewById(R.id.tvPlayAllCount)
        headerView?.findViewById<View>(R.id.ivPlayAll)?.setOnClickListener {
            // Does nothing until the view model has a track list; context!! throws if the fragment
            // is detached when tapped.
            val list = viewModel.tracks.value ?: return@setOnClickListener
            PlayerController.instance.playTrackList(context!!, list, sceneState)
        }

        // The shared header layout is adjusted for this page: the download icon is hidden and the
        // scan icon is shown.
        headerView?.findViewById<View>(R.id.ivDownload)?.visibility = View.GONE

        headerView?.findViewById<View>(R.id.ivScanIcon)?.visibility = View.VISIBLE
        headerView?.findViewById<View>(R.id.ivScanIcon)?.setOnClickListener {
           requestStoragePermission()
        }

        headerView?.findViewById<View>(R.id.ivManager)?.setOnClickListener {
            openLocalSongManage()
        }

        scanningContainer = contentView.findViewById(R.id.rlScanning)
        scanningIcon = scanningContainer?.findViewById(R.id.ivScanning)
        scanResultContainer = contentView.findViewById(R.id.llScanResult)
        scanResultContainer?.run {
            findViewById<View>(R.id.tvStartScan)?.setOnClickListener {
                requestStoragePermission()
            }
        }
    }

    private fun openLocalSongManage() {
        // The manage screen opens only when there are tracks.
        if (viewModel.isEmpty()) {
            return
        } else {
            navigate(R.id.action_to_local_song_manage)
        }
    }

    private fun requestStoragePermission() {
        val appContext = BachApplication.getAppContext()
        // Strings come from the application context, so the dialog text does not depend on this
        // fragment being attached.
        val options = AcpOptions.Builder()
            .setPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            .setRationalBtnText(appContext.getString(R.string.download_permission_def_rational_btn_text))
            .setRationalMessage(appContext.getString(R.string.download_permission_def_rational_message))
            .setDeniedCloseBtnText(appContext.getString(R.string.download_permission_def_denied_close_btn_text))
            .setDeniedSettingBtnText(appContext.getString(R.string.download_permission_def_denied_setting_btn_text))
            .setDeniedMessage(appContext.getString(R.string.download_permission_def_denied_message))
            .build()

        AcpManager.request(appContext, options,
            object : PermissionCallback {
                override fun onGranted() {
                    // Scanning runs only after the permission is granted; the view model then
                    // drives the isScanning and tracks observers above.
                    viewModel.scanLocalTracks()
                }

                override fun onDenied(permissions: List<String>) {
                }
            })
    }

    override fun onDestroy() {
        // The rotating icon's animation is cleared before the fragment is torn down.
        scanningIcon?.clearAnimation()
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    private fun showScanning() {
        scanResultContainer?.visibility = View.GONE
        scanningContainer?.visibility = View.VISIBLE
        scanningIcon?.startAnimation(rotateAnimation)
    }

    private fun showScanResultView() {
        scanResultContainer?.visibility = View.VISIBLE
        scanningIcon?.clearAnimation()
        scanningContainer?.visibility = View.GONE
    }

    private fun hideAllScanViews() {
        scanResultContainer?.visibility = View.GONE
        scanningIcon?.clearAnimation()
        scanningContainer?.visibility = View.GONE
    }

    /**
     * Runs on every tracks emission, so each reload logs a sync result, not only user-started
     * scans; an empty list is logged as no_local_tracks_found with 0 songs.
     */
    private fun logSyncStatus(tracks: List<Track>) {
        val syncResultEvent = SyncResultEvent()
        if (tracks.isEmpty()) {
            syncResultEvent.sync_status = SyncStatusEnum.no_local_tracks_found.name
            syncResultEvent.songs_num = 0
        } else {
            syncResultEvent.sync_status = SyncStatusEnum.success.name
            syncResultEvent.songs_num = tracks.size

        }
        getEventLog().logEvent(syncResultEvent)
    }

    override fun onItemClick(tracks: List<Track>, index: Int) {
        // The queue is set before navigating so the player can read TRACK_INDEX against it; index
        // comes from the adapter unchanged.
        PlayingQueueCache.setPlayingList(tracks)

        val bundle = Bundle()
        bundle.putInt("TRACK_INDEX", index)
        navigate(R.id.navigation_play, bundle)
    }

    override fun onOperationClick(trackInfo: Track) {
        // Returns quietly when no activity is attached; the menu shows delete and hides download,
        // like the download list's menu.
        val activity = getActivity() ?: return
        val handler = LocalMusicMenuHandler(activity, sceneState)
        val builder = TrackMenuDialog.Builder(activity)
        builder.setTrack(trackInfo)

        val user = AccountManager.getUserData()
        builder.setPlaylists(user.playlists, user.id)
        builder.setShowDelete(true)
        builder.setShowDownload(false)

        builder.setListener(handler)
        builder.setSceneState(sceneState)
        builder.show()
    }

    /**
     * Every PlayerEvent delivered by the bus leads to the adapter's f call, with no check of the
     * event's contents.
     */
    @Subscriber
    private fun onPlayerEvent(playerEvent: PlayerEvent) {
        localMusicAdapter.f()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // headerView is not cleared here; onViewCreated inflates a new header when the view is
        // recreated.
        headerView?.let { localMusicAdapter.c(it) }
    }

    /**
     * Uses this fragment's router; after the base closeMenu, removed tracks go to the view model,
     * and unlike the download list no deletion events are logged.
     */
    private inner class LocalMusicMenuHandler(owner: FragmentActivity, sceneState: SceneState) : TrackMenuPresenter(owner, sceneState, router) {
        override fun closeMenu(dialog: TrackMenuDialog, tracks: List<Track>) {
            super.closeMenu(dialog, tracks)
            viewModel.removeTracks(tracks)
        }
    }
}
