/*
 * Drives the search page against the test backend. Pages are opened in a test screen or reached
 * from MainActivity, and queries are typed and submitted with the keyboard's search action. Each
 * check waits with waitFor until the results, which load asynchronously, are shown. Rows are read
 * by laying a page's RecyclerView out very tall and collecting every TextView below its children,
 * and SearchFragment's private page fields are reached by reflection. Navigation that leaves the
 * search graph is only recorded in the screen's asked list, which the tests inspect.
 */
package com.aldenor.android.bach.search

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.navigation.LavaHostFragment
import com.aldenor.android.bach.R
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestScreen
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.app.MainActivity
import com.aldenor.android.bach.common.repository.SearchRepository
import com.aldenor.android.bach.feed.channel.RecommendFeedFragment
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.bach.search.list.BasePageView
import com.aldenor.android.bach.track.TrackMenuDialog
import com.google.android.flexbox.FlexboxLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * Robolectric's LazyApplication ON defers creating the application until a test first uses it.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// a sandbox of its own: a play queue that other tests saved would take the search result's place
@Config(instrumentedPackages = ["sandbox.search"])
class SearchTest {
    /** Pages outside the search graph go to the global router (the main screen): what was asked. */
    private val screen = TestScreen.plain()
    /**
     * Each entry pairs a navigation action or destination id with its arguments, newest last,
     * which is why the tests read asked.last().
     */
    private val asked get() = screen.asked

    @Before
    fun setUp() {
        TestBackend.startApp()
        TestBackend.bindPlayer()
        // The history test reads the saved list, so it must start with nothing saved by other
        // tests.
        SearchRepository().clearSearchHistory()
    }

    @After
    fun tearDown() {
        screen.close()
        TestBackend.stopPlayer()
    }

    /**
     * The default argument is evaluated on each call, so each open() gets a new SearchFragment.
     * Idling runs what the fragment posted while being added.
     */
    private fun open(fragment: Fragment = SearchFragment()): Fragment {
        screen.open(fragment)
        ShadowLooper.idleMainLooper()
        return fragment
    }

    private fun submit(search: Fragment, query: String) {
        val box = search.view!!.findViewById<AutoCompleteTextView>(R.id.etSearchBox)
        box.setText(query)
        // Sends the keyboard's search action, the path a user's submit takes.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        ShadowLooper.idleMainLooper()
    }

