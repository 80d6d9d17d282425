/*
 * Logs a profile edit: a true success sets status to "success" and false sets "failed", while
 * edit_type copies style, for which the companion defines AVATAR and NAME.
 */
package com.aldenor.android.bach.user.log

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

class EditProfileEvent(success: Boolean, style:String) : BaseDataLogEvent() {
    companion object {
        const val AVATAR = "head_portrait"
        const val NAME = "user_name"
    }
    override val event_name: String ="edit_profile"
    val status: String = if (success) {"success"} else {"failed"}
    val edit_type: String = style
}
