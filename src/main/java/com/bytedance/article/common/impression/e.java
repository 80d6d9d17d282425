package com.bytedance.article.common.impression;

/**
 * A view that tells when it comes on and goes off screen, and how much of it shows.
 */
public interface e {
    interface Listener {
        void onVisibilityChanged(boolean visible);
    }

    void setImpressionListener(Listener listener);

    /** Visible part of the view, from 0 (hidden) to 1. */
    float getVisibleRatio();
}
