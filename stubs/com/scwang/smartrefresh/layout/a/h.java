// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), not served on Maven Central; names as the app calls them.
// What headers and footers share (obfuscated name h): their view, spinner style and the layout's callbacks.
package com.scwang.smartrefresh.layout.a;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface h {
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** Set up, once its height is known. */
    void a(i kernel, int height, int maxDragHeight);

    /** Pulled or springing back: percent of its height, offset in px. */
    void a(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    /** Released past its height. */
    void b(j layout, int height, int maxDragHeight);

    /** Refreshing or loading starts. */
    void a(j layout, int height, int maxDragHeight);

    /** Refreshing or loading ends; returns how long (ms) it stays shown. */
    int a(j layout, boolean success);

    void a(float percentX, int offsetX, int offsetMax);

    /** Whether it follows horizontal drags. */
    boolean a();

    void a(j layout, RefreshState oldState, RefreshState newState);
}
