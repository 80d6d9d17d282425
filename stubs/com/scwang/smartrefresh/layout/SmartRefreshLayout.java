// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), not served on Maven Central; names as the app calls them.
// A real view: its first child is the content; pulling it down past the header's height refreshes, pulling it up
// at the end (or scrolling to the end, with auto load-more) loads more; finish calls spring it back.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.scwang.smartrefresh.layout.a.f;
import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.c.b;
import com.scwang.smartrefresh.layout.c.d;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * The stub adds a header or footer only when the app sets one, so with none set only the content
 * moves; the library adds a default header of its own, and a default footer when load-more is on.
 */
public class SmartRefreshLayout extends ViewGroup implements j {
    private View content;
    private g header;
    private f footer;
    private boolean headerReady;
    private boolean footerReady;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private boolean enableAutoLoadMore = true;
    private d refreshListener;
    private OnRefreshListener onRefreshListener;
    private b loadMoreListener;
    private RefreshState state = RefreshState.None;
    private int offset;
    private float downY;
    private boolean dragging;
    private ValueAnimator animator;
    private final int touchSlop;
    private final int defaultSpinnerHeight;
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (enableAutoLoadMore && enableLoadMore && state == RefreshState.None && content != null
                    && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
                startLoadMore();
            }
        }
    };
    private final i kernel = new i() {
        @Override
        public j a() {
            return SmartRefreshLayout.this;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultSpinnerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (content == null && getChildCount() > 0) content = getChildAt(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }

    // ---- settings ----

    /** setEnableLoadMore */
    public SmartRefreshLayout a(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** setEnableRefresh */
    public SmartRefreshLayout b(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    /** setEnableAutoLoadMore */
    public SmartRefreshLayout c(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    /** setOnRefreshListener */
    public SmartRefreshLayout a(d listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        return this;
    }

    /** setOnLoadMoreListener */
    public SmartRefreshLayout a(b listener) {
        loadMoreListener = listener;
        enableLoadMore = enableLoadMore || listener != null;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(b listener) {
        return a(listener);
    }

    /** setRefreshHeader */
    public SmartRefreshLayout a(g newHeader) {
        if (header != null) removeView(header.getView());
        header = newHeader;
        headerReady = false;
        addView(newHeader.getView(), 0);
        return this;
    }

    public SmartRefreshLayout setRefreshHeader(g newHeader) {
        return a(newHeader);
    }

    /** setRefreshFooter */
    public SmartRefreshLayout a(f newFooter) {
        if (footer != null) removeView(footer.getView());
        footer = newFooter;
        footerReady = false;
        addView(newFooter.getView());
        return this;
    }

    /** setRefreshContent */
    public SmartRefreshLayout a(View newContent, int width, int height) {
        if (content != null) removeView(content);
        content = newContent;
        addView(newContent, new LayoutParams(width, height));
        return this;
    }

    // ---- refresh and load more ----

    @Override
    public boolean autoRefresh() {
        if (!enableRefresh || state != RefreshState.None) return false;
        startRefresh();
        return true;
    }

    /** autoRefresh */
    public boolean i() {
        return autoRefresh();
    }

    @Override
    public RefreshLayout finishRefresh() {
        return b(0);
    }

    /** finishRefresh */
    public SmartRefreshLayout g() {
        return b(0);
    }

    /** finishRefresh after a delay (ms) */
    public SmartRefreshLayout b(int delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.Refreshing) return;
                setState(RefreshState.RefreshFinish);
                int stay = header != null ? header.a(SmartRefreshLayout.this, true) : 0;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveTo(0);
                        setState(RefreshState.None);
                    }
                }, stay);
            }
        }, delay);
        return this;
    }

    /** finishLoadMore */
    public SmartRefreshLayout h() {
        if (state == RefreshState.Loading) {
            setState(RefreshState.LoadFinish);
            // The footer's return value, its finish duration, is ignored and the spring-back
            // starts at once, while finishRefresh waits for the header's; the library waits for
            // the footer's as well.
            if (footer != null) footer.a(this, true);
            moveTo(0);
            setState(RefreshState.None);
        }
        return this;
    }

    public RefreshState getState() {
        return state;
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        moveTo(spinnerHeight(header));
        if (header != null) header.a(this, spinnerHeight(header), maxDrag(header));
        if (refreshListener != null) refreshListener.a_(this);
        if (onRefreshListener != null) onRefreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        if (footer != null) footer.a(this, spinnerHeight(footer), maxDrag(footer));
        if (loadMoreListener != null) loadMoreListener.a(this);
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) return;
        state = newState;
        if (header != null) header.a(this, old, newState);
        if (footer != null) footer.a(this, old, newState);
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Drags are caught only by intercepting touches; the library also takes part in nested
        // scrolling, which this stub does not.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (state == RefreshState.None && content != null) {
                    if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) dragging = true;
                    if (dy < -touchSlop && enableLoadMore && !content.canScrollVertically(1)) dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset is half the finger's travel, without damping and without a cap at
                // maxDrag; the library slows the pull past the spinner height toward its maximum
                // drag.
                int dy = (int) ((ev.getY() - downY) / 2);
                if (dy > 0 && enableRefresh) {
                    setOffset(dy, true);
                    setState(dy >= spinnerHeight(header) ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else if (dy < 0 && enableLoadMore) {
                    setOffset(dy, true);
                    setState(-dy >= spinnerHeight(footer) ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (state == RefreshState.ReleaseToRefresh) {
                    if (header != null) header.b(this, spinnerHeight(header), maxDrag(header));
                    startRefresh();
                } else if (state == RefreshState.ReleaseToLoad) {
                    if (footer != null) footer.b(this, spinnerHeight(footer), maxDrag(footer));
                    // The content springs back before loading starts, so the footer is not held in
                    // view while loading; the library keeps it at its height until load-more
                    // finishes.
                    moveTo(0);
                    startLoadMore();
                } else {
                    moveTo(0);
                    setState(RefreshState.None);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void moveTo(int target) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue(), false);
            }
        });
        animator.start();
    }

    private void setOffset(int newOffset, boolean isDragging) {
        offset = newOffset;
        if (content != null) content.setTranslationY(offset);
        if (header != null) {
            // Translate moves the header with the content, and every other style pins it fully in
            // view; the library treats Scale, FixedBehind, FixedFront and MatchLayout each in its
            // own way.
            if (header.getSpinnerStyle() == SpinnerStyle.Translate) header.getView().setTranslationY(offset);
            else header.getView().setTranslationY(spinnerHeight(header));
            int height = spinnerHeight(header);
            header.a(isDragging, Math.max(offset, 0) / (float) height, Math.max(offset, 0), height, maxDrag(header));
        }
        if (footer != null) {
            footer.getView().setTranslationY(offset);
            int height = spinnerHeight(footer);
            footer.a(isDragging, Math.max(-offset, 0) / (float) height, Math.max(-offset, 0), height, maxDrag(footer));
        }
    }

    private int spinnerHeight(h part) {
        int height = part != null ? part.getView().getMeasuredHeight() : 0;
        return height > 0 ? height : defaultSpinnerHeight;
    }

    private int maxDrag(h part) {
        return spinnerHeight(part) * 2;
    }

    // ---- layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            if (child == content) {
                child.measure(widthMeasureSpec, heightMeasureSpec);
                if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) height = child.getMeasuredHeight();
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
        int height = bottom - t;
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            if (header != null && child == header.getView()) {
                child.layout(0, -child.getMeasuredHeight(), child.getMeasuredWidth(), 0);
            } else if (footer != null && child == footer.getView()) {
                child.layout(0, height, child.getMeasuredWidth(), height + child.getMeasuredHeight());
            } else {
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
        if (header != null && !headerReady) {
            headerReady = true;
            header.a(kernel, spinnerHeight(header), maxDrag(header));
        }
        if (footer != null && !footerReady) {
            footerReady = true;
            footer.a(kernel, spinnerHeight(footer), maxDrag(footer));
        }
    }
}
