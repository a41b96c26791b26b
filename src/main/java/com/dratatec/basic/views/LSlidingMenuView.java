/*
 * A two-child horizontal container that slides a left menu open and closed by scrolling its own
 * content. The children sit side by side, the first forced to the menu width, and the view starts
 * scrolled by that width so only the second child shows; scrollX 0 is open and scrollX equal to
 * the menu width is closed. Drags move the scroll directly, a release starts a Scroller snap to
 * one of those two ends, and computeScroll runs the snap and records the open state when it ends.
 * In COVER mode the real menu is hidden during motion, and a bitmap snapshot in the supplied image
 * view is animated through SlidingMenuAnim instead.
 */
package com.dratatec.basic.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.dratatec.basic.util.Logger;

/**
 * 主项目中的左右View滑动事件
 */
public class LSlidingMenuView extends ViewGroup {
	/**
	 * Factor applied to drag distance once the scroll would leave 0..LEFT_VIEW_WIDTH, so the panel
	 * resists being pulled past its ends.
	 */
	private static final double PULL_RATIO = 0.5;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	public static final int SLIDING_MENU_TILE = 0;
	public static final int SLIDING_MENU_COVER = 1;
	private SlidingMenuAnim slidingMenuAnim;
	private LImageView3d slidingMenuImage;
	private float lTouchX;
	private int lTouchSlop;
	private Scroller scroller;
	/**
	 * Compared only with REST and SCROLLING; any nonzero value makes onInterceptTouchEvent take
	 * every later MOVE event.
	 */
	public int lTouchState = 0;
	private boolean LEFT_VIEW_STATE;// left显示是Open 反之Close
	private boolean lSlidingOutBorder;
	/**
	 * Menu width in pixels, resolved once in onMeasure; it is also the scroll offset of the closed
	 * state.
	 */
	private int LEFT_VIEW_WIDTH = 0;
	private boolean PULL_DIRECTION;// 左右滑动方向标识 true向右拖动 false向左拖动
	/**
	 * Guard for the ACTION_UP snap rules: the rule that picks a target flips it to false so later
	 * rules skip, and it is reset to true at the end of ACTION_UP.
	 */
	private boolean enter = true;
	private int DURATION_TIME = 350; // 动画滑动时间
	/**
	 * Set when a snap starts, so that computeScroll updates LEFT_VIEW_STATE only once, when that
	 * snap finishes.
	 */
	private boolean isSlidingState;
	private boolean firstScrollFulfil; // 是否已完成首次滚动到菜单收起的位置
	private boolean isLeftSlidingState = true;
	/**
	 * True until the first COVER-mode down or openMenu call, which takes the first menu snapshot.
	 */
	private boolean first = true;
	private int slidingMenuState;

	public LSlidingMenuView(Context context) {
		super(context);
		init(context);
	}

	public LSlidingMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LSlidingMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Shared by all constructors; the density-scaled touch slop is the distance a finger must
	 * travel before a drag counts as a horizontal scroll.
	 */
	void init(Context context) {
		first = true;
		enter = true;
		isLeftSlidingState = true;
		scroller = new Scroller(context);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		lTouchSlop = configuration.getScaledTouchSlop();
	}

	private void firstDown() {
		first = false;
		refreshSlidingMenuImage();
	}

