package com.aldenor.android.bach.common.datalog.paramenum

/**
 * Category of the my-music page; the constant name is the logged value.
 */
enum class CategoryNameEnum {
    download, my_collection, recent_play
}
