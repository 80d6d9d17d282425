/*
 * Hosts the "my music" screen: a pull-to-refresh list of info entries and playlists, plus
 * settings, notification and debug buttons. The presenter feeds data back through updateItems and
 * updateNotifyPoint, while the adapter reports taps through the MyMusicListener callbacks, which
 * either navigate or call back into the presenter. Most actions check AccountManager.isLoggedIn()
 * first and send logged-out users to the login destination instead. Each time the screen becomes
 * visible or its view is built, refreshContent asks the presenter for fresh user data when logged
 * in.
 */
package com.aldenor.android.bach.mymusic

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.MainActivity
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.common.datalog.datalogevents.enter.EnterMessagesEvent
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.widget.AlertDialog2
import com.aldenor.android.bach.mymusic.adapter.MyMusicAdapter
import com.aldenor.android.bach.mymusic.beans.InfoItem
import com.aldenor.android.bach.mymusic.decoration.DividerItemDecoration
import com.aldenor.android.bach.rn.ReactTestUrlActivity
import com.aldenor.android.bach.rn.RnUrlConfig
import com.aldenor.android.bach.track.TrackMenuDialog
import com.aldenor.android.bach.track.TrackMenuPresenter
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.arch.MvpPresenter
import com.aldenor.android.common.router.GroupType
import com.bytedance.common.utility.Logger
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class MyMusicFragment() : BaseFragment<MyMusicPresenter>(PageRegistry.myMusicPage), View.OnClickListener, MyMusicAdapter.MyMusicListener {

    private lateinit var refreshView: SmartRefreshLayout
    private lateinit var infoView: RecyclerView
    private lateinit var notifyPoint: View
    private lateinit var itemAdapter: MyMusicAdapter


    override fun getLayoutId(): Int = R.layout.fragment_my_music

    /**
     * Both the presenter and the adapter are created here, so itemAdapter exists before initView
     * attaches it to the list.
     */
    override fun createPresenter(context: Context): MyMusicPresenter {
        return buildPresenter(context)
    }

    /**
     * Assigning itemAdapter is a side effect of this method; initView reads the lateinit field and
     * would throw if this had not run first.
     */
    protected fun buildPresenter(context: Context): MyMusicPresenter {
        itemAdapter = MyMusicAdapter(context, this)
        return MyMusicPresenter(context, this)
    }

    /**
     * Reloads user data every time the page becomes visible, not only when the view is first
     * built.
     */
    override fun onVisibleStarted(time: Long) {
        super.onVisibleStarted(time)
        refreshContent()
    }

    private fun getPresenter(): MyMusicPresenter = presenter

    override fun initView(contentView: View, bundle: Bundle?) {

        refreshView = contentView.findViewById(R.id.srfView)
        // A pull gesture only asks the presenter for its loading dialog; the spinner stops when
        // updateItems or finishRefresh calls finishRefresh.
        refreshView.setOnRefreshListener(OnRefreshListener {
            getPresenter().buildLoadingDialog()
        })

        infoView = contentView.findViewById(R.id.infoView)
        infoView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        infoView.addItemDecoration(DividerItemDecoration(context!!))
        infoView.adapter = this.itemAdapter

        val settingsView: View = contentView.findViewById(R.id.settingButton)
        val notificationButton: View = contentView.findViewById(R.id.notificationButton)

        val rnDebugButton: View = contentView.findViewById(R.id.rnDebugButton)
                notifyPoint = contentView.findViewById(R.id.notifyPoint)

        settingsView.setOnClickListener(this)
        notificationButton.setOnClickListener(this)
        rnDebugButton.setOnClickListener(this)

        // INVISIBLE, unlike GONE, keeps the button's space in the layout, so release builds keep
        // the same header spacing.
        if (AppConfig.isDebuggable()) {
            rnDebugButton.visibility = View.VISIBLE
        } else {
            rnDebugButton.visibility = View.INVISIBLE
        }

        // When cachedFlagTwo is set, both the button and its dot are hidden, and updateNotifyPoint
        // keeps the dot hidden for as long as the flag stays set.
        if (AppConfig.cachedFlagTwo) {
            notificationButton.visibility = View.INVISIBLE
            notifyPoint.visibility = View.INVISIBLE
        } else {
            notificationButton.visibility = View.VISIBLE
        }


        refreshContent()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.profileButton -> {
                if (AccountManager.isLoggedIn()) {
                    navigate(R.id.action_to_profile)
                } else {
                    onProfileItemClick()
                }
            }
            R.id.settingButton -> navigate(R.id.action_to_settings)
            R.id.notificationButton -> {

                if (AccountManager.isLoggedIn()) {

                    // In the web branch, debug builds load getMessageCenterUrl and other builds
                    // load getMessageCenterTimestampUrl; the header flag is passed as the string
                    // "false". Both logged-in branches then log EnterMessagesEvent.
                    if (RnUrlConfig.shouldUseWebFallback()) {
                        Logger.e(logTag, "downgrade")
                        val url = if (AppConfig.isDebuggable()) RnUrlConfig.getMessageCenterUrl() else RnUrlConfig.getMessageCenterTimestampUrl()
                        val bundle = Bundle()
                        bundle.putString("url", url)
                        bundle.putString("key_show_head", "false")
                        navigate(R.id.action_to_webview, bundle)
                    } else {
                        val bundle = Bundle()
                        Logger.e(logTag, "undowngrade")
                        navigate(R.id.action_to_react, bundle, null)
                    }

                    val enterMessagesEvent = EnterMessagesEvent()
                    getEventLog().logEvent(enterMessagesEvent)
                } else {
                    onProfileItemClick()
                }

            }
            R.id.rnDebugButton -> {
                val intent = Intent(activity, ReactTestUrlActivity::class.java)
                startActivity(intent)
            }

        }
    }

    override fun onInfoClick(item: InfoItem) {
        // Types 0, 1 and 2 map to destinations; any other type, for example 3, yields 0, and the
        // check below then skips navigation.
        val dest = when (item.type) {
            0 -> R.id.action_to_collect
            1 -> R.id.action_to_recently
            2 -> R.id.action_to_device
            else -> 0
        }
        if (dest > 0) {
            navigate(dest)
        }
    }

    override fun onProfileItemClick() {
        navigate(R.id.action_to_login)
    }

    override fun onCreatePlaylist() {
        if (AccountManager.isLoggedIn()) {
            // The dialog needs an attached activity, so nothing happens while the fragment is
            // detached.
            activity?.let { activity ->
                val trackMenuPresenter = TrackMenuPresenter(activity, sceneState, router)
                TrackMenuDialog.Builder(activity).run {
                    setListener(trackMenuPresenter)
                    setPage(TrackMenuDialog.Page.Create)
                    setSceneState(sceneState)
                    show()
                }
            }
        } else {
            onProfileItemClick()
        }


    }

    override fun onPlaylistClick(playlist: PlaylistEntity) {
        // The group click is logged before the presenter opens the playlist.
        getEventLog().onGroupClick(playlist.id, GroupType.Playlist)
        getPresenter().openPlaylist(playlist)
    }


    override fun onPlaylistDeleted() {
        deleteDialog.show()
    }

    override fun onProfileClick() {
        if (AccountManager.isLoggedIn()) {
            navigate(R.id.action_to_profile)
        } else {
            onProfileItemClick()
        }
    }

    /**
     * favorites defaults to null, so callers can update the info items alone. The refresh spinner
     * is stopped before the list is rebound.
     */
    fun updateItems(items: List<InfoItem>, favorites: List<PlaylistEntity>? = null) {
        refreshView.finishRefresh()
        itemAdapter.updateData(items, favorites)
        refreshContent()
    }

    private fun createDeleteDialog(): AlertDialog {
        // The same listener serves both buttons. Only the positive button hands the adapter's
        // selectedPlaylist to the presenter, and either button closes the dialog.
        val listener = DialogInterface.OnClickListener { di, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                getPresenter().collectPlaylist(itemAdapter.selectedPlaylist)
            }
            di?.cancel()
        }
        return AlertDialog2.AlertDialogBuilder(context!!)
                .setMessage(R.string.playlist_message_delete_playlist_confirm)
                .setNegativeButton(R.string.cancel, listener)
                .setPositiveButton(R.string.delete, listener)
                .setCancelable(true)
                .create()
    }

    /**
     * The dialog is built once, on first use, with the context present at that moment; context!!
     * throws if the fragment is not attached then.
     */
    private val deleteDialog: AlertDialog by lazy {
        createDeleteDialog()
    }

    /**
     * When the list is empty, findFirstVisibleItemPosition returns NO_POSITION (-1), which is not
     * 0, so the method scrolls instead of refreshing.
     */
    fun scrollToTopOrRefresh() {
        val layoutManager = infoView.layoutManager as LinearLayoutManager
        val currentPos = layoutManager.findFirstVisibleItemPosition()
        if (currentPos != 0) {
            infoView.scrollToPosition(0)
        } else {
            refreshView.autoRefresh()
        }
    }

    fun finishRefresh() {
        refreshView.finishRefresh()
    }

    fun updateNotifyPoint(receivedMessages: Boolean) {

        // The host is told only when it is a MainActivity; other hosts are ignored.
        activity?.let {
            if (it is MainActivity) {
                it.setViewReadIconVisible(receivedMessages)

            }
        }


        if (receivedMessages && !AppConfig.cachedFlagTwo) {
            notifyPoint.visibility = View.VISIBLE
        } else {
            notifyPoint.visibility = View.INVISIBLE
        }
    }

    /**
     * When logged out, the dot is cleared directly because the presenter is not asked for
     * anything.
     */
    private fun refreshContent() {
        if (AccountManager.isLoggedIn()) {
            getPresenter().refreshUserData()
        } else {
            updateNotifyPoint(false)
        }
    }

    /**
     * Built lazily by getCachedView and emptied when the view is destroyed, so views from an old
     * hierarchy are not returned.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun getCachedView(viewId: Int): View? {
        val cache = viewCache
                ?: HashMap<Int, View?>().apply {
                    viewCache = this
                }
        // Kotlin's getOrPut treats a null value as missing, so an id that resolved to null is
        // looked up again on the next call instead of staying cached as null.
        return cache.getOrPut(viewId) {
            view?.findViewById(viewId)
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
