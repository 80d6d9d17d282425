/*
 * Logs entry into a tab; tab_name holds the enum constant's name, fixed at construction.
 */
package com.aldenor.android.bach.common.datalog.datalogevents

import com.aldenor.android.bach.common.datalog.paramenum.TabNameEnum

class EnterTabEvent(tab: TabNameEnum) : BaseDataLogEvent() {
    override val event_name: String = "enter_tab"

    val tab_name: String = tab.name
}
