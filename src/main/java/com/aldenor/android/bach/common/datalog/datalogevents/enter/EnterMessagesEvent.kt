/*
 * An event with no fields of its own, identified only by its enter_messages name.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.enter

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

class EnterMessagesEvent : BaseDataLogEvent() {
    override val event_name = "enter_messages"
}
