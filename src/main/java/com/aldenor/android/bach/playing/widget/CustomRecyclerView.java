/*
 * Makes a RecyclerView ask its parent not to intercept touches from the moment a finger goes down
 * until the gesture ends.
 */
package com.aldenor.android.bach.playing.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomRecyclerView
  extends RecyclerView
{
  public CustomRecyclerView(Context context)
  {
    this(context, null);
  }
  
  public CustomRecyclerView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    // keep the parent from stealing the gesture while a touch is in progress
    switch (event.getAction())
    {
    default: 
      break;
    case 1: 
    case 3: 
      // Action 1 is up and 3 is cancel, so interception is allowed again once the gesture
      // finishes. Action 0, a new press, blocks it.
      getParent().requestDisallowInterceptTouchEvent(false);
      break;
    case 0: 
      getParent().requestDisallowInterceptTouchEvent(true);
    }
    return super.dispatchTouchEvent(event);
  }
}
