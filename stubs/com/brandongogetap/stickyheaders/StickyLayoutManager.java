package com.brandongogetap.stickyheaders;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

/**
 * Stand-in for the StickyHeaders library's layout manager (com.brandongogetap:stickyheaders, not
 * served): a vertical list that keeps the header handler; headers scroll with the rows instead of
 * sticking. Scrolling to a position goes through e(position), which subclasses may change.
 */
public class StickyLayoutManager extends LinearLayoutManager {
    private final StickyHeaderHandler headerHandler;
    private boolean elevateHeaders;

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context);
        this.headerHandler = headerHandler;
    }

    /** Whether headers are drawn raised. */
    public void d(boolean elevate) {
        elevateHeaders = elevate;
    }

    /** Scrolls so that the item at position shows. */
    public void e(int position) {
        super.scrollToPosition(position);
    }

    /** Scrolls so that the item at position shows offset pixels below the top. */
    public void b(int position, int offset) {
        super.scrollToPositionWithOffset(position, offset);
    }

    @Override
    public void scrollToPosition(int position) {
        e(position);
    }
}
