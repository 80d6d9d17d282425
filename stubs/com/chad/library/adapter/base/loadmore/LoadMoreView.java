// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), not served on Maven Central; names as the app calls them.
// The load-more footer row: a layout (a()) holding a loading view (b()), a failed view (c()) and an end view (d()).
package com.chad.library.adapter.base.loadmore;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int status = STATUS_DEFAULT;

    public int getLoadMoreStatus() {
        return status;
    }

    public void setLoadMoreStatus(int status) {
        this.status = status;
    }

    public void convert(BaseViewHolder holder) {
        show(holder, b(), status == STATUS_LOADING || status == STATUS_DEFAULT);
        show(holder, c(), status == STATUS_FAIL);
        show(holder, d(), status == STATUS_END);
    }

    private static void show(BaseViewHolder holder, int id, boolean visible) {
        View view = holder.getView(id);
        if (view != null && visible) view.setVisibility(View.VISIBLE);
        else if (view != null) view.setVisibility(View.GONE);
    }

    /** The layout. */
    public abstract int a();

    /** The loading view's id. */
    public abstract int b();

    /** The failed view's id. */
    public abstract int c();

    /** The end view's id. */
    public abstract int d();
}