    /**
     * Reads a private field of SearchFragment by name. A wrong name throws, and the cast to T is
     * only checked where the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(search: Fragment, name: String) =
        SearchFragment::class.java.getDeclaredField(name).apply { isAccessible = true }.get(search) as T

    private fun list(page: BasePageView<*>) = page.pageView.findViewById<RecyclerView>(R.id.content)

    private fun texts(page: BasePageView<*>): List<String> {
        val rv = list(page)
        // A RecyclerView only creates views for rows that fit the laid-out height. A height of
        // 100_000 pixels is tall enough for every result row to be present as a child.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 100_000)
        return (0 until rv.childCount).flatMap { i -> views(rv.getChildAt(i)).filterIsInstance<TextView>().map { it.text.toString() } }
    }

    private fun views(v: View): List<View> =
        if (v is android.view.ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

    private fun tracksShown(search: Fragment): Int {
        val adapter = list(field(search, "trackView")).adapter!!
        // Counts adapter items, not laid-out rows, so songs outside the layout are included. Only
        // view type 1 is counted; the first page in the tab test must give 10.
        return (0 until adapter.itemCount).count { adapter.getItemViewType(it) == 1 }
    }

    /** The main screen's Discover search icon tapped: the screen, the search tab's host and its search page. */
    private fun searchFromDiscover(): Triple<MainActivity, LavaHostFragment, SearchFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // The tab switch and the search page are added on the main looper, hence the idle after
        // the tap.
        activity.findViewById<View>(R.id.ivSearch).performClick()
        ShadowLooper.idleMainLooper()
        val host = activity.supportFragmentManager.primaryNavigationFragment as LavaHostFragment
        // The newest child of the search tab's host is the search page just opened.
        return Triple(activity, host, host.childFragmentManager.fragments.last() as SearchFragment)
    }

    @Test
    fun theDiscoverSearchIconOpensSearchAndAQueryShowsItsResults() {
        val (activity, host, search) = searchFromDiscover()
        // The search tab's host is tagged with its menu item id as a string.
        assertEquals(R.id.navigation_search.toString(), host.tag)

        submit(search, "   ")
        // The toast has a custom view, so its text is read from tvToastContent, and the results
        // pager stays gone.
        assertEquals(activity.getString(R.string.alert_search_empty), ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvToastContent).text.toString())
        assertEquals(View.GONE, search.view!!.findViewById<View>(R.id.viewpager).visibility)

        submit(search, "Harbor")
        val all = field<BasePageView<*>>(search, "allView")
        // waitFor polls until state is 0, the state these tests wait for before reading rows.
        waitFor("the results") { all.state == 0 }
        assertTrue(texts(all).containsAll(listOf("Harbor Lights", "Harbor Lights (Acoustic)", "Big Harbor Crew")))
    }

    @Test
    fun aSearchLinkShowsTheResultsOfItsQuery() {
        // Kept as a controller so that later links can be delivered as new intents to the same
        // activity.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        // from another tab, then with the search tab shown
        for ((query, result) in listOf("Harbor" to "Big Harbor Crew", "Neon" to "Neon Tidewater")) {
            // The query rides in the link's query parameter; the box must show it and the results
            // must be for it.
            main.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("demoapp://app.example/search?query=$query")))
            ShadowLooper.idleMainLooper()
            val host = main.get().supportFragmentManager.primaryNavigationFragment as LavaHostFragment
            assertEquals(R.id.navigation_search.toString(), host.tag)
            // single() requires that a second link does not leave two search pages in the tab.
            val search = host.childFragmentManager.fragments.single() as SearchFragment
            assertEquals(query, search.view!!.findViewById<TextView>(R.id.etSearchBox).text.toString())
            val all = field<BasePageView<*>>(search, "allView")
            // state alone could already read 0 from the previous link's search, so the wait also
            // needs this query's own result.
            waitFor("the results") { all.state == 0 && texts(all).contains(result) }
        }
        main.pause().stop().destroy()
    }

    @Test
    fun aGenreTopResultOpensItsChannelInTheSearchTabAndBackReturnsToTheResults() {
        val (activity, host, search) = searchFromDiscover()
        submit(search, "chill")
        val all = field<BasePageView<*>>(search, "allView")
        waitFor("the genre") { all.state == 0 && texts(all).contains("Genre: Chill") }
        // The rows were already laid out by texts() inside the wait, so the genre row can be found
        // among the children.
        val rv = list(all)
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvChannelName)?.text == "Genre: Chill" }.performClick()
        ShadowLooper.idleMainLooper()
        // The channel opens inside the search tab's host, not in another tab.
        assertEquals(host, activity.supportFragmentManager.primaryNavigationFragment)
        val channel = host.childFragmentManager.fragments.last() as RecommendFeedFragment
        waitFor("the channel's items") { (channel.view!!.findViewById<RecyclerView>(R.id.lvRecommendList).adapter?.itemCount ?: 0) > 0 }
        // The channel page shows the genre's name without the Genre: prefix that the result row
        // shows.
        assertEquals("Chill", channel.view!!.findViewById<TextView>(R.id.channelName).text.toString())

        activity.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertEquals(host, activity.supportFragmentManager.primaryNavigationFragment)
        // Back pops to the same SearchFragment instance, whose all page still shows the genre row.
        assertEquals(search, host.childFragmentManager.fragments.last())
        assertTrue(texts(all).contains("Genre: Chill"))
    }

    @Test
    fun aSubmittedQueryIsInTheHistoryNextTimeUntilCleared() {
        // A query submitted on one page must be saved for the next page opened.
        submit(open(), "Neon")
        val next = open()
        val history = next.view!!.findViewById<RecyclerView>(R.id.lvSectionList)
        // Laid out so that the history rows, and the clear button looked up below, exist as child
        // views.
        history.measure(0, 0); history.layout(0, 0, 1080, 4000)
        assertTrue(views(history).filterIsInstance<TextView>().any { it.text == "Neon" })

        history.findViewById<View>(R.id.ivHistoryClear).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Confirming the dialog clears the saved history as well as the rows on screen.
        assertEquals(emptyList<String>(), SearchRepository().loadSearchHistory())
        assertTrue(views(history).filterIsInstance<TextView>().none { it.text == "Neon" })
    }

    @Test
    fun hotWordsAndSuggestionsSearchWhenTapped() {
        open()
        // The first open fetches the hot words and saves them. The page opened next is expected to
        // show the saved list in the backend's order.
        waitFor("the hot words stored") { SearchRepository().loadHotWords().isNotEmpty() }
        val search = open()
        val hot = search.view!!.findViewById<FlexboxLayout>(R.id.flHotWords)
        val words = (0 until hot.childCount).map { (hot.getChildAt(it).findViewById<TextView>(R.id.tvLabel)).text.toString() }
        assertEquals(listOf("Harbor Lights", "Neon Tidewater", "Midnight Arcade", "Juniper Vale", "Loop Garden"), words)
        // Tapping a hot word puts it in the box and searches it.
        hot.getChildAt(1).findViewById<View>(R.id.tvLabel).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Neon Tidewater", search.view!!.findViewById<TextView>(R.id.etSearchBox).text.toString())
        waitFor("the results") { field<BasePageView<*>>(search, "allView").state == 0 }

        // Typing without submitting asks for suggestions.
        search.view!!.findViewById<TextView>(R.id.etSearchBox).text = "juni"
        val suggestions = search.view!!.findViewById<RecyclerView>(R.id.rlSuggestion)
        waitFor("the suggestions") { suggestions.adapter!!.itemCount > 0 }
        suggestions.measure(0, 0); suggestions.layout(0, 0, 1080, 4000)
        // More than one suggestion can read Juniper Vale; the one with tvAppend shown is taken as
        // the artist suggestion.
        val artist = (0 until suggestions.childCount).map { suggestions.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvLabel).text == "Juniper Vale" && it.findViewById<TextView>(R.id.tvAppend).visibility == View.VISIBLE }
        artist.performClick()
        ShadowLooper.idleMainLooper()
        // an artist suggestion searches artists, on the artists tab
        assertEquals(2, search.view!!.findViewById<android.support.v4.view.ViewPager>(R.id.viewpager).currentItem)
        val artists = field<BasePageView<*>>(search, "artistView")
        waitFor("the artists") { artists.state == 0 }
        assertTrue(texts(artists).contains("Juniper Vale"))
    }

    @Test
    fun eachTabShowsItsResultsRefreshesAndLoadsMore() {
        val search = open()
        // 20 songs hold "n": two pages of ten
        submit(search, "n")
        val tabs = search.view!!.findViewById<android.support.design.widget.TabLayout>(R.id.tabs)
        // Tab indexes 1 to 5 are paired with the SearchFragment field holding each tab's page.
        // Each tab must load results once selected.
        for ((index, name) in listOf(1 to "trackView", 2 to "artistView", 3 to "albumView", 4 to "playlistView", 5 to "userView")) {
            tabs.getTabAt(index)!!.select()
            ShadowLooper.idleMainLooper()
            val page = field<BasePageView<*>>(search, name)
            waitFor("$name results") { page.state == 0 && list(page).adapter!!.itemCount > 0 }
        }
        // Back on the songs tab; tracksShown reads this page's adapter through the same trackView
        // field.
        tabs.getTabAt(1)!!.select()
        val songs = field<BasePageView<*>>(search, "trackView")
        val first = tracksShown(search)
        assertEquals(10, first)
        // scrolling to the end loads the next page onto the first
        songs.a(songs.refreshView)
        // Waits for growth rather than a fixed count, since all that is required is more rows than
        // the first page had.
        waitFor("the next page") { tracksShown(search) > first }
        val both = tracksShown(search)
        // a further page with nothing keeps what is shown
        songs.a(songs.refreshView)
        ShadowLooper.idleMainLooper()
        // There is no change to wait for here, so a short sleep and another idle give a late
        // result time to land before the count is compared.
        Thread.sleep(300); ShadowLooper.idleMainLooper()
        assertEquals(both, tracksShown(search))
        assertEquals(0, songs.state)
        // pulling refreshes: the first page again
        songs.a_(songs.refreshView)
        // A count of exactly 10 again means the earlier pages were replaced, not added to.
        waitFor("the first page again") { tracksShown(search) == 10 }
    }

    @Test
    fun seeAllOnAGroupOpensThatGroupsList() {
        val search = open()
        submit(search, "a")
        val all = field<BasePageView<*>>(search, "allView")
        waitFor("the results") { all.state == 0 }
        val rv = list(all)
        rv.measure(0, 0); rv.layout(0, 0, 1080, 100_000)
        // The group header is the row whose tvTitle is the albums title; tapping it asks for the
        // see-all page.
        val albums = (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvTitle)?.text == search.getString(R.string.title_albums) }
        albums.performClick()
        assertEquals(R.id.action_to_all, asked.last().first)
        // The recorded arguments carry the query, so the see-all page can be opened with them
        // directly.
        val args = asked.last().second!!
        assertEquals("a", args.getString("search_key_query"))

        // The screen only records navigation, so the test opens AllFragment itself with the
        // recorded arguments.
        val detail = open(AllFragment().apply { arguments = args }) as AllFragment
        assertEquals("“a” in Albums", detail.view!!.findViewById<TextView>(R.id.tvTitle).text.toString())
        val page = detail.view!!.findViewById<View>(R.id.flPage)
        // The list inside flPage may not exist yet while loading, hence the null-safe lookups in
        // the wait.
        waitFor("the albums") { (page.findViewById<RecyclerView>(R.id.content)?.adapter?.itemCount ?: 0) > 3 }
        assertTrue(page.findViewById<RecyclerView>(R.id.content).adapter is com.aldenor.android.bach.mymusic.adapter.AlbumAdapter)
    }

    @Test
    fun aResultPlaysOpensItsMenuAndOpensItsPage() {
        val search = open()
        submit(search, "Harbor")
        val all = field<BasePageView<*>>(search, "allView")
        // Harbor's results are loaded first so that the Neon search below has to replace them.
        waitFor("the first results") { all.state == 0 && texts(all).contains("Harbor Lights (Acoustic)") }
        submit(search, "Neon")
        // Requiring the Harbor row to be gone makes sure the rows read next are Neon's, not stale
        // ones.
        waitFor("the results") { all.state == 0 && texts(all).contains("Neon Tidewater") && !texts(all).contains("Harbor Lights (Acoustic)") }
        val rv = list(all)
        // Lays out again before each lookup, since each new query replaces the rows.
        fun row(id: Int, text: String): View {
            rv.measure(0, 0); rv.layout(0, 0, 1080, 100_000)
            return (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(id)?.text == text }
        }
        // The first row with a more button is taken as a song; rv was laid out by texts() inside
        // the wait.
        val song = (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<View>(R.id.ivMore) != null }
        val name = song.findViewById<TextView>(R.id.tvSongName).text.toString()
        song.performClick()
        // A song tap records a request for the playing page and starts that song in the player
        // bound in setUp.
        assertEquals(R.id.navigation_play, asked.last().first)
        waitFor("the song to play") { PlayerController.getCurrentTrack()?.getName() == name }

        song.findViewById<View>(R.id.ivMore).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowDialog.getLatestDialog() is TrackMenuDialog)

        row(R.id.tvTitle, "Neon Tidewater").performClick()
        assertEquals(R.id.action_to_artist, asked.last().first)
        // Each later query brings up one kind of row, and tapping that row must record the
        // matching destination.
        submit(search, "Rainy")
        waitFor("the playlist") { texts(all).contains("Rainy Window") }
        row(R.id.tvChannelName, "Rainy Window").performClick()
        assertEquals(R.id.action_to_playlist, asked.last().first)
        submit(search, "Mira")
        waitFor("the user") { texts(all).contains("Mira Quell") }
        row(R.id.tvTitle, "Mira Quell").performClick()
        assertEquals(R.id.action_to_user, asked.last().first)
        submit(search, "Glasshouse")
        waitFor("the album") { texts(all).contains("Glasshouse Nights") }
        row(R.id.tvAlbumItem, "Glasshouse Nights").performClick()
        assertEquals(R.id.action_to_album, asked.last().first)
    }
}
