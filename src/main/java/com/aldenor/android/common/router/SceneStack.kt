/*
 * Keeps a single stack of SceneStates for the whole process, as a linked list through each state's
 * previous field and ending at a fixed root state. Push fills a new state's scene and requestId
 * from its page or parent before making it the top. Pop moves the top down, or unlinks a state
 * buried below the top. Both are meant for the main thread.
 */
package com.aldenor.android.common.router

import android.os.Looper
import com.bytedance.common.utility.f

object SceneStack {
    private val nullPage = Page("")
    private val rootState = SceneState(nullPage)
    private var top = rootState
    private var session: String = ""

    private fun assertMainThread() {
        // Only takes effect when JVM assertions are enabled; otherwise calls from other threads
        // run unchecked.
        assert(Looper.getMainLooper() == Looper.myLooper())
    }

    fun push(state: SceneState) {
        assertMainThread()
        state.previous = top

        // A page without its own scene inherits the parent's one
        val scene = state.page.scene
        val parentScene = state.parent?.scene
        // A page scene wins; otherwise a parent with Scene.Search gives Search, and with a null
        // page scene and a None parent scene the state keeps whatever scene it already had.
        if (scene == null && parentScene != null && parentScene != Scene.None) {
            state.scene = parentScene
        } else if (scene != null) {
            state.scene = scene
        }

        // An empty requestId inherits the parent's, or stays empty when there is no parent.
        if (state.requestId == "") {
            state.requestId = state.parent?.requestId ?: ""
        }
        f.b(
            "SceneStack",
            "push: $state, current[scene:$scene, session:${session}, requestId:${state.requestId}]"
        )
        top = state
    }

    fun pop(page: SceneState) {
        assertMainThread()
        // Comparison uses object equality, which SceneState does not override, so this is
        // identity.
        if (page != top) {
            // Not on top: unlink it from further down the stack and report it
            var candidate = top.previous
            var current: SceneState = top
            while (candidate != rootState) {
                candidate = current.previous
                if (candidate == null) {
                    break
                }

                if (candidate == page) {
                    // Splices the state out by pointing its successor past it; top stays
                    // unchanged.
                    current.previous = candidate.previous
                    break
                } else {
                    current = candidate
                }
            }
            f.e(
                "SceneStack",
                "IllegalViewStack, Please check you lifecycle about any playerView that use viewStack, but [page:${candidate}] be removed"
            )
            return
        }

        val topBottom = top.previous
        // The root has no previous state, so popping it leaves top at the root.
        if (topBottom != null) {
            f.b(
                "SceneStack",
                "pop: $top, current[scene:${topBottom.scene}, session:${session}, requestId:${topBottom.requestId}]"
            )
            top = topBottom
        }
    }

}
