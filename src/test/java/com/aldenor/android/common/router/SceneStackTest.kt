/*
 * Exercises SceneStack's push and pop on SceneState. Push links each state to the one pushed
 * before it through previous, and detail takes search's scene and request id. Pop can remove a
 * state from the middle, and the state above it is relinked to the one below. SceneStack is
 * shared, so each test pops every state it pushed.
 */
package com.aldenor.android.common.router

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SceneStackTest {
    @Test
    fun pushChainsStatesAndInheritsSceneAndRequestId() {
        val search = SceneState(Page("search", scene = Scene.Search)).apply { requestId = "r1" }
        val detail = SceneState(Page("detail")).apply { parent = search }
        SceneStack.push(search)
        SceneStack.push(detail)

        // detail was pushed right after search, so previous points at search.
        assertSame(search, detail.previous)
        assertEquals(Scene.Search, detail.scene)
        assertEquals("r1", detail.requestId)

        SceneStack.pop(detail)
        SceneStack.pop(search)
        val next = SceneState(Page("next"))
        SceneStack.push(next)
        // After both pops the stack is back to its state before the test, so next links to
        // whatever search had below it.
        assertSame(search.previous, next.previous)
        SceneStack.pop(next)
    }

    @Test
    fun popOfAStateBelowTheTopUnlinksIt() {
        val bottom = SceneState(Page("bottom"))
        val middle = SceneState(Page("middle"))
        val top = SceneState(Page("top"))
        SceneStack.push(bottom)
        SceneStack.push(middle)
        SceneStack.push(top)

        SceneStack.pop(middle)
        // Removing middle relinks top straight to bottom.
        assertSame(bottom, top.previous)

        SceneStack.pop(top)
        val next = SceneState(Page("next"))
        SceneStack.push(next)
        // bottom is again the top after middle and top are gone, so the next push links to it.
        assertSame(bottom, next.previous)
        SceneStack.pop(next)
        SceneStack.pop(bottom)
    }
}
