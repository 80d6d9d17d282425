/*
 * Rejects a matisse Item whose e value lies outside minDuration to maxDuration, giving an
 * IncapableCause with a too-long or too-short message, and null to accept it.
 */
package com.aldenor.android.bach.share.lyricsvideo

import android.content.Context
import com.aldenor.android.bach.R
import com.zhihu.matisse.b.a
import com.zhihu.matisse.internal.entity.IncapableCause
import com.zhihu.matisse.internal.entity.Item

class DurationRangeFilter(
        private val minDuration: Long,
        private val maxDuration: Long
) : a() {
    override fun a(context: Context, item: Item): IncapableCause? {
        // Both bounds are inclusive: with minDuration 3000 and maxDuration 15000, a value of 15000
        // passes, while 15001 gets the too-long cause.
        if (item.e > maxDuration) {
            return IncapableCause(context.getString(R.string.duration_is_too_long))
        } else if (item.e < minDuration) {
            return IncapableCause(context.getString(R.string.duration_is_too_short))
        }
        return null
    }
}
