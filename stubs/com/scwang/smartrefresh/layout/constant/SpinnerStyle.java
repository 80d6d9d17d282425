// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), not served on Maven Central; names as the app calls them.
// How a header or footer moves: with the content (Translate) or fixed above it (FixedFront).
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate, FixedFront
}
