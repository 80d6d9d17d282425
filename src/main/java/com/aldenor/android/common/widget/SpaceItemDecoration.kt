package com.aldenor.android.common.widget

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Leaves space pixels between the items of a list or grid; with includeEdge also before the first
 * and after the last row or column. horizontal spaces the columns of a grid as well as its rows.
 */
class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    private var includeEdge = true
    private var horizontal = false

    fun setIncludeEdge(includeEdge: Boolean) {
        this.includeEdge = includeEdge
    }

    fun setHorizontal(horizontal: Boolean) {
        this.horizontal = horizontal
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spanCount
        if (horizontal) {
            if (includeEdge) {
                outRect.left = space - column * space / spanCount
                outRect.right = (column + 1) * space / spanCount
            } else {
                outRect.left = column * space / spanCount
                outRect.right = space - (column + 1) * space / spanCount
            }
        }
        if (includeEdge) {
            if (position < spanCount) outRect.top = space
            outRect.bottom = space
        } else if (position >= spanCount) {
            outRect.top = space
        }
    }
}
