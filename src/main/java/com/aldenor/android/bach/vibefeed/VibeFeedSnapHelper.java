/*
 * Snaps a vertical feed one item per fast fling. findTargetSnapPosition turns a fling faster than
 * the threshold into a target position, and createScroller scrolls there, using
 * calculateDistanceToFinalSnap to put the target's top edge at the list's start. findSnapView
 * returns null, so a scroll that stops without such a fling is not snapped. A single vertical
 * OrientationHelper is cached and rebuilt only when the layout manager changes.
 */
package com.aldenor.android.bach.vibefeed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.DisplayMetrics;
import android.view.View;

import com.aldenor.android.common.AppUtil;

public class VibeFeedSnapHelper extends SnapHelper {
  // Vertical fling speed at or below which no target position is chosen
  private int flingThreshold = 0;
  private RecyclerView recyclerView;
  private OrientationHelper orientationHelper;

  public VibeFeedSnapHelper() {
    // 133 dp in pixels; at density 3.0 the threshold is 399.
    flingThreshold = (int) (133 * AppUtil.INSTANCE.getDensity());
  }

  @Override
  public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
    // Kept so the scroller can reach the context and the current layout manager.
    this.recyclerView = recyclerView;
    super.attachToRecyclerView(recyclerView);
  }

  @Override
  @Nullable
  public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
    int[] out = new int[2];
    out[0] = 0;
    if (layoutManager.canScrollVertically()) {
      out[1] = this.getOrientationHelper(layoutManager).getDecoratedStart(targetView);
    } else {
      out[1] = 0;
    }

    return out;
  }


  @Override
  @Nullable
  public View findSnapView(RecyclerView.LayoutManager layoutManager) {
    return null;
  }

  /**
   * Picks the child with the smallest decorated start, which is the topmost laid-out child even
   * when it is mostly scrolled off. For starts of -300 and 500 it returns the first. It returns
   * null when no children are laid out.
   */
  private View findClosestChild(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
    int childCount = layoutManager.getChildCount();
    View closestChild = null;
    if (childCount == 0) {
      return null;
    } else {
      int minDistance = Integer.MAX_VALUE;

      for(int i = 0; i < childCount; ++i) {
        View child = layoutManager.getChildAt(i);
        int distance = helper.getDecoratedStart(child);
        if (distance < minDistance) {
          minDistance = distance;
          closestChild = child;
        }
      }

      return closestChild;
    }
  }

  @Override
  public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
    if (Math.abs(velocityY) <= this.flingThreshold) {
      return -1;
    } else {
      int itemCount = layoutManager.getItemCount();
      if (itemCount == 0) {
        return -1;
      } else {
        View currentView = null;
        if (layoutManager.canScrollVertically()) {
          currentView = this.findClosestChild(layoutManager, this.getOrientationHelper
          (layoutManager));
        }

        if (currentView == null) {
          return -1;
        } else {
          int currentPosition = layoutManager.getPosition(currentView);
          if (currentPosition == -1) {
            return -1;
          } else {
            boolean forwardDirection;
            if (layoutManager.canScrollHorizontally()) {
              forwardDirection = velocityX > 0;
            } else {
              forwardDirection = velocityY > 0;
            }

            if (forwardDirection) {
              ++currentPosition;
            }

            return currentPosition;
          }
        }
      }
    }
  }

  @Override
  @Nullable
  protected RecyclerView.SmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
    // Returns null when the layout manager cannot supply scroll vectors. Once the target view is
    // laid out, onTargetFound replaces the default motion with the snap distance, timed from its
    // larger component. A time of 0 leaves the action unchanged.
    return !(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) ? null : new LinearSmoothScroller(recyclerView.getContext()) {
      @Override
      protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
        int[] snapDistances = VibeFeedSnapHelper.this.calculateDistanceToFinalSnap(VibeFeedSnapHelper.this.recyclerView.getLayoutManager(), targetView);
        int dx = snapDistances[0];
        int dy = snapDistances[1];
        int time = this.calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
        if (time > 0) {
          action.update(dx, dy, time, mDecelerateInterpolator);
        }
      }

      @Override
      protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Sets the base speed in milliseconds per pixel; at 480 dpi it is 0.0625, so 1000 px take
        // 62.5 ms before deceleration lengthens the time.
        return 30.0F / (float)displayMetrics.densityDpi;
      }
    };
  }

  /**
   * Always vertical; it is rebuilt only when a different layout manager is passed in.
   */
  public OrientationHelper getOrientationHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
    if (this.orientationHelper == null || this.orientationHelper.getLayoutManager() != layoutManager) {
      this.orientationHelper = OrientationHelper.createVerticalHelper(layoutManager);
    }

    return this.orientationHelper;
  }
}
