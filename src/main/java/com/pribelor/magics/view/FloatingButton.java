/*
 * Keeps its own WindowManager.LayoutParams, so every move is a window layout update; setPosition
 * only stores coordinates until attachTo supplies a window manager. A gesture becomes a drag once
 * it passes the touch slop, moving the window by raw screen deltas from its place at ACTION_DOWN;
 * other gestures reach ImageView as clicks. Both animateTo and the end of a drag flash animView.
 */
package com.pribelor.magics.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.pribelor.magics.R;

/**
 * Camera button that floats over the screen in its own window: it can be dragged anywhere below
 * minTop, and clicks and long clicks go to its listeners as on any view. When it comes to rest the
 * anim view (if set) flashes.
 */
public class FloatingButton extends ImageView {

	private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

	private WindowManager windowManager;

	private View animView;

	private int minTop;

	private final int touchSlop;

	private float downRawX;

	private float downRawY;

	private int downX;

	private int downY;

	private boolean dragging;

	public FloatingButton(Context context) {
		super(context);
		setImageResource(R.drawable.float_camera_button);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.format = PixelFormat.TRANSLUCENT;
		// Not focusable, so key focus stays with the window below; no layout limits, so the window
		// may be placed past the screen edges.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	public void setPosition(int x, int y) {
		params.x = x;
		// Only y is clamped: with minTop 120, a y of 50 becomes 120; x is not clamped.
		params.y = Math.max(y, minTop);
		if (windowManager != null) {
			windowManager.updateViewLayout(this, params);
		}
	}

	/**
	 * The button is never placed above this screen y.
	 */
	public void setMinTop(int minTop) {
		this.minTop = minTop;
	}

	public void setAnimView(View animView) {
		this.animView = animView;
	}

	public void attachTo(WindowManager windowManager) {
		this.windowManager = windowManager;
		windowManager.addView(this, params);
	}

	public void detachFrom(WindowManager windowManager) {
		windowManager.removeView(this);
		this.windowManager = null;
	}

	/**
	 * Moves the button from one place to another in 300 ms.
	 */
	public void animateTo(final int fromX, final int fromY, final int toX, final int toY) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				// From (0, 200) to (300, 500) at f 0.5 gives (150, 350); every step passes through
				// setPosition and so keeps the minTop clamp.
				setPosition(fromX + (int) ((toX - fromX) * f), fromY + (int) ((toY - fromY) * f));
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				flashAnimView();
			}
		});
		animator.start();
	}

	private void flashAnimView() {
		if (animView != null) {
			AlphaAnimation flash = new AlphaAnimation(1f, 0f);
			flash.setDuration(300);
			animView.startAnimation(flash);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragging = false;
			// Raw screen coordinates are used because the view moves with its window, so
			// view-relative coordinates would shift under the finger.
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			downX = params.x;
			downY = params.y;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - downRawX;
			float dy = event.getRawY() - downRawY;
			// With touchSlop 16, dx 10 and dy 20 start a drag, because either axis past the slop
			// is enough.
			if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
				dragging = true;
				// Once dragging, the pending long click is cancelled and the pressed look removed,
				// so the drag fires neither.
				cancelLongPress();
				setPressed(false);
			}
			if (dragging) {
				setPosition(downX + (int) dx, downY + (int) dy);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Consuming the up after a drag keeps ImageView from treating it as a click.
			if (dragging) {
				dragging = false;
				flashAnimView();
				return true;
			}
			break;
		default:
			break;
		}
		// Down events and moves within the slop reach ImageView, which drives press state, clicks
		// and long clicks.
		return super.onTouchEvent(event);
	}
}
