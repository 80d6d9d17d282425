package com.aldenor.android.common.arch

/**
 * The activity base under the name some screens use; it is BaseActivity2.
 */
typealias BaseActivity = BaseActivity2
