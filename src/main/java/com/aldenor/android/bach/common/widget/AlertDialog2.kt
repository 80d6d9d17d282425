package com.aldenor.android.bach.common.widget

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.util.SparseArray

/**
 * An alert dialog whose title, message and buttons are set on the dialog itself. A button only
 * tells its listener: dismissing is left to the listener.
 */
open class AlertDialog2(context: Context) : AlertDialog(context) {
    private val listeners = SparseArray<DialogInterface.OnClickListener>()

    fun setPositiveButton(text: CharSequence, listener: DialogInterface.OnClickListener) {
        setButton(DialogInterface.BUTTON_POSITIVE, text, listener)
    }

    fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener) {
        setButton(DialogInterface.BUTTON_NEGATIVE, text, listener)
    }

    fun setNeutralButton(text: CharSequence, listener: DialogInterface.OnClickListener) {
        setButton(DialogInterface.BUTTON_NEUTRAL, text, listener)
    }

    override fun setButton(whichButton: Int, text: CharSequence?, listener: DialogInterface.OnClickListener?) {
        super.setButton(whichButton, text, listener)
        listeners.put(whichButton, listener)
    }

    // AlertDialog's own button handler dismisses after every click; the buttons call their listener instead.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        for (which in intArrayOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL)) {
            getButton(which)?.setOnClickListener { listeners.get(which)?.onClick(this, which) }
        }
    }

    /**
     * Builds the dialog from resources and listeners, as AlertDialog.Builder does.
     */
    class AlertDialogBuilder(context: Context) : AlertDialog.Builder(context)
}
