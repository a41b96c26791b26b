/*
 * A full-screen container that centers its first child as a card. show plays a drop-in animation
 * on the card; hide runs once a down lands outside the card. A vertical drag on the view moves the
 * card through startDrag, dragContent and finishDrag, fading the card's background with its
 * distance from restY. On release the card animates to the bottom edge, to the top, or back to
 * rest. onLayout sets restY, currentY, contentHeight and leftOffset, which the drag methods read.
 */
package com.pribelor.magics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class StandardDialog extends ViewGroup {
	private float lastY;
	private int leftOffset;
	private float velocityY;
	/**
	 * direction is the sign of the last vertical step: 1 down, -1 up, 0 none. finishDrag reads it.
	 */
	private int direction, currentY, contentHeight;
	private VelocityTracker velocityTracker;
	/**
	 * blocked is set on each down outside the card, and touch handling is skipped until the next
	 * down. pendingHide makes the first layout that has a width set the view GONE.
	 */
	private boolean blocked, pendingHide;
	/**
	 * When true, the card cannot be dragged above restY.
	 */
	private boolean lockMoveUp = true;
	public Object obj;
	/**
	 * 1 picks getShowAnimation1; any other value picks getShowAnimation2.
	 */
	private int animationType = 1;
	/**
	 * show ignores a call made within 150 ms of the last toggle, and hide one made within 120 ms.
	 */
	private long lastToggleTime = 0;

	CompletionListener stateListener;
	int restY;
	Animation.AnimationListener closeListener, openListener;
	boolean shown;

	public StandardDialog( Context context) {
		super(context);
		openListener = new StandardDialogAnimationListener(this);
		closeListener = new CloseEndListener(this);
	}

	public StandardDialog( Context context,  AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		openListener = new StandardDialogAnimationListener(this);
		closeListener = new CloseEndListener(this);
	}

	public StandardDialog( Context context,  AttributeSet attrs) {
		super(context, attrs);
		openListener = new StandardDialogAnimationListener(this);
		closeListener = new CloseEndListener(this);
	}

	/**
	 * Moves the card by offsetY from its current top. Alpha falls linearly with distance from
	 * restY over contentHeight plus half the view height. E.g. with contentHeight 400 and height
	 * 1000, a card 300 px away gets 1 - 300/900 = 0.67, about 170 of 255. Below 0.1 the background
	 * snaps back to opaque.
	 */
	private void moveContent(float offsetY) {
		View child = getChildAt(0);
		if (child != null) {
			int t = (int) (child.getTop() + offsetY);
			currentY = t;
			float allHeight = contentHeight + getHeight() * 0.5f;
			float dis = Math.abs(t - restY) * 1.0f;
			float alpha = 1 - dis / allHeight;
			if (child.getBackground() != null) {
				if (alpha < 0.1f) {
					child.getBackground().setAlpha(255);
				} else {
					child.getBackground().setAlpha((int) (alpha * 255));
				}
			}
			// The right edge stays the child's current right, so only the vertical position
			// changes.
			child.layout(leftOffset, t, child.getRight(), contentHeight + t);
		}
	}

	private void layoutAt(int t) {
		View child = getChildAt(0);
		if (child != null) {
			float allHeight = contentHeight + getHeight() * 0.5f;
			float dis = Math.abs(t - restY) * 1.0f;
			float alpha = 1 - dis / allHeight;
			if (alpha < 0.1f) {
				child.getBackground().setAlpha(255);
			} else {
				child.getBackground().setAlpha((int) (alpha * 255));
			}
			child.layout(leftOffset, t, child.getRight(), contentHeight + t);
		}
	}

	/**
	 * Picks flag 1, -1 or 0. After a downward last step, a card below rest goes to the bottom if
	 * it is more than half its height away or moving faster than 500 px/s. E.g. with contentHeight
	 * 400, a card 150 px below at 800 px/s goes. A card above rest returns unless it is at least
	 * half its height away and slower than 500. Direction -1 mirrors this, and with no last step
	 * only distance counts.
	 */
	private void finishDrag( MotionEvent event) {
		if (currentY != restY) {

			float mid = contentHeight * 0.5f;
			int flag = 0;
			if (direction == 1) {
				if (currentY > restY) {
					if (currentY - restY > mid) {
						flag = 1;
					} else {
						if (Math.abs(velocityY) > 500) {
							flag = 1;
						}
					}
				} else {
					if (currentY < restY) {
						if (restY - currentY < mid) {
							flag = 0;
						} else {
							if (Math.abs(velocityY) > 500) {
								flag = 0;
							} else {
								flag = -1;
							}
						}
					}
				}
			} else {
				if (direction == -1) {
					if (restY > currentY) {
						if (restY - currentY > mid) {
							flag = -1;
						} else {
							if (Math.abs(velocityY) > 500) {
								flag = -1;
							}
						}
					} else {
						if (restY < currentY) {
							if (currentY - restY < mid) {
								flag = 0;
							} else {
								if (Math.abs(velocityY) > 500) {
									flag = 0;
								} else {
									flag = 1;
								}
							}
						}
					}
				} else {
					if (restY > currentY) {
						if (restY - currentY > mid) {
							flag = -1;
						}
					} else {
						if (currentY - restY > mid) {
							flag = 1;
						}
					}
				}

			}
			if (flag == 1) {
				// Each delta added to currentY gives the target top: getHeight() for 1, 0 for -1,
				// restY for 0.
				DialogSlideAnimation sa = new DialogSlideAnimation(this, getHeight() - currentY, currentY);
				startAnimation(sa);

			} else if (flag == -1) {
				DialogSlideAnimation sa = new DialogSlideAnimation(this, -currentY, currentY);
				startAnimation(sa);
			} else {
				DialogSlideAnimation sa = new DialogSlideAnimation(this, restY - currentY, currentY);
				startAnimation(sa);
			}

		}
		if (velocityTracker != null) {
			try {
				velocityTracker.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void dragContent( MotionEvent event) {
		float y = event.getY();
		if (y > lastY) {
			direction = 1;
		} else {
			if (y < lastY) {
				direction = -1;
			} else {
				direction = 0;
			}
		}

		if (y != lastY) {
			if (!lockMoveUp) {
				moveContent(y - lastY);
			} else {
				float gap = y - lastY;
				// With the lock on, a step that would carry the card above restY is cut so it
				// lands on restY. E.g. currentY 210, restY 200 and a step of -30 become -10.
				if (currentY + gap < restY) {
					gap = restY - currentY;
				}
				moveContent(gap);
			}
			lastY = y;
			if (velocityTracker != null) {
				velocityTracker.addMovement(event);
				// Velocity is in pixels per second, the unit finishDrag's 500 threshold is in.
				velocityTracker.computeCurrentVelocity(1000);
				velocityY = velocityTracker.getYVelocity();
			}
		}
	}

	/**
	 * Returning false while an animation runs makes onTouchEvent return false, so the rest of the
	 * gesture is not delivered here.
	 */
	private boolean startDrag( MotionEvent event) {
		if (getAnimation() != null) {
			return false;
		}
		lastY = event.getY();
		// The first down obtains the tracker and adds this event. Later downs only clear it, so
		// their velocity starts from the first move.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
			if (velocityTracker != null) {
				velocityTracker.addMovement(event);
			}
		} else {
			velocityTracker.clear();
		}
		return true;
	}

	/**
	 * Fades in while dropping from one parent height above over 300 ms. Then, from 300 ms on, it
	 * swings from 15 degrees to upright over 150 ms with overshoot.
	 */
	private AnimationSet getShowAnimation1() {
		// dialog animator
		AnimationSet showSet = new AnimationSet(false);
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(300);
		showSet.addAnimation(alpha);

		RotateAnimation anim = new RotateAnimation(15f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new OvershootInterpolator(2f));
		anim.setDuration(150);
		anim.setStartOffset(300);
		showSet.addAnimation(anim);

		TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
				-1, Animation.RELATIVE_TO_PARENT, 0);
		translateAnim.setDuration(300);
		showSet.addAnimation(translateAnim);

		return showSet;
	}

	public void show() {
		if (System.currentTimeMillis() - lastToggleTime > 150) {
			setVisibility(View.VISIBLE);
			View child = getChildAt(0);
			if (child != null && child.getBackground() != null) {
				// Opacity is reset because an earlier drag may have lowered it.
				child.getBackground().setAlpha(255);
				child.startAnimation(animationType == 1 ? getShowAnimation1() : getShowAnimation2());
			}
			com.dratatec.basic.views.anim.ViewAnimator.animate(this, 0, 1, new com.dratatec.basic.anim.DelayedAnimation(120));
			shown = true;

			lastToggleTime = System.currentTimeMillis();
		}

	}

	/**
	 * The left and top edges count as inside, the right and bottom edges do not; a null view is
	 * never inside.
	 */
	public boolean isInside( View view, float x, float y) {
		if (view == null) {
			return false;
		} else {
			int left = view.getLeft();
			int right = view.getRight();
			int top = view.getTop();
			int bottom = view.getBottom();

			return x >= left && x < right && y >= top && y < bottom;
		}
	}

	public void hide() {
		if (System.currentTimeMillis() - lastToggleTime > 120) {
			com.dratatec.basic.views.anim.ViewAnimator.animate(this, 1, 0, new StandardDialogHideTask(this, 120));
			lastToggleTime = System.currentTimeMillis();
		}
	}

	public boolean isOpen() {
		return shown;
	}

	@Override
	protected int computeHorizontalScrollOffset() {

		return super.computeHorizontalScrollOffset();
	}

	public Object getObj() {
		return obj;
	}

	/**
	 * Fades from 0.3 to 1 while sliding down from 15% of the parent height above, with overshoot,
	 * over 300 ms.
	 */
	public Animation getShowAnimation2(){
		AnimationSet animationSet = new AnimationSet(false);
		AlphaAnimation alpha = new AlphaAnimation(0.3f, 1 );
		animationSet.addAnimation(alpha);
		TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0 , Animation.RELATIVE_TO_PARENT, 0 , Animation.RELATIVE_TO_PARENT, -0.15f ,
				Animation.RELATIVE_TO_PARENT, 0 );
		translateAnim.setInterpolator(new OvershootInterpolator(3f) );
		animationSet.setDuration(300);
		animationSet.addAnimation( translateAnim );
		return animationSet;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The view stays unseen until the first laid-out pass sets it GONE, and only show makes it
		// visible.
		setVisibility(INVISIBLE);
		pendingHide = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		if (velocityTracker != null) {
			try {
				velocityTracker.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
			velocityTracker = null;
		}
		super.onDetachedFromWindow();

	}

	@Override
	public boolean onFilterTouchEventForSecurity( MotionEvent event) {
		return super.onFilterTouchEventForSecurity(event);
	}

	@Override
	public boolean onInterceptTouchEvent( MotionEvent event) {
		View child = getChildAt(0);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A down outside the card starts hide and takes the gesture, so the children never see
			// it.
			blocked = !isInside(child, event.getX(), event.getY());
			if (blocked) {
				hide();
				return true;
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			View child = getChildAt(i);
			if (child == null) {
				continue;
			}

			// Each child is centered, and the drag methods use the values of the last child laid
			// out.
			l = com.dratatec.basic.util.ViewMeasureUtil.getWidth(child);
			leftOffset = (getWidth() - l) / 2;

			contentHeight = com.dratatec.basic.util.ViewMeasureUtil.getHeight(child);
			t = (getHeight() - contentHeight) / 2;
			// Every layout resets currentY to rest, so a drag offset does not survive a relayout.
			currentY = restY = t;
			child.layout(leftOffset, t, l + leftOffset, t + contentHeight);
		}
		if (pendingHide && getWidth() > 0) {
			pendingHide = false;
			setVisibility(GONE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			View child = getChildAt(i);
			if (child == null) {
				continue;
			}
			com.dratatec.basic.util.ViewMeasureUtil.measure(child, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public boolean onTouchEvent( MotionEvent event) {
		// processed starts true, so moves and ups are kept even while blocked; only a refused
		// startDrag returns false.
		boolean processed = true;
		if (!blocked) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				processed = startDrag(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				finishDrag(event);
				break;
			case MotionEvent.ACTION_MOVE:
				dragContent(event);
				break;
			}
		}
		return processed;
	}

	public void setAnimationType(int animationType) {
		this.animationType = animationType;
	}

	public void setLockMoveUp(boolean lock) {
		this.lockMoveUp = lock;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public void setOnStateListener(CompletionListener stateListener) {
		this.stateListener = stateListener;
	}

	@Override
	public void setOnTouchListener(android.view.View.OnTouchListener l) {
		super.setOnTouchListener(l);
	}

}
