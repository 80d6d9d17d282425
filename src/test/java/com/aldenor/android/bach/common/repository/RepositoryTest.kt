package com.aldenor.android.bach.common.repository

import android.os.Looper
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.arch.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The repositories' rules as the screens use them, against the Room database and the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private lateinit var uid: String

    @Before
    fun setUp() {
        TestBackend.startApp(null)
        uid = AccountManager.getUserId()
    }

    /**
     * Runs what is queued on the main looper, so work posted there lands before the next
     * assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()


    /**
     * Waits for the request's answer and returns its value with the error code's number. Success
     * answers also arrive through onError, which is why callers compare the code with ok.
     */
    private fun <T> await(request: Request<T>): Pair<T?, Int> {
        var result: Pair<T?, Int>? = null
        request.addObserver(object : OrderedErrorHandler<T>() {
            override fun onError(baseError: T?, errorCode: ErrorCode) {
                result = Pair(baseError, errorCode.code)
            }
        })
        waitFor("an answer") { result != null }
        return result!!
    }

    private val ok = ErrorCode.success().code

    private fun userAlbums() = CommonDataManager.albumDao.getUserAlbums(uid).map(Album::albumId)

    private fun userTracks() = CommonDataManager.trackDao.getTracksByUid(uid).map { it.getTrackId() }

    /**
     * Loads the user's LiveData, drains the looper so its value is set, and seeds the album count
     * so the tests can watch it move from a known number.
     */
    private fun cachedUser(albums: Int): User {
        val live = AlbumRepository().loadUserLiveData(uid)
        idle()
        val user = live.value!!
        user.countAlbumCollection = albums
        return user
    }

    private fun fetchTrack(id: String): Track = await(TrackRepository().fetchTrackDetail(id, "", "")).first!!

    @Test
    fun collectAndUncollectAlbumKeepLinkAndCount() {
        val repository = AlbumRepository()
        val user = cachedUser(albums = 4)
        assertEquals("2003", await(repository.fetchAlbumDetail("2003")).first!!.albumId)

        // Collecting answers with the album id as a Long. After the looper drains, the album is
        // linked and the count goes from 4 to 5; uncollecting below takes it back to 4.
        assertEquals(2003L, repository.collectAlbum("2003").blockingFirst())
        idle()
        assertTrue(userAlbums().contains("2003"))
        assertEquals(5, user.countAlbumCollection)

        assertEquals(listOf(2003L), repository.uncollectAlbums("2003").blockingFirst())
        idle()
        assertFalse(userAlbums().contains("2003"))
        assertEquals(4, user.countAlbumCollection)

        // An album the server does not know fails, and nothing is linked or counted.
        assertTrue(runCatching { repository.collectAlbum("9999").blockingFirst() }.isFailure)
        idle()
        assertFalse(userAlbums().contains("9999"))
        assertEquals(4, user.countAlbumCollection)
    }

    @Test
    fun collectAndUncollectTracksKeepLinksAndCount() {
        val repository = TrackRepository()
        val user = cachedUser(albums = 0).apply { countTrackCollection = 10 }
        fetchTrack("3004")
        fetchTrack("3005")

        // Collecting two tracks takes the count from 10 to 12; uncollecting one takes it to 11 and
        // leaves the other's link.
        repository.collectTracks(listOf("3004", "3005")).blockingFirst()
        idle()
        assertTrue(userTracks().containsAll(listOf("3004", "3005")))
        assertEquals(12, user.countTrackCollection)

        assertEquals(listOf(3004L), repository.unCollectTracks(listOf("3004")).blockingFirst())
        idle()
        assertFalse(userTracks().contains("3004"))
        assertTrue(userTracks().contains("3005"))
        assertEquals(11, user.countTrackCollection)
    }

    @Test
    fun aUserKeyDoesNotLeadToTheNextSignedInUser() {
        val before = LiveDataCache.userLiveData.value
        // The shared value moves from user 7001 to 7002, and a lookup by 7001 must then not answer
        // with 7002's user.
        LiveDataCache.userLiveData.value = User().apply { id = "7001" }
        LiveDataCache.userLiveData.value = User().apply { id = "7002" }
        assertNotEquals("7002", LiveDataCache.getUserLiveData("7001")?.value?.id)
        assertEquals("7002", LiveDataCache.getUserLiveData("7002")?.value?.id)
        // Restores the shared LiveData so later tests see the user they started with.
        LiveDataCache.userLiveData.value = before
    }

    @Test
    fun playingListIsSavedAndRestored() {
        val repository = TrackRepository()
        val first = fetchTrack("3002")
        val second = fetchTrack("3001")
        second.setAudioEventData(AudioEventData().apply { scene_name = "channel" })

        // The tracks are saved and restored in the same order, and the event data set on the
        // second track is kept.
        repository.saveTracks(arrayListOf(first, second))
        val restored = repository.getLocalTracks()!!
        assertEquals(listOf("3002", "3001"), restored.map { it.getTrackId() })
        assertEquals("channel", restored[1].getAudioEventData()?.scene_name)

        // An empty list leaves the saved list as it was.
        repository.saveTracks(arrayListOf())
        assertEquals(listOf("3002", "3001"), repository.getLocalTracks()!!.map { it.getTrackId() })
    }

    @Test
    fun feedTracksAreFoundAgainUnderTheirChannel() {
        val repository = FeedRepository()
        val (fetched, code) = await(repository.fetchFeedTracks(true, "6001"))
        assertEquals(ok, code)
        assertFalse(fetched!!.isEmpty())

        val cached = ArrayList<Track>()
        // Fills the given list from the cache of channel 6001 and answers a cursor, expected to be
        // non-zero when rows were found. Channel 6002 was never fetched, so its list stays empty
        // and its cursor is 0.
        val cursor = repository.loadCachedTracks(0, cached, "6001")
        assertEquals(fetched.map { it.getTrackId() }.toSet(), cached.map { it.getTrackId() }.toSet())
        assertNotEquals(0L, cursor)

        val other = ArrayList<Track>()
        assertEquals(0L, repository.loadCachedTracks(0, other, "6002"))
        assertTrue(other.isEmpty())
    }

    @Test
    fun feedFailureAnswersWithItsErrorCode() {
        // An unknown channel answers with no data and a code other than success.
        val (channel, code) = await(FeedRepository().fetchChannelInfo("no-such-channel"))
        assertEquals(null, channel)
        assertNotEquals(ok, code)
    }

    @Test
    fun searchHistoryAddsMovesCapsAndClears() {
        val repository = SearchRepository()
        repository.loadSearchHistory()
        repository.addSearchHistory("rain")
        repository.addSearchHistory("   ")
        repository.addSearchHistory("night")
        // The blank entry is not stored, and adding rain again moves it to the front instead of
        // storing it twice.
        repository.addSearchHistory("rain")
        assertEquals(listOf("rain", "night"), SearchRepository().loadSearchHistory())

        (1..12).forEach { repository.addSearchHistory("q$it") }
        // After twelve more entries only ten are kept, the newest, q12, first. Reading through a
        // new SearchRepository shows the list was stored.
        val stored = SearchRepository().loadSearchHistory()
        assertEquals(10, stored.size)
        assertEquals("q12", stored[0])

        repository.clearSearchHistory()
        assertTrue(SearchRepository().loadSearchHistory().isEmpty())
    }

    @Test
    fun recentlyPlayedPutsTheTrackFirst() {
        val repository = MyMusicRepository()
        val track = fetchTrack("3010")
        repository.addRecentlyPlayed(uid, track)
        // The play reaches tracksLive later, hence the wait; loadTracks and the server's list are
        // then both expected to start with 3010.
        waitFor("the play added") { LiveDataCache.tracksLive.value?.firstOrNull()?.getTrackId() == "3010" }
        assertEquals("3010", repository.loadTracks(5).value!![0].getTrackId())

        val (fromServer, code) = await(repository.getRecentlyPlayed(uid))
        assertEquals(ok, code)
        assertEquals("3010", fromServer!![0].getTrackId())
    }
}
