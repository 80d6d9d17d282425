package com.aldenor.android.bach.common.datalog.paramenum

/**
 * Constants are lowercase, so name() already yields the string form.
 */
enum class PlayActionTypeEnum()  {
    click_page() ,
    click_next_or_previous(),
    auto_play(),
    on(),
    foreground(),
    show()
}
