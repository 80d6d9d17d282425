/*
 * Logs entry into a category within a tab.
 */
package com.aldenor.android.bach.common.datalog.datalogevents

import com.aldenor.android.bach.common.datalog.paramenum.CategoryNameEnum
import com.aldenor.android.bach.common.datalog.paramenum.TabNameEnum

class EnterCategoryEvent(tab: TabNameEnum, category: CategoryNameEnum) : BaseDataLogEvent() {
    override val event_name: String = "enter_category"

    /**
     * Both names are the enum constants' names, fixed when the event is constructed.
     */
    val tab_name: String = tab.name

    val category_name: String = category.name
}
