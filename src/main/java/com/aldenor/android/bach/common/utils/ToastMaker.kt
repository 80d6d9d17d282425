package com.aldenor.android.bach.common.utils

import android.content.Context
import android.widget.Toast

/**
 * Builds the Toast that ToastUtil fills with its own view.
 */
object ToastMaker {
    fun makeText(context: Context, text: CharSequence, duration: Int): Toast {
        return Toast.makeText(context, text, duration)
    }
}
