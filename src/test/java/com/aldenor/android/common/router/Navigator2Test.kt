/*
 * Checks that Navigator2 hands navigation to the registered GlobalRouter when the host has no nav
 * controller of its own. The router receives the id and the bundle, with the host's current
 * SceneState added under from_page. Routers are registered through Navigator2 itself, not through
 * an instance, so tearDown unregisters the test's router after each test. The second test shows
 * that unregistering an earlier router leaves a later one in place.
 */
package com.aldenor.android.common.router

import android.os.Bundle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Navigator2Test {
    private val routed = mutableListOf<Pair<Int, Bundle?>>()
    private val router = object : Navigator2.GlobalRouter {
        override fun route(host: SceneHost, id: Int, bundle: Bundle?, state: SceneState?) {
            // Only the id and the bundle are recorded; the host and state arguments are not
            // checked.
            routed += id to bundle
        }
    }

    @After
    fun tearDown() = Navigator2.unregister(router)

    @Test
    fun hostWithoutNavControllerFallsBackToTheGlobalRouter() {
        val state = SceneState(Page("presenter"))
        val host = object : SceneHost {
            override fun getCurrentState() = state
            override fun setScene(groupId: String, groupType: GroupType, pageType: PageType) {}
        }
        Navigator2.register(router)

        Navigator2(host).navigate(42, Bundle().apply { putString("id", "t1") })

        val (id, bundle) = routed.single()
        assertEquals(42, id)
        assertEquals("t1", bundle!!.getString("id"))
        // The very state object the host returned is stored in the bundle, not a copy.
        assertSame(state, bundle.getParcelable<SceneState>("from_page"))
    }

    @Test
    fun anEarlierRouterLeavingKeepsTheLaterOne() {
        val host = object : SceneHost {
            override fun getCurrentState() = SceneState(Page("presenter"))
            override fun setScene(groupId: String, groupType: GroupType, pageType: PageType) {}
        }
        val earlier = object : Navigator2.GlobalRouter {
            override fun route(host: SceneHost, id: Int, bundle: Bundle?, state: SceneState?) {}
        }
        Navigator2.register(earlier)
        Navigator2.register(router)
        // If unregister also dropped the later router, routed would stay empty and single() would
        // throw.
        Navigator2.unregister(earlier)

        Navigator2(host).navigate(7)

        assertEquals(7, routed.single().first)
    }
}
