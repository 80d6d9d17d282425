/*
 * Shows the detail page for one album on top of GroupFragment. setAlbum stores the album and fills
 * the cover, header text, collect state and track list, and the header callbacks then act on that
 * stored album. Until setAlbum gets a non-null album, collect, owner and play-all clicks do
 * nothing, and the share URL and group id are empty. Collect changes go through AlbumPresenter.
 * Picking an artist navigates with an "artist_id" argument, and manage or download clicks navigate
 * with an "album_id" argument.
 */
package com.aldenor.android.bach.collection.album

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.collection.GroupFragment
import com.aldenor.android.bach.collection.PlayAllHeader
import com.aldenor.android.bach.collection.TrackListAdapter
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.datalog.datalogevents.group.GroupCancelCollectEvent
import com.aldenor.android.bach.common.datalog.datalogevents.group.GroupCollectEvent
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.common.widget.ArtistPickerDialog
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.common.router.GroupType

class AlbumFragment : GroupFragment<AlbumPresenter>(PageRegistry.albumPage), PlayAllHeader.PlayAllListener {
    override fun createPresenter(context: Context): AlbumPresenter {
        return createAdapter(context)
    }

    /**
     * Despite its name, this builds the presenter that createPresenter hands to the base class,
     * with this fragment as its view.
     */
    protected fun createAdapter(context: Context): AlbumPresenter {
        return AlbumPresenter(context, this)
    }

    /**
     * Null until setAlbum runs; every click handler below reads it.
     */
    private var album: Album? = null

    override fun onPostViewCreated(contentView: View) {
        setTitleRes(R.string.album_title)
        setPlayAllListener(this)

        // Installs AlbumTrackBinder as the track list adapter, so rows follow the album rules
        // below.
        setTrackAdapter(AlbumTrackBinder(context!!))
    }

    /**
     * Track list adapter for album rows: it lists every artist of a track, not just one, and shows
     * the manage button in the play-all header.
     */
    class AlbumTrackBinder(context: Context) : TrackListAdapter(context) {
        override fun bindArtistName(nameView: TextView, track: Track) {
            val artists = track.getArtists()
            val builder = StringBuffer()
            // Puts ", " only between entries: artists "A" then "B" give "A, B", one artist gives
            // just its name, and an empty list leaves the view blank.
            for (artist in artists) {
                if (builder.isNotEmpty()) {
                    builder.append(", ")
                }
                builder.append(artist.name)
            }
            nameView.text = builder.toString()
        }

        override fun bindPlayAllHeader(toolBar: PlayAllHeader) {
            toolBar.setManagerVisible(true)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A null album only clears the stored field; the views keep whatever they showed before.
     */
    fun setAlbum(album: Album?) {
        this.album = album
        if (album != null) {
            val cover = album.urlPic.getImgUrl()
            setBackgroundUrl(cover)
            setGroupInfo(cover, album.name, album.joinArtistNames(), album.intro)
            updateCollectState(album.collected)
            setTracks(album.tracks)
        }

        // Runs for null too, so a postponed enter transition is released even when there is
        // nothing to show.
        startPostponedEnterTransition()
    }

    fun onRefresh() {
    }


    override fun onCollectClick() {
        album?.let {
            // The new state is the opposite of the current flag, so a collected album becomes
            // uncollected. The presenter gets the new value after the toast and the log event.
            val collected = !it.collected
            if (collected) {
                ToastUtil.showMessageRes(R.string.playlist_added_to_your_collection)
                getEventLog().logEvent(GroupCollectEvent())
            } else {
                ToastUtil.showMessageRes(R.string.playlist_remove_to_your_collection)
                getEventLog().logEvent(GroupCancelCollectEvent())
            }
            presenter.setCollected(collected)
        }
    }

    override fun onGroupOwnerClick() {
        // The picker is built only when the album, its artist list and the context are all
        // present; choosing a null artist does nothing.
        this.album?.let { album ->
            album.artists?.let { it ->
                context?.let { context ->
                    var dialog = ArtistPickerDialog(context, object : ArtistPickerDialog.ArtistSelectListener {
                        override fun onArtistSelected(artist: ArtistEntity?) {
                            artist?.let {
                                val args = Bundle()
                                getEventLog().onGroupClick(artist.id, GroupType.Artist)
                                args.putString("artist_id", artist.id)
                                navigate(R.id.action_to_artist, args)
                            }
                        }
                    })
                    dialog.updateArtists(it)
                }
            }
        }
    }

    override fun onPlayAll(tracks: List<Track>) {
        context?.let { context ->
            album?.let {
                // Plays the tracks handed in by the header, not album.tracks; the album only has
                // to be loaded.
                PlayerController.instance.playTrackList(context, tracks, sceneState)
            }
        }
    }

    override fun onManagerClick(tracks: List<Track>) {
        val args = Bundle()
        // If no album is loaded yet, the argument is a null string.
        args.putString("album_id", album?.albumId)
        navigate (R.id.action_to_song_manage, args)
    }

    override fun onDownloadClick(tracks: List<Track>) {
        // Download has no page of its own and opens the same manage page.
        onManagerClick(tracks)
    }

    /**
     * Returns an empty string when no album is loaded; getGroupId works the same way.
     */
    override fun getShareUrl(): String = album?.let { album ->
        album.shareUrl
    } ?: ""
    override fun getGroupId(): String = album?.let { album ->
        album.albumId
    } ?: ""
}
