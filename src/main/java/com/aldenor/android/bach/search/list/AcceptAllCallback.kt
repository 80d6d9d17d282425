/*
 * Divider filter that accepts every position, because accept returns true for any index.
 */
package com.aldenor.android.bach.search.list

import com.aldenor.android.bach.common.widget.DividerDecoration

internal class AcceptAllCallback : DividerDecoration.DividerFilter {

    override fun accept(position: Int): Boolean {
        return true
    }
}
