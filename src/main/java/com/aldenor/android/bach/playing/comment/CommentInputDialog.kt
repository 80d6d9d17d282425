/*
 * Shows a bottom dialog with a comment field and a send button. Tapping send passes the trimmed
 * text to the callback, then clears the field and hides the soft keyboard. A TextWatcher keeps the
 * send button's enabled state and icon in step with whether the field is empty. Callers switch the
 * hint, enable or disable input, and reset the field, while show raises the keyboard once the
 * window is up.
 */
package com.aldenor.android.bach.playing.comment

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.widget.BaseBottomDialog

class CommentInputDialog(
    context: Context,
    sendCommentCallback: (String) -> Unit
) : BaseBottomDialog(context, R.style.ImmersionBottomDialogStyle) {

    init {
        setContentView(R.layout.dialog_immersion_player_comment)
        // Whitespace-only text keeps the button enabled, so the callback can receive an empty
        // string after trimming.
        findViewById<ImageView>(R.id.btnSend).setOnClickListener {
            sendCommentCallback(readInputText())
            clearInput()
        }

        findViewById<EditText>(R.id.etComment).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Runs on every edit: an empty field disables send and shows the white icon, while any
            // other length, or a null editable, enables it with the red icon.
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null && editable.length == 0) {
                    findViewById<ImageView>(R.id.btnSend).isEnabled = false
                    findViewById<ImageView>(R.id.btnSend).setImageResource(R.drawable.comment_send_white)
                } else {
                    findViewById<ImageView>(R.id.btnSend).isEnabled = true
                    findViewById<ImageView>(R.id.btnSend).setImageResource(R.drawable.comment_send_red)
                }
            }
        })
    }

    private fun readInputText(): String {
        val text = findViewById<EditText>(R.id.etComment).text.toString()
        return text.trim()
    }

    /**
     * Lets a caller replace the hint, for example for a reply, and raise the keyboard at once.
     */
    fun setHintAndFocus(hint: String?) {
        findViewById<EditText>(R.id.etComment).hint = hint
        // Keep focus
        findViewById<EditText>(R.id.etComment).requestFocus()
        updateSoftInput(findViewById(R.id.etComment), true)
    }

    fun resetAndDismiss() {
        // Restores the default hint and drops focus before dismissing, so the next show starts
        // from the leave-comment state.
        if (findViewById<EditText>(R.id.etComment) != null) {
            findViewById<EditText>(R.id.etComment).hint =
                context.getString(R.string.comment_edittext_hint_leave_comment)
            findViewById<EditText>(R.id.etComment).clearFocus()
        }
        dismiss()
    }

    /**
     * Also restores the default hint and hides the keyboard, returning a sent or disabled input to
     * its idle look.
     */
    fun clearInput() {
        findViewById<EditText>(R.id.etComment).text.clear()
        findViewById<EditText>(R.id.etComment).hint =
            context.getString(R.string.comment_edittext_hint_leave_comment)

        updateSoftInput(findViewById(R.id.etComment), false)
    }

    fun setInputEnabled(state: Boolean) {
        findViewById<EditText>(R.id.etComment).isEnabled = state
        // Disabling also discards any draft text.
        if (!state) {
            clearInput()
        }
    }

    override fun show() {
        super.show()
        // Focus and keyboard requests are posted to the field's queue so they run after
        // super.show() has attached the window.
        findViewById<EditText>(R.id.etComment).post {
            findViewById<EditText>(R.id.etComment).requestFocus()
            updateSoftInput(findViewById(R.id.etComment), true)
        }
    }

    /**
     * Shows the keyboard for the given field when state is true, and otherwise hides it by the
     * field's window token.
     */
    private fun updateSoftInput(it: EditText, state: Boolean) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (state) {
            imm.showSoftInput(it, 0)
        } else {
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }
}
