package com.aldenor.android.bach.common.datalog.paramenum

/**
 * A comment on a track, or a reply to another comment; the constant name is the logged value.
 */
enum class CommentType {
    comment, reply
}
