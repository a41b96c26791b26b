/*
 * A ListView whose rows the user can drag sideways. When a drag ends, the row animates off past
 * its width if it moved at least a quarter of the screen width, and otherwise back to zero.
 * onTouchEvent picks the touched row on down, decides on each move whether the gesture is a
 * horizontal slide or a vertical scroll, and shifts the row's translationX. On up, settleSlide
 * starts the animation. touchedView stays set until the leave or back listener or animateBack
 * clears it, and new downs are refused until then.
 */
package com.pribelor.magics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dratatec.basic.adapter.BasicAdapter;
import com.nineoldandroids.view.ViewHelper;

public class SlideDeleteListView extends ListView {
	/**
	 * Stays true while this view handles the gesture itself; the return value of onTouchEvent
	 * depends on it.
	 */
	private boolean dragging;
	// 0: undecided, 1: horizontal slide, 2: vertical scroll
	private int scrollState;
	private float downY, downX;
	/**
	 * onAttachedToWindow replaces the 120 px default with a quarter of the screen width, e.g. 270
	 * on a 1080 px screen. startX keeps the down x for the direction check on up, while downX
	 * follows the latest x.
	 */
	private float slideThreshold = 120, startX;
	/**
	 * The row being slid or still animating; while it is non-null, a new down is refused.
	 */
	View touchedView;
	boolean left;
	public boolean clicking;
	int position;

	SlideDeleteListener listener;
	/**
	 * 0 allows left slides only, 1 right slides only, 2 both; set through setBothDirections.
	 */
	private int mode;
	private boolean absAnimation;

	private com.dratatec.basic.anim.AnimationEndListener leave = new SlideDeleteRemoveListener(this);
	private com.dratatec.basic.anim.AnimationEndListener back = new SlideDeleteResetListener(this);
	BasicAdapter adapter;

	public SlideDeleteListView(Context context) {
		super(context);
	}

	public SlideDeleteListView(Context context,  AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		slideThreshold = com.dratatec.basic.util.AppUtils.screenWidth * 0.25f;
	}

	@Override
	public boolean onTouchEvent( MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (touchedView == null) {
				downY = event.getY();
				startX = event.getX();
				downX = event.getX();
				dragging = true;
				scrollState = 0;
				int position = pointToPosition((int) downX, (int) downY);
				// pointToPosition gives -1 off any row, and this range check rejects that; an
				// adapter must already be set.
				if (position >= 0 && position < adapter.getCount()) {
					this.position = position;
					int n = getChildCount();
					for (int i = 0; i < n; i++) {
						View child = getChildAt(i);
						if (child == null) {
							continue;
						}
						if (downY >= child.getTop() && downY <= child.getTop() + child.getHeight()) {
							// touched view
							touchedView = child;
							clicking = true;
							if (listener != null) {
								// The click is reported at down, before it is known whether the
								// gesture becomes a slide.
								listener.onItemClick(this.position);
							}
							break;
						}
					}
				}
			} else {
				return false;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			float x = event.getX();
			float y = event.getY();
			// downX moves on every sample but downY stays at the down point, so x is checked per
			// step and y from the start.
			if (Math.abs(downX - x) > 5f || Math.abs(downY - y) > 5f) {
				clicking = false;
			}
			if (scrollState == 0 || scrollState == 2) {
				// Horizontal wins only when the step beats the vertical distance by 5 px and
				// points the way mode allows. A state of 2 is checked again on every move, so a
				// scroll can still turn into a slide.
				if (Math.abs(downX - x) - 5 > Math.abs(downY - y)) {
					if (mode == 0 && x - downX < 0) {
						scrollState = 1;
						dragging = true;
					} else if (mode == 1 && x - downX > 0) {
						scrollState = 1;
						dragging = true;
					} else if (mode == 2) {
						scrollState = 1;
						dragging = true;
					}
				} else {
					scrollState = 2;
					dragging = false;
					// A vertical scroll closes any opened rows, animated or at once depending on
					// setScrollOpenAnimation.
					if (adapter != null && adapter.getOpenedCount() != 0) {
						if (absAnimation) {
							adapter.startCloseAnimation(0);
						} else {
							adapter.closeAll();
						}
					}
				}
			}
			if (dragging && touchedView != null) {
				// The step since the previous sample, because downX is updated at the end of every
				// move.
				int offset = (int) (x - downX);
				// Mode 0 keeps the row's translationX at or below zero and mode 1 at or above zero.
				// Mode 2 has no bound.
				if (mode == 0 && ViewHelper.getTranslationX(touchedView) + offset <= 0) {
					setFilling(x);
				} else if (mode == 1 && ViewHelper.getTranslationX(touchedView) + offset >= 0) {
					setFilling(x);
				} else if (mode == 2) {
					setFilling(x);
				}
				if (listener != null) {
					// Reports on every move whether the row is at or past the threshold.
					if (Math.abs(ViewHelper.getTranslationX(touchedView)) >= slideThreshold) {
						listener.onSlideStateChanged(position, true);
					} else {
						listener.onSlideStateChanged(position, false);
					}
				}
			}
			downX = x;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			// A tap reports start and end back to back and frees the row without any animation.
			if (clicking) {
				if (listener != null) {
					listener.onSlideStart(position);
					listener.onSlideEnd(position);
				}
				touchedView = null;
			} else if (touchedView != null) {
				// The direction comes from the whole gesture, down x against up x, not from the
				// last step.
				left = startX > event.getX() ? true : false;
				settleSlide();
			}
			dragging = false;
			break;
		}

		return dragging || super.onTouchEvent(event);
	}

	private void settleSlide() {
		// Past the threshold the row animates to -width when it moved left and to twice its width
		// when it moved right. E.g. a 400 px row dragged right to 150 with a 100 px threshold
		// animates from 150 to 800.
		if (Math.abs(ViewHelper.getTranslationX(touchedView)) >= slideThreshold) {
			int start = (int) ViewHelper.getTranslationX(touchedView);
			int end = left ? -touchedView.getWidth() : (2 * touchedView.getWidth());
			SlideDeleteSlideAnimation off = new SlideDeleteSlideAnimation(this, start, end);
			off.setAnimationListener(leave);
			touchedView.startAnimation(off);

		} else {
			animateBack();
		}
	}

	private void setFilling(float x) {
		ViewHelper.setTranslationX(touchedView, ViewHelper.getTranslationX(touchedView) + (x - downX));
	}

	private void animateBack() {
		int start = (int) ViewHelper.getTranslationX(touchedView);
		// A row already at rest needs no animation, so it is freed at once.
		if (start == 0) {
			touchedView = null;

		} else {
			SlideDeleteSlideAnimation sa = new SlideDeleteSlideAnimation(this, start, 0);
			sa.setAnimationListener(back);
			touchedView.startAnimation(sa);
		}
	}

	/**
	 * 设置Listener
	 * 
	 * @param listener
	 * 
	 */
	public void setSlideDeleteListener(SlideDeleteListener listener) {
		this.listener = listener;
	}

	public void setBothDirections(int mode) {
		this.mode = mode;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any adapter that is not a BasicAdapter throws ClassCastException here.
		this.adapter = (BasicAdapter) adapter;
		super.setAdapter(adapter);
	}

	public void setScrollOpenAnimation(boolean absAnimation) {
		this.absAnimation = absAnimation;
	}

}
