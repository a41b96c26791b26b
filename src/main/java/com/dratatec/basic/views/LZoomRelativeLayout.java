/*
 * A RelativeLayout that acts as one pressable button. It intercepts every touch from its children,
 * shrinks about its center on press and springs back on release or cancel. It fires its own click
 * listener only when the gesture was not judged a move. A move is judged from finger travel and
 * from the vertical velocity of a VelocityTracker, which is reused across gestures and recycled on
 * detach. A string can be attached with setObj and read back with getObj.
 */
package com.dratatec.basic.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

/**
 * 按下时缩放的RelativeLayout
 */
public class LZoomRelativeLayout extends RelativeLayout {
	private boolean isMove;// 按下后是否有移动，多用于区分是点击还是移动事件
	private View.OnClickListener click;// 自定义监听OnClick 当button有移动后屏蔽
	/**
	 * Size on press as a fraction of full size; 0.9 shrinks the view to 90% about its center.
	 */
	private float scale = (float) 0.9;// 缩放比例
	private ScaleAnimation animation1, animation2;// 缩放
	private String obj;// 数据存储对象
	/**
	 * ox and oy hold the down position; velocity is the latest vertical speed in pixels per
	 * second.
	 */
	private float ox, oy, velocity;
	private VelocityTracker vTracker;

	public LZoomRelativeLayout(Context context) {
		super(context);
	}

	public LZoomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LZoomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (vTracker != null) {
			try {
				vTracker.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
			vTracker = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Children never receive touches, so clicks come only from this view's own listener.
		return true;// 拦截touch事件
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		if (getVisibility() != View.VISIBLE)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			ox = event.getX();
			oy = event.getY();
			// Both animations are built once, using the scale at the first press; later setScale
			// calls do not change them.
			if (animation1 == null) {
				animation1 = new ScaleAnimation(1f, scale, 1f, scale,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation1.setDuration(80);
				// Fill-after holds the shrunken size while the finger is down; the release
				// animation does not hold its end state.
				animation1.setFillAfter(true);
			}
			if (animation2 == null) {
				animation2 = new ScaleAnimation(scale, 1f, scale, 1f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation2.setDuration(80);
				animation2.setFillAfter(false);
			}
			startAnimation(animation1);
			// A new tracker records the down event; a reused tracker is cleared instead, so that
			// down is not recorded.
			if (vTracker == null) {
				vTracker = VelocityTracker.obtain();
				if (vTracker != null)
					vTracker.addMovement(event);
			} else {
				vTracker.clear();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			try {
				vTracker.addMovement(event);
				// A unit of 1000 gives velocity in pixels per second.
				vTracker.computeCurrentVelocity(1000);
				velocity = vTracker.getYVelocity();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Once set, isMove stays true until up or cancel; travel of 10 px at 250 px/s still
			// counts as a move, so no click fires.
			if (!isMove) {
				isMove = Math.abs(event.getX() - ox) > 15
						|| Math.abs(event.getY() - oy) > 15
						|| Math.abs(velocity) > 200;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (vTracker != null) {
				try {
					vTracker.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The click fires before the restore animation starts.
			if (!isMove && click != null) {
				click.onClick(this);
			}
			if (getAnimation() != null) {
				clearAnimation();
			}
			startAnimation(animation2);
			isMove = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (vTracker != null) {
				try {
					vTracker.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (getAnimation() != null) {
				clearAnimation();
			}
			startAnimation(animation2);
			isMove = false;
			break;
		}// end switch
		return true;
	}

	@Override
	public void setOnClickListener(View.OnClickListener click) {
		this.click = click;
	}

	/**
	 * 设置缩放比例
	 */
	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * 获取数据对象
	 * 
	 * @return
	 */
	public String getObj() {
		return obj;
	}

	/**
	 * 设置数据对象
	 * 
	 * @param obj
	 */
	public void setObj(String obj) {
		this.obj = obj;
	}
}