	@Override
	public void scrollTo(int x, int y) {
		// Requests a redraw after every scroll, including each snap step driven from
		// computeScroll.
		super.scrollTo(x, y);
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only the first two children take part; with fewer than two, only super's measuring
		// happens.
		View child0 = this.getChildAt(0), child2 = this.getChildAt(1);
		if (child0 != null && child2 != null) {
			// 默认设置
			if (LEFT_VIEW_WIDTH <= 0) {
				android.view.ViewGroup.LayoutParams lp = child0
						.getLayoutParams();
				if (lp != null) {
					LEFT_VIEW_WIDTH = lp.width;
				}
				if (LEFT_VIEW_WIDTH <= 0) {
					LEFT_VIEW_WIDTH = child0.getMeasuredWidth();
				}
			}

			// Runs once, at the first pass where a width is known, so the view starts closed with
			// the second child in view.
			if (!firstScrollFulfil && LEFT_VIEW_WIDTH > 0) {
				firstScrollFulfil = true;
				scrollTo(LEFT_VIEW_WIDTH, 0);
			}

			// The menu gets exactly its width and the content gets the parent's spec; with width
			// 300 on a 1080 screen the children lie at 0..300 and 300..1380, and the view is
			// scrolled by 300.
			child0.measure(MeasureSpec.makeMeasureSpec(LEFT_VIEW_WIDTH,
					MeasureSpec.EXACTLY), heightMeasureSpec);
			child2.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int count = this.getChildCount();

		// Places children left to right at their measured widths; GONE children take no space.
		for (int i = 0; i < count; i++) {
			View v = this.getChildAt(i);
			if (v != null && v.getVisibility() != View.GONE) {
				final int childWidth = v.getMeasuredWidth();
				v.layout(childLeft, 0, childLeft + childWidth,
						v.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 左侧打开或允许左侧滑动时,横向滑动超过阈值后拦截事件,避免事件向下传递
		if (this.LEFT_VIEW_STATE || this.isLeftSlidingState) {
			final int action = ev.getAction();
			// Once a gesture is scrolling, every later move belongs to this view.
			if (action == MotionEvent.ACTION_MOVE && lTouchState != 0) {
				return true;
			}
			final float x = ev.getX();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lTouchX = x;
				// A down while a snap is still running counts as scrolling, so the user can catch
				// the moving panel.
				lTouchState = scroller.isFinished() ? TOUCH_STATE_REST
						: TOUCH_STATE_SCROLLING;

				if (this.first && slidingMenuState == SLIDING_MENU_COVER) {
					firstDown();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				final int xDiff = (int) Math.abs(x - lTouchX);
				if (xDiff > lTouchSlop) {
					lTouchState = TOUCH_STATE_SCROLLING;
					enableChildrenCache();
				}
				break;
			case MotionEvent.ACTION_UP:
				clearChildrenCache();
				lTouchState = TOUCH_STATE_REST;
				break;
			case MotionEvent.ACTION_CANCEL:
				clearChildrenCache();
				lTouchState = TOUCH_STATE_REST;
				break;
			}
			// Returning true hands the rest of the gesture to onTouchEvent.
			return lTouchState != TOUCH_STATE_REST;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 处理左右移动的事件,不满足滑动条件时交给super.onTouchEvent处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the menu is closed and left sliding is disabled, touches get the default handling.
		if (this.LEFT_VIEW_STATE || this.isLeftSlidingState) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Stopping the Scroller freezes the panel where it is, so the drag continues from
				// that point.
				if (this.scroller != null && !this.scroller.isFinished()) {
					this.scroller.abortAnimation();
				}
				lTouchX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// In COVER mode, dragging from the open state hides the real menu and leaves the
				// snapshot showing.
				if (LSlidingMenuView.this.LEFT_VIEW_STATE
						&& slidingMenuState == SLIDING_MENU_COVER) {
					View v = this.getChildAt(0);
					if (v != null)
						v.setVisibility(View.INVISIBLE);
				}
				// 记录按下X坐标和 当前的父类的LEFT距离

				// 如果当前View的LEFT在0-LEFT_VIEW_WIDTH这段距离
				// 直接移动与事件移动相同的距离

				// 如果父类的LEFT小于0或者大于LEFT_VIEW_WIDTH
				// 移动事件移动坐标范围变成原来的PULL_RATIO比例并且父类LEFT有一个跳跃

				int offX = (int) (lTouchX - event.getX());
				// 父类的最小LEFT可以是0,最大LEFT可以是LEFT_VIEW_WIDTH
				// 移动时候父类的滚动的范围不可以超出 父类的LEFT最大值和最小值
				if (this.getScrollX() + offX >= 0
						&& this.getScrollX() + offX <= LEFT_VIEW_WIDTH) {
					offX = (int) (lTouchX - event.getX());
				} else { // 父类左右滚动超过了0-LEFT_VIEW_WIDTH
					// Example: width 300, scrollX 10 and a 40 px move to the right give 10-40 < 0,
					// so offX becomes 0.5*-40 = -20.
					offX = (int) (PULL_RATIO * ((lTouchX - event.getX())));
				}

				// 存下每次move动作时候 滑动的方向
				PULL_DIRECTION = lTouchX == event.getX() ? PULL_DIRECTION
						: lTouchX < event.getX() ? true : false;
				// 父类移动时候的LEFT值不能超过 LEFT_VIEW_WIDTH和0
				if (!lSlidingOutBorder) {
					// Unless out-of-border sliding is on, the step is clamped: a rightward drag
					// never scrolls below 0, and a leftward one never past LEFT_VIEW_WIDTH
					// (scrollX 280, width 300, step 50 becomes 20).
					if (PULL_DIRECTION && this.getScrollX() + offX < 0) {
						offX = 0;
					}
					if (!PULL_DIRECTION && this.getScrollX() + offX > LEFT_VIEW_WIDTH) {
						offX = LEFT_VIEW_WIDTH - this.getScrollX();
					}
				}
				this.scrollBy(offX, 0);
				slidingMenuAnim();
				// Distance is measured per event, so the reference point follows each MOVE.
				lTouchX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				// The snap target starts at the current scroll, raised to 0 if the panel is pulled
				// past the open end.
				int touchUpOffX = this.getScrollX();
				if (this.getScrollX() < 0)
					touchUpOffX = 0;
				// 只有在这个移动中,向左移动到超过LEFT_VIEW_WIDTH范围状态的时候才会进入
				if (enter && this.getScrollX() > LEFT_VIEW_WIDTH) {
					// Past the closed end: snap closed and skip the direction rules.
					touchUpOffX = LEFT_VIEW_WIDTH;
					enter = !enter;
				}
				// 松开按下的时候,最后移动方向向右,并且距离已经移动三分之一以上这个范围(跳跃的LEFT位置不包括在内,不包括在计算范围内)
				if (enter && LSlidingMenuView.this.PULL_DIRECTION) {
					// Last move was rightward, so the menu opens if at least a third of it is
					// revealed; with width 300, scrollX 190 leaves 110 ≥ 100 and targets 0, while
					// scrollX 220 leaves 80 and targets 300.
					if (LEFT_VIEW_WIDTH - this.getScrollX() >= LEFT_VIEW_WIDTH / 3) {
						touchUpOffX = 0;
					} else {
						touchUpOffX = LEFT_VIEW_WIDTH;
					}
					enter = !enter;
				}

				// 最后离开的时候,移动方向向左,且移动方向的距离超过LEFT_VIEW_WIDTH三分之一
				if (enter && !LSlidingMenuView.this.PULL_DIRECTION) {
					// Last move was leftward, so the menu closes once scrollX reaches a third of
					// the width; with width 300, 120 closes and 60 reopens.
					if (this.getScrollX() >= LEFT_VIEW_WIDTH / 3) {
						touchUpOffX = LEFT_VIEW_WIDTH;
					} else {
						touchUpOffX = 0;
					}
				}

				// Lets computeScroll record open or closed once this snap ends.
				LSlidingMenuView.this.isSlidingState = true;

				// 这里动画滚动X偏移坐标指定了 父类滑动坐标最大值和最小值之间的范围
				this.scroller.startScroll(this.getScrollX(), 0, touchUpOffX
						- this.getScrollX(), 0, DURATION_TIME);
				invalidate();

				enter = true;
				lTouchState = TOUCH_STATE_REST;
				break;
			case MotionEvent.ACTION_CANCEL:
				lTouchState = TOUCH_STATE_REST;
				break;
			}
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	private void slidingMenuAnim() {
		if (slidingMenuAnim != null && slidingMenuImage != null
				&& slidingMenuImage.getVisibility() == View.VISIBLE) {
			slidingMenuAnim.anim(slidingMenuImage, this.getScrollX(),
					LEFT_VIEW_WIDTH);
		}
	}

	@Override
	public void computeScroll() {
		// Each frame advances the snap and updates the snapshot animation; the else branch runs
		// only once the Scroller reports it is done.
		if (this.scroller.computeScrollOffset()) {
			this.scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
			slidingMenuAnim();
			postInvalidate();
		} else {
			View v = this.getChildAt(0);
			if (v != null) {
				// Open/closed state is recorded only when a snap, open or close has just ended.
				// In COVER mode, open shows the real menu and closed replaces it with a fresh
				// snapshot.
				if (isSlidingState) {
					if (this.getScrollX() <= 0) {
						LEFT_VIEW_STATE = true;
						if (slidingMenuState == SLIDING_MENU_COVER)
							v.setVisibility(View.VISIBLE);
					} else {
						LEFT_VIEW_STATE = false;
						if (slidingMenuState == SLIDING_MENU_COVER)
							refreshSlidingMenuImage();
					}
					isSlidingState = false;
				}
			}
		}
	}

	/**
	 * Turns on the drawing cache of every child while dragging; clearChildrenCache turns it off on
	 * up or cancel.
	 */
	void enableChildrenCache() {
		final int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			final View layout = (View) this.getChildAt(i);
			if (layout != null)
				layout.setDrawingCacheEnabled(true);
		}
	}

	void clearChildrenCache() {
		final int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			final View layout = (View) this.getChildAt(i);
			if (layout != null)
				layout.setDrawingCacheEnabled(false);
		}
	}

	/**
	 * 关闭左侧菜单
	 */
	public void closeMenu() {
		// Does nothing when already closed; otherwise snaps to LEFT_VIEW_WIDTH over DURATION_TIME.
		if (this.getScrollX() != LEFT_VIEW_WIDTH) {
			if (slidingMenuState == SLIDING_MENU_COVER) {
				View v = this.getChildAt(0);
				if (v != null)
					v.setVisibility(View.INVISIBLE);
			}
			isSlidingState = true;
			scroller.startScroll(this.getScrollX(), 0, LEFT_VIEW_WIDTH
					- this.getScrollX(), 0, DURATION_TIME);
			lTouchState = TOUCH_STATE_REST;
			invalidate();
		}
	}

	/**
	 * 打开左侧菜单
	 */
	public void openMenu() {
		// Does nothing at scrollX 0; the first call in COVER mode takes the first snapshot before
		// hiding the menu.
		if (this.getScrollX() > 0) {
			if (this.first && slidingMenuState == SLIDING_MENU_COVER) {
				firstDown();
			}
			if (slidingMenuState == SLIDING_MENU_COVER) {
				View v = this.getChildAt(0);
				if (v != null)
					v.setVisibility(View.INVISIBLE);
			}

			isSlidingState = true;
			this.scroller.startScroll(this.getScrollX(), 0, -this.getScrollX(),
					0, DURATION_TIME);
			lTouchState = TOUCH_STATE_REST;
			invalidate();
		}
	}

	public boolean isOpen() {
		return this.LEFT_VIEW_STATE;
	}

	public boolean islSlidingOutBorder() {
		return lSlidingOutBorder;
	}

	/**
	 * @param slidingMenuState
	 *            默认值:LSlidingMenuView.SLIDING_MENU_TILE
	 */
	public void setSlidingMenuState(int slidingMenuState) {
		this.slidingMenuState = slidingMenuState;
	}

	public void setSlidingOutBorder(boolean slidingOutBorder) {
		this.lSlidingOutBorder = slidingOutBorder;
	}

	public void setSlidingMenuImage(LImageView3d slidingMenuImage) {
		this.slidingMenuImage = slidingMenuImage;
	}

	/**
	 * @param isLeftSlidingState
	 *            默认值:true
	 */
	public void setLeftSlidingState(boolean isLeftSlidingState) {
		this.isLeftSlidingState = isLeftSlidingState;
	}

	public void setSlidingMenuAnim(SlidingMenuAnim slidingMenuAnim) {
		// setSlidingMenuState(SLIDING_MENU_COVER) must come first, otherwise the animator is
		// dropped and an error is logged.
		if (this.slidingMenuState == SLIDING_MENU_COVER) {
			this.slidingMenuAnim = slidingMenuAnim;
		} else {
			Logger.e("仅当 SLIDING_MENU_STATE == SLIDING_MENU_COVER 时可以设置slidingMenuAnim");
		}
	}

	public interface SlidingMenuAnim {
		public void anim(LImageView3d slidingMenuImage, float xy, float Width);// xy取值0-Width:因为调用此接口时间是左侧菜单收起时比对x,当x=0时,动画最终要达到的效果是:显示整张图片
	}

	/**
	 * Copies the first child's drawing cache into a bitmap of the child's size, gives it to the
	 * image view, then hides the real menu; slidingMenuImage must be set before this runs.
	 */
	public void refreshSlidingMenuImage() {
		View v = this.getChildAt(0);
		if (v != null) {
			v.setDrawingCacheEnabled(true);
			this.slidingMenuImage.setBitmap(Bitmap.createBitmap(
					v.getDrawingCache(), 0, 0, v.getWidth(), v.getHeight()));
			v.setDrawingCacheEnabled(false);
			v.setVisibility(View.INVISIBLE);
		}
	}
}
