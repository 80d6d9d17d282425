// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), not served on Maven Central; names as the app calls them.
// A load-more footer (obfuscated name f).
package com.scwang.smartrefresh.layout.a;

public interface f extends h {
    /** Told whether all data is loaded; returns whether it shows that. */
    boolean a(boolean noMoreData);
}
