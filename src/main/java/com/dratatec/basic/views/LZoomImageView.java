/*
 * Pairs a GestureDetector, built in every constructor, with two view animations. A press shrinks
 * the view to 90% about its centre, and the release grows it back with a ZoomClickAnimListener
 * attached. The click and long-click listeners stay in package fields and are never handed to the
 * superclass. obj carries any caller data.
 */
package com.dratatec.basic.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.pribelor.magics.view.CachedImageView;

/**
 * 按下时缩放的ImageView: a press shrinks it, the release zooms it back, and a tap clicks once the
 * zoom back has ended.
 */
public class LZoomImageView extends CachedImageView {
	/**
	 * Both axes use this factor, so a 200 px view ends the 80 ms shrink at 180 px, centred.
	 */
	private static final float SCALE = 0.9f;
	boolean tapped;
	View.OnClickListener clickListener;
	View.OnLongClickListener longClickListener;
	private Object obj;
	private GestureDetector gestureDetector;
	private boolean pressed;

	public LZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public LZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, new ZoomGestureListener(this));
	}

	/** Shrinks the view when a press starts. */
	void handleDown(MotionEvent event) {
		// pressed makes release start the zoom back once per press, since both UP and CANCEL call
		// it.
		pressed = true;
		ScaleAnimation shrink = new ScaleAnimation(1f, SCALE, 1f, SCALE, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		shrink.setDuration(80);
		// setFillAfter holds the view at 0.9 after the shrink, so the view stays small until the
		// grow animation starts from that same 0.9.
		shrink.setFillAfter(true);
		startAnimation(shrink);
	}

	private void release() {
		if (!pressed) {
			return;
		}
		pressed = false;
		ScaleAnimation grow = new ScaleAnimation(SCALE, 1f, SCALE, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		grow.setDuration(80);
		grow.setAnimationListener(new ZoomClickAnimListener(this));
		startAnimation(grow);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first. Because of the short-circuit below, the superclass
		// gets the event only when the detector did not handle it.
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			release();
		}
		return handled || super.onTouchEvent(event);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// Kept here, not in the superclass, so clicks come only after the zoom back.
		this.clickListener = l;
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener l) {
		// Long clicks are stored the same way as clicks; the superclass never receives this
		// listener.
		this.longClickListener = l;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
