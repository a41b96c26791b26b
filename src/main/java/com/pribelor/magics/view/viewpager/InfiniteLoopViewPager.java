/*
 * A LoopViewPager that advances one page every interval milliseconds through a Handler message
 * loop. startAutoScroll sends message 1, which schedules message 0; each 0 moves to the next page
 * and schedules another while autoScrolling is true and paused is false. A touch down stops the
 * loop, and lifting or cancelling restarts it. setCurrentItem shifts every position by the
 * adapter's real count times 100000, so the pager starts far from position 0 and can scroll
 * backwards.
 */
package com.pribelor.magics.view.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InfiniteLoopViewPager extends LoopViewPager implements Handler.Callback {

  /**
   * Delay in milliseconds between automatic page moves.
   */
  private int interval = 2500;
  public boolean paused;
  public boolean autoScrolling;
  private Handler handler = new Handler(this);

  public InfiniteLoopViewPager(Context context) {
    this(context, null);
  }

  public InfiniteLoopViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private int getOffsetAmount() {
    if (getAdapter() instanceof InfinitePagerAdapter) {
      InfinitePagerAdapter adapter = (InfinitePagerAdapter) getAdapter();
      // This value does not matter, as long as it is a multiple of getRealCount()
      return adapter.getRealCount() * 100000;
    } else {
      return 0;
    }
  }

  public void stopAutoScroll() {
    autoScrolling = false;
    paused = true;
    handler.removeCallbacksAndMessages(null);
  }

  public void startAutoScroll() {
    autoScrolling = true;
    paused = false;
    handler.sendEmptyMessage(1);
  }

  public void releaseHandler() {
    if (null != handler) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
  }

  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        stopAutoScroll();
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Pending messages are cleared before the restart so a lift never leaves two scroll loops
        // running.
        handler.removeCallbacksAndMessages(null);
        startAutoScroll();
        break;
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override public boolean handleMessage(Message msg) {
    switch (msg.what) {
      // Message 0 advances a page and reschedules itself; message 1 only schedules the first 0.
      case 0:
        // scroll to the next page, then schedule the following step
        moveToItem(getCurrentItem() + 1, true);
        if (autoScrolling && !paused && null != handler) {
          handler.sendEmptyMessageDelayed(0, interval);
        }
        break;
      case 1:
        // start the auto scroll cycle
        if (autoScrolling && !paused && null != handler) {
          handler.sendEmptyMessageDelayed(0, interval);
        }
        break;
      default:
        break;
    }

    return false;
  }

  @Override public void setAdapter(BasePagerAdapter adapter) {
    super.setAdapter(adapter);
    setCurrentItem(0);
  }

  @Override public void setCurrentItem(int item) {
    // Example: with a real count of 4, item 0 maps to 400000. An adapter with a nonzero getCount
    // must be set before this is called.
    super.setCurrentItem(getOffsetAmount() + (item % getAdapter().getCount()));
  }

  @Override public void setOffscreenPageLimit(int limit) {
    super.setOffscreenPageLimit(limit);
  }
}
