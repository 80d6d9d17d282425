/*
 * Points the adapter library's LoadMoreView at this app's loading-more layout and its view ids; c
 * and d both return tvHolder, so those two overrides share one view.
 */
package com.aldenor.android.bach.common.widget

import com.aldenor.android.bach.R
import com.chad.library.adapter.base.loadmore.LoadMoreView

class CustomLoadMoreView : LoadMoreView() {

    override fun a(): Int {
        return R.layout.custom_loading_more
    }

    override fun b(): Int {
        return R.id.ivLoading
    }

    override fun c(): Int {
        return R.id.tvHolder
    }

    override fun d(): Int {
        return R.id.tvHolder
    }
}
