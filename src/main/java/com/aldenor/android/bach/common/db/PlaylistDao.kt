/*
 * Reads and writes playlists and the links between users and playlists through Room. A user's
 * linked playlists are group_user_link rows with groupType 3 and linkType 0. linkPlaylists writes
 * such rows, getLinkedPlaylists joins them back to playlist, and the unlink and delete helpers
 * pass the same two values so they act on the same rows. Playlist rows, keyed by playlistId, are
 * handled apart from their track_playlist rows, so deletePlaylists leaves track links in place
 * until deleteTrackLinksByPlaylistId is called.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

@Dao
abstract class PlaylistDao : BaseDao<PlaylistEntity> {
    fun getPlaylistsByUid(uid: String): List<PlaylistEntity> {
        return getLinkedPlaylists(uid, 0)
    }

    fun deleteLinksByUid(uid: String) {
        deleteLinks(uid, 0, 3) // 3 means playlist
    }

    fun linkPlaylists(ids: List<String>, uid: String) {
        val links = arrayListOf<GroupUserLinkEntity>()
        // Each link gets a createTime one millisecond later than the one before it. With ids [a,
        // b] at time T, a gets T and b gets T+1, so getPlaylistsByUid, which sorts by createTime
        // descending, returns b before a.
        var time = System.currentTimeMillis()
        ids.forEach {
            links.add(GroupUserLinkEntity().apply {
                userId = uid
                groupId = it
                groupType = 3
                linkType = 0
                createTime = time++
            })
        }
        insertLinks(links)
    }

    fun unlinkPlaylists(ids: List<String>, uid: String) {
        deleteLinksByIds(ids, uid, 0, 3)
    }

    @Query("SELECT * FROM playlist WHERE ownerId = :uid ORDER BY timeUpdated DESC")
    abstract fun getPlaylistsByOwnerId(uid: String): List<PlaylistEntity>?

    @Query("SELECT t.* FROM playlist AS t LEFT JOIN group_user_link as c ON t.playlistId = c.groupId WHERE c.userId = :uid AND c.linkType = :linkType AND groupType=3 ORDER BY c.createTime DESC")
    abstract fun getLinkedPlaylists(uid: String, linkType: Int): List<PlaylistEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertPlaylistTracks(playlistTracks: ArrayList<TrackPlaylist>): Array<Long>

    @Query("SELECT * FROM playlist WHERE playlistId = :id")
    abstract fun getPlaylistById(id: String): PlaylistEntity?

    @Query("DELETE from playlist WHERE playlistId IN (:playlistId)")
    abstract fun deletePlaylists(playlistId: List<String>): Int

    @Query("DELETE FROM track_playlist WHERE playlistId = :playlistId AND trackId in (:ids)")
    abstract fun deleteTrackLinks(ids: List<String>, playlistId: String): Int

    @Query("DELETE FROM playlist WHERE ownerId = :uid")
    abstract fun deletePlaylistsByOwnerId(uid: String): Int

    @Query("DELETE FROM track_playlist WHERE playlistId = :playlistId")
    abstract fun deleteTrackLinksByPlaylistId(playlistId: String): Int
}
