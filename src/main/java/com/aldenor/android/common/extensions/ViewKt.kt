/*
 * Maps a boolean to visibility; false gives GONE, which frees layout space.
 */
package com.aldenor.android.common.extensions

import android.view.View

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
