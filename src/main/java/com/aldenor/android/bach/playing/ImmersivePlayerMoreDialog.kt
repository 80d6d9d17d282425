/*
 * A bottom sheet of actions for the track that is playing in the immersive player. onCreate
 * inflates the layout, binds the nullable view fields and sends every row's click to onClick,
 * which calls one helper and usually dismisses the sheet. refreshTrackInfo copies
 * PlayerController's current track into currentTrack. The click helpers then pass that snapshot,
 * or ids taken from it, to the host's ActionListener. showWithLyricFeedback shows the sheet and
 * then syncs the lyric, Pop and track state.
 */
package com.aldenor.android.bach.playing

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.event.PlayerEvent
import com.aldenor.android.bach.common.services.PlayerService
import com.aldenor.android.bach.common.widget.ArtistPickerDialog
import com.aldenor.android.bach.common.widget.BaseBottomDialog
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.common.router.GroupType
import com.ss.android.messagebus.Subscriber
import com.ss.android.messagebus.ThreadMode

/**
 * The dialog is its own click listener for every action row, and it uses a fixed bottom-dialog
 * style.
 */
class ImmersivePlayerMoreDialog(context: Context, private val actionListener: ImmersivePlayerMoreDialog.ActionListener) : BaseBottomDialog(context, R.style.ImmersionBottomDialogStyle), View.OnClickListener {
    interface ActionListener {
        fun navigateToGroup(groupId: String, groupType: GroupType)
        fun navigateWithArgs(destId: Int, args: Bundle)
        fun onAddToPlaylist(track: Track)
        fun onLyricFeedback(track: Track)
        fun onSwitchPop(track: Track)
        fun onPlaylistIndexChanged(playingIndex: Int, size: Int)
    }

    /**
     * Row containers are bound in onCreate and are null until the dialog is first created. Every
     * access uses ?., so calls made before then do nothing.
     */
    private var addToPlaylistView: View? = null
    private var playModeView: View? = null
    private var currentPlaylistView: View? = null
    private var artistView: View? = null
    private var albumView: View? = null
    private var playlistView: View? = null
    private var lyricFeedbackView: View? = null
    private var switchPopView: View? = null

    // Never assigned, so its click listener is never set
    private var extraView: View? = null

    private var songNameView: TextView? = null
    private var artistsNameView: TextView? = null
    private var playModeIcon: ImageView? = null
    private var popSwitchIcon: ImageView? = null
    private var popSwitchText: TextView? = null

    /**
     * Created together with this dialog. Its removal listener is attached in onCreate and forwards
     * the new playing index and list size to actionListener.
     */
    private val playlistDialog = PlayingListDialog(context, true)

    /**
     * Snapshot taken by refreshTrackInfo. While it is null, every track action is a no-op.
     */
    private var currentTrack: Track? = null

