/*
 * Tells one listener when this layout may have come on or gone off screen, and measures how much
 * of it shows. Every layout pass reports visible, detaching reports hidden, and a visibility
 * change reports whether the new value is VISIBLE. The listener decides from getVisibleRatio
 * whether enough of the view shows.
 */
package com.bytedance.article.common.impression;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout whose time on screen counts as the impression of the item bound to it.
 */
public class ImpressionLinearLayout extends LinearLayout implements e {
    private Listener listener;
    private final Rect rect = new Rect();

    public ImpressionLinearLayout(Context context) {
        super(context);
    }

    public ImpressionLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImpressionListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public float getVisibleRatio() {
        int area = getWidth() * getHeight();
        // Returns 0 when the view is detached, hidden, zero-sized (which also keeps the division
        // below from dividing by zero) or fully clipped; for example, a 100x200 view with a 100x50
        // visible rect gives 5000 / 20000 = 0.25.
        if (!isAttachedToWindow() || !isShown() || area == 0 || !getGlobalVisibleRect(rect)) {
            return 0f;
        }
        return rect.width() * rect.height() / (float) area;
    }

    private void notifyVisibility(boolean visible) {
        if (listener != null) {
            listener.onVisibilityChanged(visible);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Fires on every layout, changed or not; the listener keeps an already running start time,
        // so repeated reports do not restart timing.
        notifyVisibility(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the running impression while the view is still attached.
        notifyVisibility(false);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be an ancestor; only VISIBLE counts as shown, and the listener still
        // checks the ratio.
        notifyVisibility(visibility == VISIBLE);
    }
}
