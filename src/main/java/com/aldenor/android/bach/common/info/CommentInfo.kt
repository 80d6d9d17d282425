/*
 * Models a comment with nested replies and an optional parent comment that it answers.
 */
package com.aldenor.android.bach.common.info

import com.aldenor.android.common.BaseInfo
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.util.ArrayList

class CommentInfo : BaseInfo, MultiItemEntity {
    var id: String = ""
    var content: String = ""
    var belongTo: String = ""
    var countDigged: Int = 0
    var replyComments: ArrayList<CommentInfo> = ArrayList()
    /**
     * Defaults to 12; getItemType returns this value, so it selects the item's view type in a
     * multi-type list.
     */
    var type: Int = 12
    var replyTo: CommentInfo? = null
    var user: UserBrief = UserBrief()
    var userDigged: Boolean = false
    var timeCreated: Long = 0L

    override fun getInfoId(): String {
        return id
    }

    override fun getItemType(): Int {
        return type
    }
}
