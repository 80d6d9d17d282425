package com.aldenor.android.bach

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.aldenor.android.common.router.Navigator2
import com.aldenor.android.common.router.SceneHost
import com.aldenor.android.common.router.SceneState
import org.robolectric.Robolectric

/**
 * A plain activity hosting one page at a time, as the main screen hosts its pages, and the global
 * router's side of it: [asked] records what a page asked to open outside a navigation host.
 * [close] ends both.
 */
class TestScreen<A : FragmentActivity>(type: Class<A>) : Navigator2.GlobalRouter {
    val asked = ArrayList<Pair<Int, Bundle?>>()
    val controller = Robolectric.buildActivity(type)
    private var started = false

    /** The activity, set up (created, started, resumed) on first use: after the test's own start of the app. */
    val activity: A
        get() {
            if (!started) controller.setup().also { started = true }
            return controller.get()
        }

    init {
        Navigator2.register(this)
    }

    override fun route(host: SceneHost, id: Int, bundle: Bundle?, state: SceneState?) {
        asked.add(id to bundle)
    }

    fun askedIds() = asked.map { it.first }

    /** Shows [page] with [args] in place of the page shown before. */
    fun <T : Fragment> open(page: T, args: Bundle? = null): T {
        if (args != null) page.arguments = args
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, page).commitNow()
        return page
    }

    fun close() {
        if (started) controller.pause().stop().destroy()
        Navigator2.unregister(this)
    }

    companion object {
        fun plain() = TestScreen(FragmentActivity::class.java)
    }
}
