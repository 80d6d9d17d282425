/*
 * Search result log record whose fields, status and entry method included, all start empty, so any
 * the caller leaves unset stay empty strings.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.search

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

class SearchResultEvent : BaseDataLogEvent() {
    override val event_name: String = "search_result"
    var search_status: String = ""
    var key_words: String = ""
    var search_id: String = ""
    var to_list: String = ""
    var enter_method: String = ""
}
