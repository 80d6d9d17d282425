/*
 * Describes a stay_tab log event holding a tab's enum constant name and the stay time given at
 * construction.
 */
package com.aldenor.android.bach.common.datalog.datalogevents

import com.aldenor.android.bach.common.datalog.paramenum.TabNameEnum

class StayTabEvent(tab: TabNameEnum, time: Long) : BaseDataLogEvent() {
    override val event_name: String = "stay_tab"
    
    /**
     * tab名称。见 [TabNameEnum]
     */
    val tab_name: String = tab.name

    /**
     * 页面停留时间
     */
    val stay_time: Long = time
}
