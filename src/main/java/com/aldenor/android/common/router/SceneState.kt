/*
 * Describes where the user is: page, scene, content group, page type and request id, plus parent
 * and previous links for SceneStack. It can be parcelled so it can travel in a Bundle. Only six
 * string fields cross the parcel, and reading must follow the same order as writing. Parent,
 * previous and fullScreen are not written, so they take their defaults after unparcelling.
 */
package com.aldenor.android.common.router

import android.os.Parcel
import android.os.Parcelable

class SceneState() : Parcelable {
    var parent: SceneState? = null
    var page: Page = Page.getNull()
    var scene: Scene = Scene.None
    var groupId: String = ""
    var groupType: GroupType = GroupType.None
    var pageType: PageType = PageType.None
    var fullScreen: Boolean = false
    var requestId: String = ""
    var previous: SceneState? = null

    constructor(id: Page) : this() {
        this.page = id
    }

    constructor(parcel: Parcel) : this() {
        // The page is found again through Page's tag cache, so a tag from a page not created in
        // this process gives the empty page.
        page = Page.findByTag(parcel.readString())
        // valueOf throws IllegalArgumentException for a name that matches no constant.
        scene = Scene.valueOf(parcel.readString() ?: Scene.None.name)
        groupId = parcel.readString() ?: ""
        groupType = GroupType.valueOf(parcel.readString() ?: GroupType.None.name)
        requestId = parcel.readString() ?: ""
        pageType = PageType.valueOf(parcel.readString() ?: PageType.None.name)
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The field order here must match the read order in the Parcel constructor.
        parcel.writeString(page.tag)
        parcel.writeString(scene.name)
        parcel.writeString(groupId)
        parcel.writeString(groupType.name)
        parcel.writeString(requestId)
        parcel.writeString(pageType.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "{page:$page; scene:$scene; requestId:$requestId, groupId:$groupId, groupType:$groupType}"
    }

    companion object CREATOR : Parcelable.Creator<SceneState> {
        override fun createFromParcel(parcel: Parcel): SceneState {
            return SceneState(parcel)
        }

        override fun newArray(size: Int): Array<SceneState?> {
            return arrayOfNulls(size)
        }
    }
}
