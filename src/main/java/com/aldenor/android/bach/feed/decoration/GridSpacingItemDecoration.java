/*
 * Adds spacing around RecyclerView items laid out in a grid or staggered grid by filling each
 * item's offset Rect in getItemOffsets. The span count and orientation come from the layout
 * manager. Each item's column is found from its adapter position, and the spacing is split across
 * columns so that neighbouring items share one gap. Optional flags add spacing before the first
 * row and after the last row, mirror the split for right-to-left layouts, and exclude a leading
 * header item. The setters only change fields, so they take effect the next time offsets are
 * computed.
 */
package com.aldenor.android.bach.feed.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridSpacingItemDecoration
  extends RecyclerView.ItemDecoration
{
  private int horizontalSpacing;
  private boolean includeBottomEdge = false;
  private boolean includeTopEdge = false;
  private boolean isRtl;
  private boolean mHasHeader = false;
  private int verticalSpacing;
  
  public GridSpacingItemDecoration(int spacing)
  {
    setSpacing(spacing);
  }
  
  private int getOrientation(RecyclerView recyclerView)
  {
    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    if ((layoutManager instanceof GridLayoutManager)) {
      return ((GridLayoutManager)layoutManager).getOrientation();
    }
    if ((layoutManager instanceof StaggeredGridLayoutManager)) {
      return ((StaggeredGridLayoutManager)layoutManager).getOrientation();
    }
    // A layout manager of any other kind falls back to 1, the vertical orientation value these
    // layout managers use.
    return 1;
  }
  
  private int getSpanCount(RecyclerView recyclerView)
  {
    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    if ((layoutManager instanceof GridLayoutManager)) {
      return ((GridLayoutManager)layoutManager).getSpanCount();
    }
    if ((layoutManager instanceof StaggeredGridLayoutManager)) {
      return ((StaggeredGridLayoutManager)layoutManager).getSpanCount();
    }
    // Only grid and staggered grid managers report a span count. Any other manager yields -1.
    return -1;
  }
  
  /**
   * In a vertical grid the last row holds the final itemCount % spanCount items, or a full
   * spanCount when the count divides evenly. For example, with 7 items and 3 spans the remainder
   * is 1, so only position 6 qualifies. With 6 items, positions 3 to 5 qualify.
   */
  private boolean isInLastRow(RecyclerView recyclerView, int position, int spanCount, int itemCount)
  {
    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    if ((layoutManager instanceof GridLayoutManager))
    {
      // items left over in an incomplete last row, or a full row
      int remainder = itemCount % spanCount;
      if (position >= itemCount - (remainder != 0 ? remainder : spanCount)) {
        return true;
      }
    }
    else if ((layoutManager instanceof StaggeredGridLayoutManager))
    {
      if (((StaggeredGridLayoutManager)layoutManager).getOrientation() == 1)
      {
        int remainder = itemCount % spanCount;
        if (position >= itemCount - (remainder != 0 ? remainder : spanCount)) {
          return true;
        }
      }
      else if ((position + 1) % spanCount == 0) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state)
  {
    int position = parent.getChildAdapterPosition(view);
    if (this.mHasHeader)
    {
      // the header gets no offsets and is not counted in the grid
      if (position == 0) {
        return;
      }
      // Shifting the position down by one makes the first item after the header column 0 of the
      // first row.
      position--;
    }
    int spanCount = getSpanCount(parent);
    // In vertical LTR mode, with spacing 30 and 3 spans, columns 0, 1 and 2 get left/right of
    // 0/20, 10/10 and 20/0. Adjacent items therefore add up to a 30 gap, for example 20 plus 10,
    // with no spacing at the outer edges.
    int column = position % spanCount;
    int nextColumn = column + 1;
    if (getOrientation(parent) == 1)
    {
      if (this.isRtl)
      {
        // The RTL split keeps spacing at the outer edges. With spacing 30 and 3 spans, column 0
        // gets left 30 and right 10, and column 2 gets left 10 and right 30.
        rect.left = (this.horizontalSpacing - this.horizontalSpacing * column / spanCount);
        rect.right = (nextColumn * this.horizontalSpacing / spanCount);
        if (position < spanCount) {
          rect.top = this.verticalSpacing;
        }
        rect.bottom = this.verticalSpacing;
      }
      else
      {
        rect.left = (column * this.horizontalSpacing / spanCount);
        rect.right = (this.horizontalSpacing - nextColumn * this.horizontalSpacing / spanCount);
        if ((this.includeTopEdge) && (position < spanCount)) {
          rect.top = this.verticalSpacing;
        }
        // The header is subtracted from the adapter count so the last-row test uses the same
        // header-free positions as the column math.
        if ((this.includeBottomEdge) && (isInLastRow(parent, position, spanCount, parent.getAdapter().getItemCount() - (this.mHasHeader ? 1 : 0)))) {
          rect.bottom = this.verticalSpacing;
        }
        // Gaps between rows come from the top offset of every row after the first. The first row
        // gets a top offset only through includeTopEdge.
        if (position >= spanCount) {
          rect.top = this.verticalSpacing;
        }
      }
    }
    else if (this.isRtl)
    {
      rect.top = (this.verticalSpacing - this.verticalSpacing * column / spanCount);
      rect.bottom = (nextColumn * this.verticalSpacing / spanCount);
      if (position < spanCount) {
        rect.left = this.horizontalSpacing;
      }
      rect.right = this.horizontalSpacing;
    }
    else
    {
      // In horizontal grids the roles swap: the column index sets the top and bottom split, and
      // the left and right offsets separate successive columns of items.
      rect.top = (column * this.verticalSpacing / spanCount);
      rect.bottom = (this.verticalSpacing - nextColumn * this.verticalSpacing / spanCount);
      if ((this.includeTopEdge) && (position < spanCount)) {
        rect.left = this.verticalSpacing;
      }
      if ((this.includeBottomEdge) && (isInLastRow(parent, position, spanCount, parent.getAdapter().getItemCount() - (this.mHasHeader ? 1 : 0)))) {
        rect.right = this.verticalSpacing;
      }
      if (position >= spanCount) {
        rect.left = this.horizontalSpacing;
      }
    }
  }
  
  public void setHasHeader(boolean hasHeader)
  {
    this.mHasHeader = hasHeader;
  }
  
  public void setIncludeBottomEdge(boolean includeBottomEdge)
  {
    this.includeBottomEdge = includeBottomEdge;
  }
  
  public void setIncludeTopEdge(boolean includeTopEdge)
  {
    this.includeTopEdge = includeTopEdge;
  }
  
  public void setSpacing(int spacing)
  {
    this.horizontalSpacing = spacing;
    this.verticalSpacing = spacing;
  }
}
