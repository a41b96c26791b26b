package com.pribelor.magics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.pribelor.magics.R;

/**
 * Drawer: a handle (the child that is not panelContent) and a content (panelContent) that opens
 * and closes by a tap on the handle, a drag or a fling, sliding towards its position (0 top, 1
 * bottom, 2 left, 3 right; bottom here). The offset of a drag is trackX/trackY, 0 meaning open.
 */
public class Panel extends LinearLayout {

	PanelState state = PanelState.READY;

	boolean shrinking;

	boolean animating;

	boolean linearFlying;

	boolean bringToFrontOnTouch;

	int position = 1;

	int orientation = 1;

	int duration = 750;

	int contentHeight;

	int contentWidth;

	float trackX;

	float trackY;

	float velocity;

	float maximumAcceleration = 2000f;

	float animatedAcceleration;

	float prevRawX;

	float prevRawY;

	float lastRawX;

	float lastRawY;

	long prevEventTime;

	long lastEventTime;

	long lastAnimationTime;

	long nextAnimationTime;

	View content;

	private View handle;

	Interpolator interpolator;

	final PanelHandler2 handler = new PanelHandler2(this);

	final PanelAnimationListener animationListener = new PanelAnimationListener(this);

	private final Runnable animateRunnable = new PanelAnimateRunnable(this);

	GestureDetector gestureDetector;

	private PanelStateListener stateListener;

	public Panel(Context context) {
		super(context);
		init(context);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		gestureDetector = new GestureDetector(context, new PanelGestureListener(this));
		gestureDetector.setIsLongpressEnabled(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = findViewById(R.id.panelContent);
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != content) {
				handle = getChildAt(i);
				break;
			}
		}
		if (handle != null) {
			handle.setOnTouchListener(new PanelTouchListener(this));
		}
	}

	public void setOnPanelListener(PanelStateListener listener) {
		this.stateListener = listener;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public boolean isOpen() {
		return content.getVisibility() == View.VISIBLE;
	}

	/**
	 * Opens or closes the content, sliding when animate is true.
	 */
	public void setExpanded(boolean expanded, boolean animate) {
		if (expanded == isOpen() || state != PanelState.READY) {
			return;
		}
		if (!animate) {
			content.setVisibility(expanded ? View.VISIBLE : View.GONE);
			postProcess();
			return;
		}
		shrinking = !expanded;
		content.setVisibility(View.VISIBLE);
		measureContent();
		state = PanelState.ABOUT_TO_ANIMATE;
		animating = true;
		post(animateRunnable);
	}

	float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * A touch goes down on the handle: the content is shown so that it can be dragged.
	 */
	void prepareTracking() {
		trackX = trackY = 0;
		shrinking = content.getVisibility() == View.VISIBLE;
		content.setVisibility(View.VISIBLE);
		measureContent();
		state = PanelState.ABOUT_TO_ANIMATE;
	}

	/**
	 * A content that was hidden has no size yet; it is measured at once so the slide knows its
	 * length.
	 */
	private void measureContent() {
		if (content.getWidth() == 0 || content.getHeight() == 0) {
			content.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			contentWidth = Math.max(1, content.getMeasuredWidth());
			contentHeight = Math.max(1, content.getMeasuredHeight());
		}
	}

	/**
	 * A tap (an up no gesture used) toggles the content; a released drag keeps its state and ends
	 * at the nearer end.
	 */
	void prepareTapAnimation() {
		if (state != PanelState.TRACKING && state != PanelState.FLYING) {
			state = PanelState.CLICK;
		}
	}

	void stepAnimation() {
		post(animateRunnable);
	}

	/**
	 * Called once the content has come to rest; tells the listener the new state.
	 */
	void postProcess() {
		animating = false;
		if (stateListener != null) {
			if (isOpen()) {
				stateListener.onPanelOpened(this);
			} else {
				stateListener.onPanelClosed(this);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (content != null) {
			contentWidth = content.getWidth();
			contentHeight = content.getHeight();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (state == PanelState.TRACKING || state == PanelState.FLYING) {
			int count = canvas.save();
			canvas.translate(trackX, trackY);
			super.dispatchDraw(canvas);
			canvas.restoreToCount(count);
		} else {
			super.dispatchDraw(canvas);
		}
	}
}
