package com.dratatec.basic.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * Slip switch: a button (the second child) on a track (the first child). State 0 is off with the
 * button at the left, state 1 is on with the button at the right. A tap toggles it, a drag moves
 * the button and the release snaps it to the nearer side; the state listener hears the new state
 * when the button has arrived.
 */
public class LSlipSwitch2 extends ViewGroup {
	private static final int DURATION = 200;
	View switchButton;
	ViewSlideListener slideListener;
	SwitchStateListener stateListener;
	boolean animationEnded = true;
	boolean notifyPending;
	private final ImageView background;
	private int state;
	private int[] backgroundResIds;
	private int[] buttonResIds;
	private final ViewDragHelper dragHelper;
	private float downX;
	private final int touchSlop;

	public LSlipSwitch2(Context context) {
		this(context, null);
	}

	public LSlipSwitch2(Context context, AttributeSet attrs) {
		super(context, attrs);
		background = new ImageView(context);
		background.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageView button = new ImageView(context);
		button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(background);
		addView(button);
		switchButton = button;
		dragHelper = ViewDragHelper.create(this, new SlipSwitchDragCallback(this));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// A child given in the layout is the button (its id tells the listener which switch moved).
		if (getChildCount() > 2) {
			View child = getChildAt(2);
			removeView(switchButton);
			switchButton = child;
			applyImages();
		}
	}

	/**
	 * @param backgroundResIds track images for off and on
	 * @param buttonResIds button images for off and on
	 */
	public void setImageResources(int[] backgroundResIds, int[] buttonResIds) {
		this.backgroundResIds = backgroundResIds;
		this.buttonResIds = buttonResIds;
		applyImages();
	}

	public void setDrawables(int[] backgroundResIds, int[] buttonResIds) {
		setImageResources(backgroundResIds, buttonResIds);
	}

	/** Sets the state (0 off, 1 on) at once, without animation or listener call. */
	public void setState(int state) {
		this.state = state == 1 ? 1 : 0;
		applyImages();
		requestLayout();
	}

	private void applyImages() {
		if (backgroundResIds != null && backgroundResIds.length > state) {
			background.setImageResource(backgroundResIds[state]);
		}
		if (buttonResIds != null && buttonResIds.length > state) {
			((ImageView) switchButton).setImageResource(buttonResIds[state]);
		}
	}

	public boolean isClosed() {
		return state == 0;
	}

	public boolean isChecked() {
		return state == 1;
	}

	public void setOnStateChangeListener(SwitchStateListener stateListener) {
		this.stateListener = stateListener;
	}

	/** Moves the button to the right: on. */
	public void open() {
		slideTo(getWidth() - getPaddingRight() - switchButton.getWidth(),
				new SlipSwitchCloseAnimListener(this, this, switchButton));
	}

	/** Moves the button to the left: off. */
	public void close() {
		slideTo(getPaddingLeft(), new SlipSwitchOpenAnimListener(this, this, switchButton));
	}

	public void switchOn() {
		open();
	}

	public void switchOff() {
		close();
	}

	public void setOn() {
		open();
	}

	public void setOff() {
		close();
	}

	private void slideTo(int left, Animation.AnimationListener listener) {
		if (!animationEnded) {
			return;
		}
		animationEnded = false;
		notifyPending = true;
		Animation anim = new TranslateAnimation(0, left - switchButton.getLeft(), 0, 0);
		anim.setDuration(DURATION);
		anim.setAnimationListener(listener);
		switchButton.startAnimation(anim);
		if (getWidth() == 0) {
			// Not laid out yet: nothing to animate, finish at once.
			switchButton.clearAnimation();
			listener.onAnimationEnd(anim);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChild(background, widthMeasureSpec, heightMeasureSpec);
		int width = resolveSize(background.getMeasuredWidth(), widthMeasureSpec);
		int height = resolveSize(background.getMeasuredHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
		background.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		switchButton.measure(MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		background.layout(0, 0, r - l, b - t);
		int w = switchButton.getMeasuredWidth();
		int left = state == 1 ? r - l - getPaddingRight() - w : getPaddingLeft();
		switchButton.layout(left, getPaddingTop(), left + w, getPaddingTop() + switchButton.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		if (!animationEnded) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			dragHelper.processTouchEvent(event);
			if (Math.abs(event.getX() - downX) < touchSlop) {
				if (isClosed()) {
					open();
				} else {
					close();
				}
			} else if (switchButton.getLeft() + switchButton.getWidth() / 2 > getWidth() / 2) {
				open();
			} else {
				close();
			}
			return true;
		default:
			break;
		}
		dragHelper.processTouchEvent(event);
		return true;
	}
}
