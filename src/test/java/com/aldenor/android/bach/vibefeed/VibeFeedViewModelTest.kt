/*
 * Drives VibeFeedViewModel against the test backend that setUp starts and checks the list it
 * publishes in feeds. It covers the order and fields of a first page, a fresh model showing cached
 * rows with their tracks, a second page added to the first, and the like state that removeVibe and
 * blockVibe leave on the backend. Loading and caching finish off the test thread, so every check
 * polls with TestBackend.waitFor rather than asserting at once.
 */
package com.aldenor.android.bach.vibefeed

import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.datalog.logger.SceneDataLogFactory
import com.aldenor.android.common.router.SceneState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The vibes feed as its view model loads it: backend, the vibe's own cache, likes. */
@RunWith(RobolectricTestRunner::class)
class VibeFeedViewModelTest {
    private val log = SceneDataLogFactory.create(SceneState(PageRegistry.vibesPage))

    @Before
    fun setUp() = TestBackend.startApp()

    /**
     * Builds a model, clears feeds and asks for a first page (true) around vibeId, then waits
     * until the page is non-empty. A fresh model can already show cached rows, and clearing feeds
     * first stops the wait from passing on them. The default empty id is the form the later
     * reloads use.
     */
    private fun loaded(vibeId: String = ""): VibeFeedViewModel {
        val model = VibeFeedViewModel().apply { initialize(log) }
        model.feeds.value = null
        model.loadFeeds(true, vibeId)
        TestBackend.waitFor("the feed") { model.feeds.value?.isNotEmpty() == true }
        return model
    }

    @Test
    fun theFeedComesFromTheBackendIsCachedThroughTheVibeDaoAndLikesReachTheBackend() {
        val feed = loaded("8002").feeds.value!!
        // The requested vibe 8002 comes first, ahead of 8003 and 8001.
        assertEquals(listOf("8002", "8003", "8001"), feed.take(3).map { it.vibeId })
        assertEquals("Rain on the piano", feed[0].title)
        assertEquals("vb8002", feed[0].videoInfo.vid)
        assertEquals("3019", feed[0].bgTrack!!.getTrackId())

        // a new page of the app starts from the cache: the rows with their tracks
        TestBackend.waitFor("the cached feed") {
            // Each poll builds a new model and only reads feeds, without calling loadFeeds, so
            // whatever it shows came from the cache.
            val cached = VibeFeedViewModel().apply { initialize(log) }.feeds.value
            cached != null && cached.map { it.vibeId }.containsAll(listOf("8001", "8002", "8003")) &&
                    cached.first { it.vibeId == "8002" }.bgTrack?.getName()?.isNotEmpty() == true
        }

        val model = loaded()
        // loading more appends the next page to the shown one
        model.loadFeeds(false, "")
        // The first page here has 3 rows, and the wait passes once the next page brings the total
        // to 6.
        TestBackend.waitFor("the next page") { model.feeds.value!!.size == 6 }
        model.removeVibe("8001")
        // Each poll builds a freshly loaded model, so the like state is read from a new backend
        // load and not from the model that sent the change.
        TestBackend.waitFor("the like on the backend") { loaded().feeds.value!!.first { it.vibeId == "8001" }.myVibeStat }
        model.blockVibe("8001")
        TestBackend.waitFor("the unlike on the backend") { !loaded().feeds.value!!.first { it.vibeId == "8001" }.myVibeStat }
        assertTrue(model.getFeedTarget("8001").isNotEmpty())
    }
}
