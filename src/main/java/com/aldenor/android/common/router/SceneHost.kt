/*
 * Implemented by screens that expose their current SceneState and accept group and page
 * information for it.
 */
package com.aldenor.android.common.router

interface SceneHost {
    fun getCurrentState(): SceneState
    fun setScene(
        groupId: String,
        groupType: GroupType = GroupType.None,
        pageType: PageType = PageType.None
    )

    /**
     * Builds a new SceneState copying the current one field by field, then overrides requestId and
     * scene only when non-null arguments are given; previous is not copied, so the copy is not
     * linked into SceneStack.
     */
    fun clone(requestId: String? = null, scene: Scene? = null): SceneState {
        val cur = getCurrentState()
        return SceneState().apply {
            this.pageType = cur.pageType
            this.page = cur.page
            this.fullScreen = cur.fullScreen
            this.groupId = cur.groupId
            this.groupType = cur.groupType
            this.scene = cur.scene
            this.requestId = cur.requestId
            this.parent = cur.parent

            requestId?.let {
                this.requestId = it
            }
            scene?.let {
                this.scene = it
            }
        }
    }
}
