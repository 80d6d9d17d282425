/*
 * Drives a playlist-creation form that shows a random name hint and keeps a remaining-characters
 * counter and a clear button in step with the name field. Tapping the label toggles the private
 * checkbox. On done, it checks the trimmed name before handing it to the CreatePlaylistListener.
 * Back and a valid submit are the only outcomes passed out; a rejected name stays local as a
 * toast.
 */
package com.aldenor.android.bach.track

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.utils.ToastUtil

class CreatePlaylistView(val rootView: View, actionListener: CreatePlaylistListener) : TextWatcher, View.OnClickListener {
    private val listener = actionListener

    private val backButton = rootView.findViewById<View>(R.id.ivBack)
    private val doneButton = rootView.findViewById<TextView>(R.id.tvDone)
    private val nameInput = rootView.findViewById<EditText>(R.id.etName)
    private val remainCount = rootView.findViewById<TextView>(R.id.tvRemain)
    private val clearButton = rootView.findViewById<View>(R.id.ivClear)
    private val privateCheck = rootView.findViewById<CheckBox>(R.id.cbPrivate)
    private val privateLabel = rootView.findViewById<View>(R.id.tvPrivate)
    private val maxLength = 40

    private fun updateHint() {
        val hits = rootView.resources.getStringArray(R.array.playlist_create_play_list_hint)
        // Math.random() stays below 1, so the index falls between 0 and size minus 1; the string
        // array must hold at least one entry.
        nameInput.hint = hits[(Math.random() * hits.size).toInt()]
    }

    init {
        backButton.setOnClickListener(this)
        doneButton.setOnClickListener(this)
        clearButton.setOnClickListener(this)
        privateLabel.setOnClickListener(this)
        nameInput.addTextChangedListener(this)
        updateHint()
    }

    override fun afterTextChanged(editable: Editable?) {
        editable?.let {
            // The counter is 40 minus the current length, so "hello" shows 35.
            remainCount.text = (maxLength - editable.length).toString()
            if (editable.isNotEmpty()) {
                clearButton.visibility = View.VISIBLE
            } else {
                clearButton.visibility = View.INVISIBLE
            }
        }
    }

    override fun beforeTextChanged(editable: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(editable: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun onClick(v: View?) {
        when (v) {
            privateLabel -> {
                // Only the label gets a click listener here; the checkbox itself keeps its own
                // toggling.
                privateCheck.isChecked = !privateCheck.isChecked
            }
            clearButton -> {
                // Clearing the text fires afterTextChanged with an empty value, which hides this
                // button and resets the counter to 40.
                nameInput.getText().clear()
            }
            backButton -> {
                listener.onBack()
            }
            doneButton -> {
                // Length checks use the trimmed name: "  abcd  " becomes "abcd", four characters
                // long, and gets the at-least-five toast.
                val name = nameInput.getText().toString().trim()
                val isPublic = !privateCheck.isChecked
                when {
                    name.isEmpty() -> {
                        ToastUtil.showMessageRes(R.string.playlist_create_name_empty)
                    }
                    name.length < 5 -> {
                        ToastUtil.showMessageRes(R.string.playlist_error_title_atleast_5)
                    }
                    else -> {
                        listener.onSubmit(name, isPublic)
                    }
                }
            }
        }
    }

    interface CreatePlaylistListener {
        fun onSubmit(name: String, isPublic: Boolean)
        fun onBack()
    }
}
