/*
 * Data-log event named lyrics_share, describing a share through its source group, background and
 * effect choices, counts and platform, all strings that stay empty until set.
 */
package com.aldenor.android.bach.common.datalog.datalogevents

class LyricsShareEvent : BaseDataLogEvent() {
    override val event_name: String = "lyrics_share"
    var from_group_id: String = ""
    var from_group_type: String = ""
    var position: String = ""
    var status: String = ""
    var content_type: String = ""
    var background_id: String = ""
    var background_type: String = ""
    var background_position: String = ""
    var background_tag: String = ""
    var effect_tag: String = ""
    var effect_position: String = ""
    /**
     * lyrics_num and duration are Strings rather than numbers, so a caller converts a count or
     * length to text before setting them.
     */
    var lyrics_num: String = ""
    var duration: String = ""
    var share_platform: String = ""

    /**
     * String values grouped by platform, position, status, content type and background type; the
     * class itself never reads or assigns them.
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

        // 内容类型
        const val CONTENT_TYPE_VIDEO = "video"
        const val CONTENT_TYPE_PICTURE = "picture"

        // 背景类型
        const val BACKGROUND_TYPE_RECOMMEND = "recommend"
        const val BACKGROUND_TYPE_LOCAL = "local"
        const val BACKGROUND_TYPE_ALBUM = "album"
        const val BACKGROUND_YTPE_GIF = "gif"

    }
}
