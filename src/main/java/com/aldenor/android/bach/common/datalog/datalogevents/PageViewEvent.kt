/*
 * Logs a page lifecycle stage as a page_status event.
 */
package com.aldenor.android.bach.common.datalog.datalogevents

class PageViewEvent(viewStage: Stage) : BaseDataLogEvent() {
    override val event_name: String = "page_status"

    enum class Stage {
        push,
        pop,
        show,
        hide
    }

    //push，pop, show, hide
    private val stage: String = viewStage.name
    /**
     * Taken when the event object is constructed, not when it is reported.
     */
    private val local_timestamp: Long = System.currentTimeMillis()
}
