/*
 * Click-search log record: all fields start as empty strings and must be set by the caller, and
 * even search_rank is held as a string.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.search

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

class ClickSearchEvent : BaseDataLogEvent() {
    override val event_name: String = "click_search"
    var search_method: String = ""
    var key_words: String = ""
    var search_id: String = ""
    var group_id: String = ""
    var group_type: String = ""
    var search_rank: String = ""
}
