/*
 * Row of group_user_link tying a user to a group id. The DAOs use group type 2 for albums and 1
 * for artists, and linkType is not part of the key.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.Entity

@Entity(tableName = "group_user_link", primaryKeys = ["groupId", "userId", "groupType"])
class GroupUserLinkEntity {
    companion object

    var groupType: Int = 2

    var linkType: Int = 1

    var groupId: String = ""

    var userId: String = ""

    var createTime: Long = 0
}
