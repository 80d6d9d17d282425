package com.aldenor.android.bach.user.widget

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

/**
 * Binds a text field to a label that counts the characters still allowed; the field takes at
 * most maxLength characters.
 */
class NameInputView(private val input: EditText, private val leftCount: TextView, private val maxLength: Int) : TextWatcher {

    init {
        input.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        input.addTextChangedListener(this)
        afterTextChanged(input.text)
    }

    /** The text as typed, without surrounding blanks. */
    val name: String
        get() = input.text.toString().trim()

    fun getText(): String = input.text.toString()

    fun setText(text: String) {
        input.setText(text)
        input.setSelection(input.text.length)
    }

    override fun afterTextChanged(s: Editable?) {
        leftCount.text = (maxLength - (s?.length ?: 0)).toString()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
