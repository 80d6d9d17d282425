/*
 * Records entering the collections list, keeping the entry method and target list passed to the
 * constructor, under the enter_collections_list name.
 */
package com.aldenor.android.bach.common.datalog.datalogevents.enter

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

class EnterCollectionsListEvent(val enter_method: String, val to_list: String) : BaseDataLogEvent() {

    companion object {
        /**
         * CLICK and SLIDE are the named enter_method values; the constructor accepts any string.
         */
        const val CLICK = "click"

        const val SLIDE = "slide"
    }

    override val event_name = "enter_collections_list"
}
