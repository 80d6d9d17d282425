/*
 * Keeps the RadioButtons in a FlexboxLayout mutually exclusive. Checking one unchecks the rest,
 * and getSelectedTag returns the tag of the last button checked.
 */
package com.aldenor.android.bach.setting

import android.util.SparseBooleanArray
import android.widget.CompoundButton
import android.widget.RadioButton
import com.google.android.flexbox.FlexboxLayout

class SingleChoiceGroup(val container: FlexboxLayout) : CompoundButton.OnCheckedChangeListener {
    private val buttons = ArrayList<RadioButton>()
    private var checkedButton: CompoundButton? = null
    private var checkedStates = SparseBooleanArray()

    init {
        for (i in 0 until container.childCount) {
            // Every direct child must be a RadioButton, or this cast throws ClassCastException.
            val button = container.getChildAt(i) as RadioButton
            buttons.add(button)
            button.setOnCheckedChangeListener(this)
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val index = container.indexOfChild(buttonView)
        // A stored true marks the callback caused by unchecking that button below; it is skipped once.
        if (checkedStates.get(index, false)) {
            checkedStates.put(index, false)
        } else {
            // Example: with button 0 checked, tapping button 1 records true for 0 and false for 2.
            // Unchecking 0 fires a callback that the stored true then skips, while 2, already
            // unchecked, fires none.
            checkedButton = buttonView
            for (button in buttons) {
                if (checkedButton != button) {
                    val buttonId = container.indexOfChild(button)
                    checkedStates.put(buttonId, button.isChecked)
                    button.isChecked = false
                }
            }
        }
    }

    fun getSelectedTag(): String {
        // Returns an empty string when nothing is checked. A tag that is not a String throws
        // ClassCastException.
        return (checkedButton?.tag ?: "") as String
    }
}
