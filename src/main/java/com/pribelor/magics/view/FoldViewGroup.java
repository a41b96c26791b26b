/*
 * Stacks two children, a header on top and a content view below, and scrolls the whole group
 * between 0 and foldHeight so the header folds away as the user drags. onInterceptTouchEvent
 * records where a touch starts and takes a mostly vertical drag once it passes 5 units, when
 * either the current list sits at its top (finger moving down) or the header is not fully folded
 * (finger moving up). onTouchEvent then moves the fold through handleTouchMove and passes each
 * event on to the AbsListView at currentIndex. On release, settleFold animates a half-open fold to
 * 0 or foldHeight. The group also receives its lists' scroll callbacks, re-opens the header when a
 * list comes to rest at its top, and styles two tabs and a slider that follow the pager.
 */
package com.pribelor.magics.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.pribelor.magics.R;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ViewMeasureUtil;

import java.util.ArrayList;
import java.util.List;

public class FoldViewGroup extends ViewGroup implements OnScrollListener {

  /**
   * Called from moveFoldTo with (0, foldHeight, y) on each fold move; may be null.
   */
  private ItemScrollListener navigationListener;
  private View topView;
  private View bottomView;
  /**
   * Set in onMeasure from the top child. The touch paths keep scrollY within [0, foldHeight]: 0
   * shows the whole header and foldHeight scrolls it fully out.
   */
  private int foldHeight;// 可折叠View的高度
  /**
   * onInterceptTouchEvent updates it only when a move passes the 5-unit threshold, while
   * handleTouchMove updates it after every move. Deltas are therefore measured from the last
   * accepted point.
   */
  private float lastTouchY;// 上次触摸的Y坐标
  private float lastTouchX;// 上次触摸的X坐标
  /**
   * Created with two slots by the bind methods; currentIndex picks the list that receives
   * forwarded events and is checked by isTopReached.
   */
  private AbsListView[] listViews;
  /**
   * Extra listeners that get every scroll callback from any bound list, whatever its index.
   */
  private List<OnScrollListener> scrollListeners;
  /**
   * handleTouchMove writes it and settleFold reads it to choose the snap threshold. Note that -1
   * is set when the finger moves down and 1 when it moves up.
   */
  private int scrollDirection;// 滚动方向 -1向上滚动 1向下滚动 0未滚动
  private int currentIndex = 0;
  /**
   * Cleared on UP/CANCEL in both touch paths, so the next onTouchEvent first sends a fresh DOWN to
   * the list.
   */
  private boolean touchStarted;// 是否已分发触摸事件给子组件
  /**
   * While true, onInterceptTouchEvent defers to the ViewGroup default and never takes the gesture.
   * lockFold sets it; unlockFold and attaching to a window clear it.
   */
  private boolean passThrough;
  /**
   * 在接收到动画执行的开始，结束，重复三种事件后所做的相应处理
   */
  private final AnimationListener animationListener = new FoldListener(this);
  private TextView chatTab;
  private TextView circleTab;
  private View slider;
  /**
   * While true, the next SCROLL_STATE_IDLE does not call animateToTop; that idle event then clears
   * it.
   */
  private boolean ignoreScrollState;

  public FoldViewGroup(Context context) {
    super(context);
    initView();
  }

