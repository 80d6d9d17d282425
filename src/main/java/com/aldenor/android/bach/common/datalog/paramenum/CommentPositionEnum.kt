package com.aldenor.android.bach.common.datalog.paramenum

/**
 * Where a comment was written from; the constant name is the logged value.
 */
enum class CommentPositionEnum {
    detail
}
