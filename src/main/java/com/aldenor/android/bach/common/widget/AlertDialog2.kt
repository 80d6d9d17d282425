package com.aldenor.android.bach.common.widget

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog

/**
 * An alert dialog whose title, message and buttons are set on the dialog itself.
 */
open class AlertDialog2(context: Context) : AlertDialog(context) {

    fun setPositiveButton(text: CharSequence, listener: DialogInterface.OnClickListener) {
        setButton(DialogInterface.BUTTON_POSITIVE, text, listener)
    }

    fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener) {
        setButton(DialogInterface.BUTTON_NEGATIVE, text, listener)
    }

    fun setNeutralButton(text: CharSequence, listener: DialogInterface.OnClickListener) {
        setButton(DialogInterface.BUTTON_NEUTRAL, text, listener)
    }

    /**
     * Builds the dialog from resources and listeners, as AlertDialog.Builder does.
     */
    class AlertDialogBuilder(context: Context) : AlertDialog.Builder(context)
}
