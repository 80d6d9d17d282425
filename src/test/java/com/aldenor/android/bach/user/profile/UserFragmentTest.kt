package com.aldenor.android.bach.user.profile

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
import com.aldenor.android.bach.search.SearchFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class UserFragmentTest {
    private val screen = TestScreen.plain()

    @After
    fun tearDown() = screen.close()

    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0); list.layout(0, 0, 1080, 100_000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun aUserFoundBySearchOpensTheirPageWithTheirPlaylists() {
        TestBackend.startApp()
        // the search tab's host, as the main screen's search tab holds it
        val activity = screen.activity
        val host = LavaHostFragment().apply { setGraph(R.navigation.search) }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()
        ShadowLooper.idleMainLooper()
        val search = host.childFragmentManager.fragments.last() as SearchFragment
        search.view!!.findViewById<AutoCompleteTextView>(R.id.etSearchBox).apply { setText("Mira") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = search.view!!.findViewById<View>(R.id.viewpager)
        waitFor("the user in the results") {
            results.findViewById<RecyclerView>(R.id.content)?.let { rows(it).any { r -> r.findViewById<TextView>(R.id.tvTitle)?.text == "Mira Quell" } } ?: false
        }
        rows(results.findViewById(R.id.content)).first { it.findViewById<TextView>(R.id.tvTitle)?.text == "Mira Quell" }.performClick()
        ShadowLooper.idleMainLooper()

        val page = host.childFragmentManager.fragments.last() as UserFragment
        val grid = page.view!!.findViewById<View>(R.id.vpContent)
        waitFor("their playlists") { grid.findViewById<RecyclerView>(R.id.content)?.let { rows(it).isNotEmpty() } ?: false }
        assertEquals("Mira Quell", page.view!!.findViewById<TextView>(R.id.tvName).text.toString())
        val playlist = rows(grid.findViewById(R.id.content)).first { it.findViewById<TextView>(R.id.tvCover).text == "Mira's Morning" }

        // pulling down reloads the page
        val refresh = page.view!!.findViewById<SmartRefreshLayout>(R.id.srfContent)
        assertTrue(refresh.autoRefresh())
        waitFor("the reload to finish") { refresh.state == com.scwang.smartrefresh.layout.constant.RefreshState.None }

        playlist.performClick()
        assertEquals(R.id.action_to_playlist, screen.asked.last().first)
        assertTrue(screen.asked.last().second!!.getString("playlist_id")!!.isNotEmpty())
    }
}
