/*
 * Round-trips the app's Room entities through each DAO of LavaDatabase. It checks that converted
 * fields such as URL info, alias lists, quality, bit rate, files and event data read back as
 * written. It also checks that link tables join users, playlists, albums and artists to their
 * rows, and that partial updates and deletes report how many rows they touched. Every test but the
 * last gets a fresh in-memory database, while the last opens the file database through
 * LavaDatabase's shared instance to see that an older schema is replaced.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.Room
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.bach.common.info.BitRateInfo
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.info.UrlInfo
import com.aldenor.android.bach.common.info.UserAccountSource
import com.aldenor.android.bach.common.info.VideoInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LavaDatabaseTest {
    private lateinit var db: LavaDatabase

    @Before
    fun open() {
        // In memory, so nothing survives between tests; main-thread queries are allowed because
        // the DAOs are called directly on the test thread.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), LavaDatabase::class.java)
            .allowMainThreadQueries().build()
    }

    @After
    fun close() = db.close()

    /**
     * A URL info with one address; its uri is the value the assertions compare.
     */
    private fun url(uri: String) = UrlInfo().apply { this.uri = uri; urls.add("https://p/") }

    /**
     * Sets many of Track's columns so that reading a track back checks their conversions. The
     * album defaults to empty, so only tracks given one share it, and every track gets modify time
     * 100.
     */
    private fun track(id: String, album: String = "") = Track().apply {
        setTrackId(id)
        setName("name $id")
        setAlias(arrayListOf("a1", "a2"))
        setAlbumId(album)
        setCountComment(3)
        setCollected(true)
        setVid("v$id")
        setImmersionImage(url("img$id"))
        setQuality(QUALITY.medium)
        setMr(BitRateInfo().apply { br = 128; size = 9 })
        setSyncTime(4096)
        setState(1)
        setModifyTime(100)
    }

    @Test
    fun userRoundTripAndPartialUpdates() {
        val dao = db.userDao()
        val user = User().apply {
            id = "u1"; nickname = "n"; avatarUrl = url("a"); urlBackground = url("b")
            userSource = UserAccountSource.FACEBOOK; countAlbumCollection = 4; countPlaylistCollection = 5
        }
        // The upsert is expected to answer with the user's id; the second upsert, after the
        // nickname change, writes over the same row.
        assertEquals("u1", dao.upsertUser(user))
        user.nickname = "m"
        dao.upsertUser(user)
        // A partial update returns the count of changed rows, 1 here, and leaves the background
        // URL and the counts as they were.
        assertEquals(1, dao.updateAvatarUrl("u1", url("c")))
        val read = dao.getUserById("u1")!!
        assertEquals("m", read.nickname)
        assertEquals("c", read.avatarUrl.uri)
        assertEquals("b", read.urlBackground.uri)
        assertEquals(UserAccountSource.FACEBOOK, read.userSource)
        assertEquals(4, read.countAlbumCollection)
        assertEquals(5, read.countPlaylistCollection)
        // Updating a missing user changes 0 rows and does not create it.
        assertEquals(0, dao.updateNickname("nobody", "x"))
        assertNull(dao.getUserById("nobody"))
    }

    @Test
    fun trackRoundTripLinksAndLocalTracks() {
        val dao = db.trackDao()
        dao.insertEntities(listOf(track("t1", "al"), track("t2", "al"), track("t3")))
        val read = dao.getTrackById("t1")!!
        assertEquals("name t1", read.getName())
        assertEquals(arrayListOf("a1", "a2"), read.getAlias())
        assertEquals(3, read.getCountComment())
        assertTrue(read.isCollected())
        // The replace turns the text into imgt1, the uri the helper gave t1's image.
        assertEquals("img t1".replace(" ", ""), read.getImmersionImage().uri)
        assertEquals(QUALITY.medium, read.getQuality())
        assertEquals(128, read.getMr().br)
        assertEquals(4096, read.getSyncTime())
        assertEquals(2, dao.getTracksByAlbumId("al").size)

        dao.addTrackLinks(listOf("t2", "t1"), "u")
        // Links read back in the order they were passed, t2 before t1.
        assertEquals(listOf("t2", "t1"), dao.getTracksByUid("u").map { it.getTrackId() })
        dao.deleteLinksByIds(listOf("t2"), "u", 0, 0)
        assertEquals(listOf("t1"), dao.getTracksByUid("u").map { it.getTrackId() })

        assertEquals(3, dao.countTracks().blockingGet())
        // With all three tracks at modify time 100, the call with 200 and 1 is expected to give t1
        // alone.
        assertEquals(listOf("t1"), dao.observeTracksBefore(200, 1).blockingGet().map { it.getTrackId() })
        read.setName("renamed")
        // The upsert of an existing track answers true and overwrites its name.
        assertTrue(dao.upsert(read))
        assertEquals("renamed", dao.getTrackById("t1")!!.getName())
        dao.deleteLocalTracks()
        assertNull(dao.getTrackById("t1"))
    }

    @Test
    fun playlistAlbumAndArtistLinks() {
        db.trackDao().insertEntities(listOf(track("t1"), track("t2")))
        val playlists = db.playlistDao()
        playlists.insert(PlaylistEntity().apply { id = "p1"; ownerId = "u"; trackCount = 2; collected = true; featured = true; tags = arrayListOf("x") })
        // t1 carries the higher update time, 2, and the expected order below puts it first.
        playlists.insertPlaylistTracks(arrayListOf(
            TrackPlaylist().apply { trackId = "t1"; playlistId = "p1"; updateTime = 2 },
            TrackPlaylist().apply { trackId = "t2"; playlistId = "p1"; updateTime = 1 }))
        playlists.linkPlaylists(listOf("p1"), "u")
        val p = playlists.getPlaylistsByUid("u").single()
        assertEquals(2, p.trackCount)
        assertTrue(p.collected && p.featured)
        assertEquals(listOf("x"), p.tags)
        assertEquals(listOf("t1", "t2"), db.trackDao().getTracksByPlaylistId("p1").map { it.getTrackId() })
        // Each delete answers 1: the single link, then the single playlist of owner u.
        assertEquals(1, playlists.deleteTrackLinks(listOf("t1"), "p1"))
        assertEquals(1, playlists.deletePlaylistsByOwnerId("u"))

        val albums = db.albumDao()
        assertTrue(albums.upsert(Album().apply { albumId = "al"; name = "A"; collected = true; countCollected = 7 }))
        // This album-artist link is what later lets getAlbumArtists find artist ar for album al.
        albums.insertAlbumLinks(arrayListOf(AlbumArtist().apply { albumId = "al"; artistId = "ar" }))
        albums.addUserAlbums(listOf("al"), "u")
        val album = albums.getUserAlbums("u").single()
        assertTrue(album.collected)
        assertEquals(7L, album.countCollected)
        albums.removeUserAlbums(listOf("al"), "u")
        assertTrue(albums.getUserAlbums("u").isEmpty())

        val artists = db.artistDao()
        artists.upsert(ArtistEntity().apply { id = "ar"; name = "R"; picUrl = url("p"); coverUrl = url("c"); collected = true })
        // The track-artist link lets getTrackArtists find ar for t1.
        db.trackDao().insertTrackArtist(TrackArtistEntity().apply { trackId = "t1"; artistId = "ar" })
        artists.addUserArtists(listOf("ar"), "u")
        val artist = artists.getArtistById("ar")!!
        assertEquals("c", artist.coverUrl.uri)
        assertTrue(artist.collected)
        assertEquals("R", artists.getAlbumArtists("al").single().name)
        assertEquals("R", artists.getTrackArtists("t1").single().name)
        assertEquals("ar", artists.getUserArtists("u").single().id)
        artists.clearUserArtists("u")
        assertTrue(artists.getUserArtists("u").isEmpty())
    }

    @Test
    fun feedChartChannelAndVibeCaches() {
        val cache = db.channelDao()
        cache.insertEntities(listOf(
            FeedEntity().apply { channelId = "c"; groupId = "g1"; createTime = 1; desc = "log" },
            FeedEntity().apply { channelId = "c"; groupId = "g2"; createTime = 2 },
            FeedEntity().apply { channelId = "other"; groupId = "g3" }))
        // Only channel c's feeds come back, g2 before g1, because g3 belongs to channel other;
        // g1's desc survives the round trip.
        val page = cache.getFeedsPage(0, 10, "c")
        assertEquals(listOf("g2", "g1"), page.map { it.groupId })
        assertEquals("log", page[1].desc)

        cache.insertChart(ChartEntity().apply { chartId = "ch"; title = "T"; count = 3; extra = "share" })
        val chart = cache.getChartById("ch")!!
        assertEquals(3, chart.count)
        assertEquals("share", chart.extra)

        cache.insertChannels(listOf(ChannelEntity().apply { channelId = "c"; channelName = "N"; iconUrl = url("i") }))
        assertEquals("i", cache.getChannelById("c")!!.iconUrl.uri)
        cache.deleteAllChannels()
        assertTrue(cache.getAllChannels().isEmpty())

        val vibes = db.ownerVibeDao()
        vibes.insertOwnerVibes(listOf(
            OwnerVibe().apply { vibeId = "v1"; countLike = 5; myVibeStat = true; bgTrackId = "t"; updateTime = 10; videoInfo = VideoInfo().apply { vid = "x" } },
            OwnerVibe().apply { vibeId = "v2"; updateTime = 20 }))
        // With update times 10 and 20, the call with 15 and 5 is expected to give v1 alone, with
        // its like count, stat flag and nested video info intact.
        val read = vibes.getOwnerVibes(15, 5).single()
        assertEquals(5, read.countLike)
        assertTrue(read.myVibeStat)
        assertEquals("t", read.bgTrackId)
        assertEquals("x", read.videoInfo.vid)
    }

    @Test
    fun mediaAndPlayingList() {
        val media = db.playerMediaDao()
        db.trackDao().insert(track("t1"))
        assertTrue(media.upsert(Media().apply { vid = "v"; title = "t1"; infoType = 1; fileType = 4; timestamp = 5 }))
        // Each partial update answers 1 changed row, and the read that follows sees the file,
        // format, URL, key and status they wrote.
        assertEquals(1, media.updateMediaFile("v", File("/tmp/a.mp4"), 9, "https://u", "key"))
        assertEquals(1, media.updateDownloadProgress("v", 3, 50))
        val read = media.getMediaById("v")!!
        assertEquals("https://u", read.playerInfoUrl)
        assertEquals("key", read.decryptKey)
        assertEquals(9, read.format)
        assertEquals(3, read.fileStatus)
        assertEquals(File("/tmp/a.mp4"), read.file)
        // Track t1, inserted above, is the one expected among the cached tracks.
        assertEquals(listOf("t1"), media.getCachedTracks().blockingGet().map { it.getTrackId() })
        assertEquals(1, media.countCachedTracks().blockingGet())
        assertEquals(1, media.getRecentMedia(6, 10).size)
        assertEquals(1, media.deleteMedia("v"))

        val list = db.playingListDao()
        list.insertEntities(listOf(
            PlayingListEntity().apply { id = "t1"; addTime = 1; eventData = AudioEventData().apply { requestId = "r" } },
            PlayingListEntity().apply { id = "t2" }))
        // Keyed by id, so the test does not rely on the list's order; a row saved without event
        // data reads back with null.
        val items = list.getPlayingList().associateBy { it.id }
        assertEquals("r", items["t1"]!!.eventData!!.requestId)
        assertNull(items["t2"]!!.eventData)
        list.clearPlayingList()
        assertTrue(list.getPlayingList().isEmpty())
    }

    @Test
    fun fileDatabaseFromAnOlderVersionIsRebuilt() {
        val context: Context = RuntimeEnvironment.getApplication()
        // The file is made here at version 15 with a one-column user table, and it is meant to be
        // the one getDatabase finds.
        val file = context.getDatabasePath("lava_database.db")
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE user (uid TEXT)")
            version = 15
            close()
        }
        // Clearing the shared instance makes getDatabase open the file instead of handing back an
        // instance from an earlier call.
        LavaDatabase.setInstance(null)
        val lava = LavaDatabase.getDatabase(context)
        try {
            // Inserting and reading a full User works only if the old one-column table was
            // replaced.
            lava.userDao().insert(User().apply { id = "u" })
            assertEquals("u", lava.userDao().getUserById("u")!!.id)
            assertFalse(lava.trackDao().getTracksByUid("u").any())
        } finally {
            // Closing and clearing the instance in finally keeps a closed database from being
            // handed to later callers.
            lava.close()
            LavaDatabase.setInstance(null)
        }
    }
}
