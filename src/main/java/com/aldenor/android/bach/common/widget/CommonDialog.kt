/*
 * The Builder is the only way to make this dialog, since the constructor is private; it keeps an
 * optional listener and builds and shows the dialog in one call. onCreate then fills the list from
 * string resources and passes each tapped list position through unchanged as the index.
 */
package com.aldenor.android.bach.common.widget

import android.content.Context
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.aldenor.android.bach.R

/**
 * Bottom list of share targets: item 0 Facebook, 1 WhatsApp, 2 copy link. A tap hands its index
 * to the listener, which dismisses the dialog itself.
 */
class CommonDialog private constructor(context: Context, private val listener: OnItemClickListener?) :
        BaseBottomDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common)
        // The order of this list sets the indices the listener receives, so reordering these
        // resources changes what each index means.
        val items = listOf(R.string.label_facebook, R.string.label_whatsapp, R.string.label_copy_link).map { context.getString(it) }
        val list = findViewById<ListView>(R.id.lvItems)
        list.adapter = ArrayAdapter(context, R.layout.dialog_normal_item, R.id.popup_text, items)
        // With no listener set, a tap does nothing and the dialog stays open.
        list.setOnItemClickListener { _, _, position, _ -> listener?.onItemClick(this, position) }
    }

    interface OnItemClickListener {
        fun onItemClick(dialog: CommonDialog, index: Int)
    }

    class Builder(private val context: Context) {
        private var listener: OnItemClickListener? = null

        fun setItemClickListener(listener: OnItemClickListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * The dialog is shown straight away and also returned, so callers can keep it for
         * dismissing later.
         */
        fun show(): CommonDialog = CommonDialog(context, listener).apply { show() }
    }
}
