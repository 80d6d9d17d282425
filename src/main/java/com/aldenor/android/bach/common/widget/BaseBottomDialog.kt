/*
 * A base dialog that docks at the bottom of the screen at full width and content height, with
 * decor padding removed; the style defaults to BottomDialogStyle.
 */
package com.aldenor.android.bach.common.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import com.aldenor.android.bach.R

open class BaseBottomDialog(context: Context, style: Int? = R.style.BottomDialogStyle ) : Dialog(context, style!!) {

    init {
        // Zero padding lets the content reach the screen edges under the MATCH_PARENT width.
        window.decorView.setPadding(0, 0, 0, 0)
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        window.attributes = params
    }

}
