/*
 * User taste log event whose status defaults to empty, with two status constants offered by the
 * companion.
 */
package com.aldenor.android.bach.common.datalog.datalogevents

class UserTasteEvent(var select_num: Int, var status: String = "") : BaseDataLogEvent() {
    override val event_name: String = "user_taste"

    companion object {
        const val SUCCESS = "success"
        const val SKIP = "skip"
    }
}
