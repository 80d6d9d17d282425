/*
 * Room access for artists: lookup by id, the artists linked to an album or a track, and the user's
 * followed artists. Followed artists are stored as group_user_link rows with group type 1 and link
 * type 0. They are written, listed newest first and deleted the same way as the album links in
 * AlbumDao, and only the link rows change.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query

@Dao
abstract class ArtistDao : BaseDao<ArtistEntity> {
    /**
     * Update-then-insert, delegated to BaseDao.DaoHelper.upsert.
     */
    fun upsert(entity: ArtistEntity): Boolean {
        return BaseDao.DaoHelper.upsert(this, entity)
    }

    @Query("SELECT * FROM artist WHERE artist_id = :id LIMIT 1")
    abstract fun getArtistById(id: String): ArtistEntity?

    @Query("SELECT a.* FROM artist as a LEFT JOIN album_artist as t ON a.artist_id = t.artist_id WHERE t.album_id = :id")
    abstract fun getAlbumArtists(id: String): List<ArtistEntity>

    /**
     * Artists come back sorted by artist_id descending, not by their position on the track.
     */
    @Query("SELECT * FROM artist AS a LEFT JOIN track_artist as t ON a.artist_id = t.artistId WHERE t.trackId = :id ORDER BY a.artist_id DESC")
    abstract fun getTrackArtists(id: String): List<ArtistEntity>

    fun getUserArtists(uid: String): List<ArtistEntity> {
        // Link type 0 selects library links, matching what addUserArtists writes.
        return getUserArtistsByLink(uid, 0)
    }

    /** The artists the user follows (library links), newest first. */
    fun findArtistsByOwner(uid: String): List<ArtistEntity> {
        return getUserArtists(uid)
    }

    /**
     * Filtering on c.userId and c.linkType removes artists with no link row, so only linked
     * artists appear.
     */
    @Query("SELECT t.* FROM artist AS t LEFT JOIN group_user_link as c ON t.artist_id = c.groupId WHERE c.userId = :uid AND c.linkType = :linkType AND groupType=1 ORDER BY c.createTime DESC")
    abstract fun getUserArtistsByLink(uid: String, linkType: Int): List<ArtistEntity>

    // artist links use link type 0 and group type 1
    fun clearUserArtists(uid: String) {
        return deleteLinks(uid, 0, 1)
    }

    fun addUserArtists(ids: List<String>, uid: String) {
        val links = ArrayList<GroupUserLinkEntity>()
        var now = System.currentTimeMillis()
        for (id in ids) {
            val link = GroupUserLinkEntity()
            link.userId = uid
            link.groupId = id
            link.groupType = 1
            link.linkType = 0
            // Each later id in the list gets a createTime 1 ms higher, so it sorts first under the
            // DESC order in getUserArtistsByLink.
            link.createTime = now++
            links.add(link)
        }
        // With REPLACE on the link key, adding an artist that is already followed overwrites its
        // createTime instead of creating a duplicate.
        insertLinks(links)
    }

    fun removeUserArtists(ids: List<String>, uid: String) {
        deleteLinksByIds(ids, uid, 0, 1)
    }
}
