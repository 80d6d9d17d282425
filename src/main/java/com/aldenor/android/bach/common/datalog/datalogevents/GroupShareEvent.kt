/*
 * Data-log event named group_share, carrying group, source group and position plus status and
 * share_platform, all empty strings until set.
 */
package com.aldenor.android.bach.common.datalog.datalogevents

class GroupShareEvent : BaseDataLogEvent() {
    override val event_name: String = "group_share"
    var group_id: String = ""
    var group_type: String = ""
    var from_group_id: String = ""
    var from_group_type: String = ""
    var position: String = ""
    /**
     * status keeps any string it is given, whether or not it matches one of the STATUS_ constants
     * below.
     */
    var status: String = ""
    var share_platform: String = ""

    /**
     * These constants are plain strings that nothing in this class assigns, so a caller copies one
     * into a field itself.
     */
    companion object {
        // 分享平台
        const val PLATFORM_WHATSAPP = "whatsapp"
        const val PLATFORM_FACEBOOK = "facebook"
        const val PLATFORM_INSTAGRAM = "instagram"

        // 位置
        const val POSITION_LIST = "list"
        const val POSITION_PLAYING = "playing"

        // 状态
        const val STATUS_RAW = "raw"
        const val STATUS_EDIT = "edit"
        const val STATUS_CANCELED = "canceled"
        const val STATUS_FAILED = "failed"
        const val STATUS_SUCCESS = "success"


        // 背景类型
        const val BACKGROUND_TYPE_RECOMMEND = "recommend"
        const val BACKGROUND_TYPE_LOCAL = "local"
        const val BACKGROUND_TYPE_ALBUM = "album"
    }
}
