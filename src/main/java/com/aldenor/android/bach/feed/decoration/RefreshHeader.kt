/*
 * Customizes the refresh header's views. A pull-down shows only the icon. When a refresh finishes,
 * the loop and icon are hidden in favour of a message with the result count, which callers set
 * through setResultCount beforehand.
 */
package com.aldenor.android.bach.feed.decoration

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.widget.refresh.RefreshHeaderView
import com.scwang.smartrefresh.layout.a.j
import com.scwang.smartrefresh.layout.constant.RefreshState

internal class RefreshHeader(context: Context, viewGroup: ViewGroup): RefreshHeaderView(context, viewGroup) {
    private val context: Context = context
    private var resultCount = 0
    override fun a(refreshLayout: j, success: Boolean): Int {
        super.a(refreshLayout, success)
        loopView.visibility = View.INVISIBLE
        iconView.visibility = View.INVISIBLE
        messageView.visibility = View.VISIBLE
        // For a count of 12 the text reads 12, a space, then the feed_list_head_result_text
        // string.
        messageView.text = resultCount.toString() + " " + context.getString(R.string.feed_list_head_result_text)
        // Reset after display, so a later refresh without a new count shows 0.
        resultCount = 0
        return 500
    }

    override fun a(refreshLayout: j, oldState: RefreshState, newState: RefreshState) {
        super.a(refreshLayout, oldState, newState)
        if (newState == RefreshState.PullDownToRefresh) {
            loopView.visibility = View.INVISIBLE
            messageView.visibility = View.INVISIBLE
            iconView.visibility = View.VISIBLE
        }
    }

    fun setResultCount(count: Int) {
        resultCount = count
    }
}