    /**
     * Runs on the UI thread for any PlayerEvent, so the title, artists and row states follow track
     * changes while the sheet is open.
     */
    @Subscriber(mode = ThreadMode.UI)
    fun onPlayerEvent(event: PlayerEvent) {
        refreshTrackInfo()
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden row takes no space.
     */
    fun setLyricFeedbackVisible(isLyricFeedbackVisible: Boolean) {
        if (!isLyricFeedbackVisible) lyricFeedbackView?.visibility = View.GONE else lyricFeedbackView?.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = View.inflate(context, R.layout.dialog_immersive_player_more, null)
        setContentView(view)

        addToPlaylistView = view.findViewById(R.id.llAddToPlaylist)
        playModeView = view.findViewById(R.id.llPlaymode)
        currentPlaylistView = view.findViewById(R.id.llCurrentPlaylist)
        artistView = view.findViewById(R.id.llViewArtist)
        albumView = view.findViewById(R.id.llViewAlbum)
        playlistView = view.findViewById(R.id.llViewPlaylist)
        lyricFeedbackView = view.findViewById(R.id.llLyricFeedback)
        switchPopView = view.findViewById(R.id.llSwitchPop)
        songNameView = view.findViewById(R.id.tvSongName)
        artistsNameView = view.findViewById(R.id.tvArtistsName)
        playModeIcon = view.findViewById(R.id.playmodelIcon)
        popSwitchIcon = view.findViewById(R.id.popSwitchIcon)
        popSwitchText = view.findViewById(R.id.popSwitchText)

        addToPlaylistView?.setOnClickListener(this)
        playModeView?.setOnClickListener(this)
        currentPlaylistView?.setOnClickListener(this)
        artistView?.setOnClickListener(this)
        albumView?.setOnClickListener(this)
        playlistView?.setOnClickListener(this)
        lyricFeedbackView?.setOnClickListener(this)
        switchPopView?.setOnClickListener(this)
        extraView?.setOnClickListener(this)
        setLyricFeedbackVisible(PlayerController.instance.isLyricFeedbackVisible)

        view.setOnClickListener(this)

        // 处理一次Pop切换状态
        updatePopSwitchState()

        playlistDialog.listener = (object : PlayingListDialog.TrackRemoveListener {
            override fun onTrackRemoved(playingIndex: Int, size: Int) {
                actionListener.onPlaylistIndexChanged(playingIndex, size)
            }
        })
    }

    /**
     * Every row except play mode dismisses the sheet after its action. Play mode keeps the sheet
     * open so the new loop icon stays visible. An id with no branch does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.llAddToPlaylist -> {
                onAddToPlaylistClick()
                dismiss()
            }
            R.id.llPlaymode -> {
                refreshPlayMode()
            }
            R.id.llLyricFeedback -> {
                reportLyricFeedback()
                dismiss()
            }
            R.id.llCurrentPlaylist -> {
                showPlaylistDialog()
                dismiss()
            }
            R.id.llViewArtist -> {
                showArtistPicker()
                dismiss()
            }
            R.id.llViewAlbum -> {
                navigateToAlbum()
                dismiss()
            }
            R.id.llViewPlaylist -> {
                navigateToPlaylist()
                dismiss()
            }
            R.id.llSwitchPop -> {
                onSwitchPopClick()
                dismiss()
            }
        }
    }

    /**
     * super.show() must come first because Dialog runs onCreate on the first show. If the setters
     * ran earlier, they would hit null views and have no effect.
     */
    fun showWithLyricFeedback(lyricFeedbackVisible: Boolean) {
        super.show()
        setLyricFeedbackVisible(lyricFeedbackVisible)
        updatePopSwitchState()
        refreshTrackInfo()
    }

    /**
     * When Pop is closed, the row shows the open icon and the "on" string, so it offers the
     * opposite of the current state. The whole row is hidden unless AppConfig.isPopOpen() is true.
     */
    private fun updatePopSwitchState() {
        val isPopClosed = AppConfig.isPopClosed()
        popSwitchIcon?.setImageResource(if (isPopClosed) R.drawable.immersion_pop_open_feed_icon else R.drawable.immersion_pop_close_feed_icon)
        popSwitchText?.setText(if (isPopClosed) R.string.immersion_more_on_pop else R.string.immersion_more_off_pop)
        // 这里只针对App全局设置Pop是否可见的
        switchPopView?.visibility = if (AppConfig.isPopOpen()) View.VISIBLE else View.GONE
    }

    /**
     * A null current track updates nothing, so the views keep the previous track's text and
     * states.
     */
    private fun refreshTrackInfo() {
        currentTrack = PlayerController.instance.currentTrack
        currentTrack?.let {
            artistsNameView?.text = it.getAllArtistName() ?: ""
            songNameView?.text = it.getName()
            playlistView?.visibility = if (it.getExtras() == null) View.GONE else View.VISIBLE

            // 如果是本地歌曲，则不能添加到歌单，没有专辑信息，没有歌手信息。
            val showSetting = !it.isStateReady()

            // Example: if isStateReady() returns true, showSetting is false, so the playlist,
            // album, artist and add rows drop to alpha 0.3 and are disabled. Otherwise they are
            // fully opaque and clickable.
            val alpha = if (showSetting) 1f else 0.3f
            playlistView?.alpha = alpha
            albumView?.alpha = alpha
            artistView?.alpha = alpha
            addToPlaylistView?.alpha = alpha

            // A disabled view delivers no clicks, so onClick never runs for these rows while they
            // are dimmed.
            addToPlaylistView?.isEnabled = showSetting
            playlistView?.isEnabled = showSetting
            albumView?.isEnabled = showSetting
            artistView?.isEnabled = showSetting
        }
    }

    private fun reportLyricFeedback() {
        currentTrack?.let { actionListener.onLyricFeedback(it) }
    }

    private fun onSwitchPopClick() {
        currentTrack?.let { actionListener.onSwitchPop(it) }
    }

    private fun onAddToPlaylistClick() {
        currentTrack?.let { actionListener.onAddToPlaylist(it) }
    }

    /**
     * Reloads the queue from the controller on every open, so the list matches current playback.
     */
    private fun showPlaylistDialog() {
        playlistDialog.updateTrackList(PlayerController.instance.playingTrackList)
        playlistDialog.show()
    }

    /**
     * Advances the controller's loop mode and redraws the icon from the mode it returns, so the
     * icon follows whatever order the controller cycles through.
     */
    private fun refreshPlayMode(): PlayerService.LoopMode {
        val nextLoopMode = PlayerController.instance.togglePlaylistLoopMode()
        setPlayModeIcon(nextLoopMode)
        return nextLoopMode
    }

    /**
     * Sets the background rather than the image source of playModeIcon.
     */
    fun setPlayModeIcon(loopMode: PlayerService.LoopMode) {
        when (loopMode) {
            PlayerService.LoopMode.LOOP_MODE_LIST -> {
                playModeIcon?.setBackgroundResource(com.aldenor.android.bach.R.drawable.playing_control_icon_loop_mode_list)
            }
            PlayerService.LoopMode.LOOP_MODE_SHUFFLE -> {
                playModeIcon?.setBackgroundResource(com.aldenor.android.bach.R.drawable.playing_control_icon_loop_mode_shuffle)
            }
            PlayerService.LoopMode.LOOP_MODE_SINGLE -> {
                playModeIcon?.setBackgroundResource(com.aldenor.android.bach.R.drawable.playing_control_icon_loop_mode_single)
            }
        }
    }

    /**
     * A null or empty artist list leaves the picker untouched. The lazy picker is built only when
     * a non-empty list arrives.
     */
    private fun showArtistPicker() {
        val artists = currentTrack?.getArtists()
        if (artists != null && artists.isNotEmpty()) {
            artistPicker.updateArtists(artists)
        }
    }

    /**
     * Fires both callbacks. navigateToGroup gets the extras id as a Playlist group.
     * navigateWithArgs then gets that id under "playlist_id" and the cover under "EXTRA_IMG_URL".
     */
    private fun navigateToPlaylist() {
        currentTrack?.getExtras()?.let {
            actionListener.navigateToGroup(it.id, GroupType.Playlist)
            val bundle = Bundle()
            bundle.putString("playlist_id", it.id)
            bundle.putParcelable("EXTRA_IMG_URL", it.urlCover)
            actionListener.navigateWithArgs(R.id.action_to_playlist, bundle)
        }
    }

    /**
     * Follows the playlist pattern for the album, keyed by "album_id". The group call falls back
     * to an empty id when the album id is null.
     */
    private fun navigateToAlbum() {
        currentTrack?.getAlbum()?.let {
            actionListener.navigateToGroup(currentTrack?.getAlbum()?.albumId ?: "", GroupType.Album)
            val bundle = Bundle()
            bundle.putString("album_id", it.albumId)
            bundle.putParcelable("EXTRA_IMG_URL", it.urlPic)
            actionListener.navigateWithArgs(R.id.action_to_album, bundle)
        }
    }

    private val artistPicker: ArtistPickerDialog by lazy {
        createArtistPicker()
    }

    private fun createArtistPicker(): ArtistPickerDialog {
        return ArtistPickerDialog(context, object : ArtistPickerDialog.ArtistSelectListener {
            // A null selection is ignored. Otherwise the picker navigates to the artist group and
            // passes the id under "artist_id".
            override fun onArtistSelected(artistInfo: ArtistEntity?) {
                artistInfo?.let {
                    actionListener.navigateToGroup(it.id, GroupType.Artist)
                    val bundle = Bundle()
                    bundle.putString("artist_id", it.id)
                    actionListener.navigateWithArgs(R.id.action_to_artist, bundle)
                }
            }
        }, true)
    }
}