  public FoldViewGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public FoldViewGroup(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  /**
   * 描述：滚动到指定位置并通知导航监听器.
   *
   * @param y 滚动到的Y坐标
   */
  void moveFoldTo(int y) {
    scrollTo(0, y);
    if (navigationListener != null) {
      navigationListener.onItemScrolled(0, foldHeight, y);
    }
  }

  /**
   * 处理触摸移动
   *
   * @param event MotionEvent
   */
  private void handleTouchMove(final MotionEvent event) {
    float y = event.getY();
    // No vertical movement: the direction resets so settleFold uses the 50% threshold.
    if (y == lastTouchY) {
      scrollDirection = 0;
      return;
    }
    // The scroll moves opposite to the finger. With scrollY 100 and the finger going from y 300 to
    // 340, newScrollY = -(40) + 100 = 60, which opens the header by 40.
    int newScrollY = (int) (-(y - lastTouchY) + getScrollY());
    if (y > lastTouchY) {
      // ↓
      scrollDirection = -1;
      if (isTopReached()) {// 如果已经滚到顶部了，控件需要即时响应了
        moveFoldTo(newScrollY < 0 ? 0 : newScrollY);
        if (getCurrentAbsListView() != null) {
          // The list gets the event relabelled as DOWN, so it takes this point as the start of a
          // new gesture while the fold consumes the movement.
          event.setAction(MotionEvent.ACTION_DOWN);
          getCurrentAbsListView().onTouchEvent(event);
        }
      } else {// 如果还没有滚到顶部，则子View需要即时响应
        if (getCurrentAbsListView() != null) {
          getCurrentAbsListView().onTouchEvent(event);/*调用一次ACTION_MOVE*/

        }
      }
    } else {
      // ↑
      scrollDirection = 1;// ↑
      if (isBelowFold()) {// 如果滚动到折叠位置以下，需要快速响应

        // Clamped so an upward drag stops at full fold. With foldHeight 200, scrollY 190 and a
        // 30-unit upward move, 220 becomes 200.
        newScrollY = newScrollY > foldHeight ? foldHeight : newScrollY;
        moveFoldTo(newScrollY);
        event.setAction(MotionEvent.ACTION_DOWN);

        if (getCurrentAbsListView() != null) {
          getCurrentAbsListView().onTouchEvent(event);
        }
      } else { // 跟随触摸位移
        if (getCurrentAbsListView() != null) {
          getCurrentAbsListView().onTouchEvent(event);
        }
      }
    }
    // Skipped only by the early return, where y already equals lastTouchY.
    lastTouchY = y;
  }

  /**
   * Runs on DOWN from onInterceptTouchEvent. It clears any running fold animation, lets the
   * current list see the DOWN through its intercept method, and records the start point that later
   * deltas use.
   */
  private void beginTouch(MotionEvent event) {
    if (getAnimation() != null) {
      clearAnimation();
    }
    if (getCurrentAbsListView() != null) {
      getCurrentAbsListView().onInterceptTouchEvent(event);
    }
    lastTouchY = event.getY();
    lastTouchX = event.getX();
  }

  private void initView() {
  }

  /**
   * True while part of the header is still shown, so an upward drag folds the header before the
   * list scrolls.
   */
  private boolean isBelowFold() {
    return getScrollY() < foldHeight;
  }

  /**
   * True only when a list is bound, the header is not fully shown (scrollY > 0), and the list is
   * either empty or has its first item flush with its top padding. A downward drag then opens the
   * header instead of scrolling the list.
   */
  private boolean isTopReached() {
    boolean topReached = (getCurrentAbsListView() != null && getScrollY() > 0
            && (getCurrentAbsListView().getChildCount() <= 0
            || (getCurrentAbsListView().getFirstVisiblePosition() == 0
            && getCurrentAbsListView().getChildAt(0).getTop() == getCurrentAbsListView().getPaddingTop())));
    return topReached;
  }

  /**
   * Returns null when nothing is bound or currentIndex is past the array, which is why every
   * caller null-checks.
   */
  private AbsListView getCurrentAbsListView() {
    return listViews != null && listViews.length > currentIndex ? listViews[currentIndex] : null;
  }

  /**
   * 如果折叠VIew未完全展开或折叠，则自动展开或折叠
   */
  private void settleFold() {
    // Already fully open (scrollY ≤ 0) or fully folded (scrollY ≥ foldHeight): nothing to settle.
    int scrollY = getScrollY();
    if (scrollY <= 0 || scrollY >= foldHeight) {
      return;
    }
    boolean toTop;
    // The last drag direction biases the snap toward where the finger was heading. With foldHeight
    // 200 and scrollY 150: no movement gives 150 < 100 false, so fold; finger moving down (-1)
    // gives 150 < 160 true, so open; finger moving up (1) gives 150 < 40 false, so fold.
    if (scrollDirection == 0) {
      // 刚刚还没开始滑动
      // 继续展开或收起
      toTop = scrollY < foldHeight * 0.5;
    } else if (scrollDirection == -1) {
      // ↓ 向上滑动
      // 继续展开
      toTop = scrollY < foldHeight * 0.8;
    } else {
      // ↑向下滑动
      // 继续收起
      toTop = scrollY < foldHeight * 0.2;
    }
    FoldAnimation hideAnim = toTop
            ? new FoldAnimation(FoldViewGroup.this, getScrollY(), 0)
            : new FoldAnimation(FoldViewGroup.this, getScrollY(), foldHeight);
    hideAnim.setAnimationListener(animationListener);
    startAnimation(hideAnim);

  }

  /**
   * Touches then pass straight to the children and the next list idle event is ignored. unlockFold
   * restores interception, but ignoreScrollState is cleared only by the next idle event.
   */
  public void lockFold() {
    passThrough = true;
    ignoreScrollState = true;
  }

  /**
   * The slider moves half a screen width per page. On a 1080-wide screen halfWidth is 540, so page
   * 0 at offset 0.5 gives translationX 270 and page 1 at offset 0 gives 540. The cast requires the
   * view's context to be an Activity.
   */
  public void setSliderOffset(int currentIndex, float offset) {
    int halfWidth = AppUtils.getScreenWidth((Activity) getContext()) / 2;
    ViewHelper.setTranslationX(slider, (int) (halfWidth * (currentIndex + offset)));
  }

  /**
   * Routes the list's scroll callbacks through this group; index must be 0 or 1 to fit the
   * two-slot array.
   */
  public void bindListView(int index, AbsListView lv) {
    if (listViews == null) {
      listViews = new AbsListView[2];
    }
    lv.setOnScrollListener(this);
    listViews[index] = lv;
  }

  /**
   * Works like bindListView, but also registers scrollListener for every forwarded callback. A
   * listener already in the list is not added again.
   */
  public void bindListViewWithListener(int index, AbsListView lv, OnScrollListener scrollListener) {
    if (listViews == null) {
      listViews = new AbsListView[2];
    }
    if (scrollListeners == null) {
      scrollListeners = new ArrayList<OnScrollListener>();
    }
    if (!scrollListeners.contains(scrollListener)) {
      scrollListeners.add(scrollListener);
    }
    lv.setOnScrollListener(this);
    listViews[index] = lv;
  }

  public void unlockFold() {
    passThrough = false;
  }

  /**
   * A started animation is cancelled before a new one runs from the current scrollY to 0; a header
   * that is already open returns early.
   */
  public void animateToTop() {
    if (getScrollY() == 0) {
      return;
    }
    Animation currentAnimation = getAnimation();
    if (currentAnimation != null && currentAnimation.hasStarted()) {
      currentAnimation.cancel();
    }
    FoldAnimation anim = new FoldAnimation(this, getScrollY(), 0);
    anim.setAnimationListener(animationListener);
    startAnimation(anim);
  }

  /**
   * Unlike animateToTop, this sets ignoreScrollState, so a list coming to rest at its top does not
   * at once call animateToTop and undo the fold.
   */
  public void animateToFold() {
    if (getScrollY() == foldHeight) {
      return;
    }
    Animation currentAnimation = getAnimation();
    if (currentAnimation != null && currentAnimation.hasStarted()) {
      currentAnimation.cancel();
    }
    ignoreScrollState = true;
    FoldAnimation anim = new FoldAnimation(this, getScrollY(), foldHeight);
    anim.setAnimationListener(animationListener);
    startAnimation(anim);
  }

  /**
   * Hands out this group as a scroll listener, so a list bound elsewhere still reaches the
   * forwarding and the idle handling.
   */
  public OnScrollListener getOnScrollListener() {
    return this;
  }

  @Override
  protected void onAttachedToWindow() {
    // A view that is attached again starts unlocked.
    passThrough = false;
    ignoreScrollState = false;
    super.onAttachedToWindow();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The layout must contain tabChat, tabCircle and sliderNode; the chat tab starts out selected.
    chatTab = (TextView) findViewById(R.id.tabChat);
    circleTab = (TextView) findViewById(R.id.tabCircle);
    styleTab(chatTab, true);
    styleTab(circleTab, false);
    slider = findViewById(R.id.sliderNode);
    // The slider is half the screen wide, one of two tabs, and 10dp tall.
    int width = AppUtils.getScreenWidth((Activity) getContext()) / 2;
    int height = (int) AppUtils.dipToPx(getContext(), 10.0F);
    ViewMeasureUtil.setSize(slider, width, height);

  }

  private void styleTab(TextView tab, boolean selected) {
    // The selected tab uses 15sp text and one colour, the other tab 12sp and a second colour.
    tab.setTextColor(selected ? Color.rgb(101, 52, 104) : Color.rgb(180, 189, 202));
    tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? 15 : 12);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent e) {
    boolean res;
    // Locked: the fold never takes the gesture.
    if (passThrough) {
      res = super.onInterceptTouchEvent(e);
      return res;
    }
    float y = e.getY();
    float x = e.getX();
    switch (e.getAction()) {
      case MotionEvent.ACTION_DOWN:
        beginTouch(e);
        break;
      case MotionEvent.ACTION_MOVE:
        float dx = Math.abs(x - lastTouchX);
        float dy = Math.abs(y - lastTouchY);
        // Moves under 5 units on both axes are ignored and do not move the last point, so small
        // jitters add up until they pass the threshold.
        if (dx > 5 || dy > 5) {
          // Only mostly vertical moves can be taken. Returning true sends the rest of the gesture
          // to onTouchEvent, while horizontal moves stay with the children.
          if (dy > dx) {
            // 上下滑动
            if (y > lastTouchY) {
              // ↓ 向上滑动
              if (isTopReached()) {
                return true;
              }
            } else {
              // ↑向下滑动
              if (isBelowFold()) {
                return true;
              }
            }
          }
          // The last point moves only when the gesture is not taken, so after interception the
          // first handleTouchMove measures from the point before the threshold move.
          lastTouchX = e.getX();
          lastTouchY = e.getY();
        }
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        // A release that reaches here was never intercepted. settleFold still snaps any partial
        // fold, and the list sees the release through its intercept method.
        settleFold();
        if (getCurrentAbsListView() != null) {
          getCurrentAbsListView().onInterceptTouchEvent(e);
        }
        touchStarted = false;
        break;
    }
    res = super.onInterceptTouchEvent(e);
    return res;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // The header sits at the top with the content directly below it; scrolling the group moves
    // both together. Only the first two children are placed.
    topView = getChildAt(0);
    bottomView = getChildAt(1);
    if (topView != null && bottomView != null) {
      int topViewHeight = topView.getMeasuredHeight();
      topView.layout(0, 0, topView.getMeasuredWidth(), topViewHeight);
      bottomView.layout(0, topViewHeight, bottomView.getMeasuredWidth(), topViewHeight + bottomView.getMeasuredHeight());
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    topView = getChildAt(0);
    bottomView = getChildAt(1);
    if (topView != null && bottomView != null) {
      // The top child is measured with its own height spec. The bottom child gets the group's full
      // height spec, so with the header folded away (scrollY = foldHeight) it can fill the group.
      foldHeight = ViewMeasureUtil.getHeight(topView);
      topView.measure(widthMeasureSpec, ViewMeasureUtil.getHeightMeasureSpec(topView));
      bottomView.measure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Forwards each scroll to every registered listener, skipping null entries.
    if (scrollListeners != null) {
      for (OnScrollListener scrollListener : scrollListeners) {
        if (scrollListener != null) {
          scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
      }
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    switch (scrollState) {
      case OnScrollListener.SCROLL_STATE_IDLE:
        // A list that comes to rest at its top with at least one item re-opens the header.
        // animateToTop returns early when the header is already open.
        if (!ignoreScrollState) {
          if (getCurrentAbsListView() != null && getCurrentAbsListView().getChildCount() > 0
                  && (getCurrentAbsListView().getFirstVisiblePosition() == 0
                  && getCurrentAbsListView().getChildAt(0).getTop() == getCurrentAbsListView().getPaddingTop())) {
            animateToTop();
          }
        }
        // Cleared on every idle event, so a lock or animateToFold suppresses just one idle event.
        ignoreScrollState = false;
        break;
    }
    if (scrollListeners != null) {
      for (OnScrollListener scrollListener : scrollListeners) {
        if (scrollListener != null) {
          scrollListener.onScrollStateChanged(view, scrollState);
        }
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    // This is the first event after interception. downEvent is the same object as e, so e's action
    // becomes DOWN: the list starts a fresh gesture, and the switch below routes the event to
    // handleTouchMove.
    if (!touchStarted && listViews != null) {
      MotionEvent downEvent = e;
      downEvent.setAction(MotionEvent.ACTION_DOWN);
      if (getCurrentAbsListView() != null) {
        getCurrentAbsListView().onTouchEvent(downEvent);
      }
      touchStarted = true;
    }
    // DOWN and MOVE both go through the fold logic.
    switch (e.getAction()) {
      case MotionEvent.ACTION_MOVE:
      case MotionEvent.ACTION_DOWN:
        handleTouchMove(e);
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        // Snaps any partial fold and re-arms the synthetic DOWN for the next gesture.
        settleFold();
        touchStarted = false;
        // 继续向下执行，把抬起事件交给列表
      default:
        if (getCurrentAbsListView() != null) {
          getCurrentAbsListView().onTouchEvent(e);
        }
        break;
    }
    // Always consumes, so the rest of the gesture keeps arriving here.
    return true;
  }
  /**
   * Turns drawing caching on or off for each child, skipping null entries.
   */
  void setChildrenCache(boolean flag) {
    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View v = this.getChildAt(i);
      if (v != null) {
        v.setDrawingCacheEnabled(flag);
      }
    }
  }

  /**
   * The new index also changes which list receives forwarded events. The tabs are restyled only
   * once onFinishInflate has found both tabs and the slider.
   */
  public void setCurrentIndex(int index) {
    this.currentIndex = index;
    if (chatTab != null && circleTab != null && slider != null) {
      styleTab(chatTab, index == 0);
      styleTab(circleTab, index == 1);
    }
  }

  /**
   * Follows the pager: the slider moves with the page offset.
   */
  public void onPageScrolled(int position, float offset) {
    setSliderOffset(position, offset);
  }

  public void setIgnoreScrollStateChanged(boolean ignoreScrollState) {
    this.ignoreScrollState = ignoreScrollState;
  }

  public void setOnNavigationScrollListener(ItemScrollListener scrollListener) {
    this.navigationListener = scrollListener;
  }

  /**
   * The chat and circle tabs then show page 0 and page 1 of the pager.
   */
  public void setViewPager(final LViewPager viewPager) {
    // Must run after inflation, since onFinishInflate is where chatTab and circleTab are found.
    chatTab.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        viewPager.setCurrentItem(0);
      }
    });
    circleTab.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        viewPager.setCurrentItem(1);
      }
    });
  }

}
