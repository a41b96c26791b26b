/*
 * Base for a layout that zooms a header when the user pulls down past the top of its content. The
 * constructor builds the content through the subclass, inflates the header and zoom layouts, hands
 * the attribute array to the subclass and then adds the content as the child.
 * onInterceptTouchEvent decides when a downward drag at the top belongs to this layout.
 * onTouchEvent then turns that drag into applyScrollZoom calls and ends it with animateReset. The
 * two methods share dragging, zooming and the last touch positions.
 */
package com.pribelor.magics.view.pulltozoom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.pribelor.magics.ViewStyleables;

/**
 * Holds a content view (createContentView) with a header (headerView) over a zoom view
 * (zoomView), both read from the attributes (0 header layout, 1 zoom layout; the subclass reads
 * the rest). Pulling down while the content is at its top zooms the header
 * (applyScrollZoom with the pull divided by zoomRatio, negative); letting go springs it back
 * (animateReset).
 */
public abstract class PullToZoomBaseScrollView extends LinearLayout {

	protected View scrollView;

	protected View headerView;

	protected View zoomView;

	protected float zoomRatio = 2.0f;

	private boolean hideHeader;

	private boolean zooming;

	private boolean dragging;

	private float initY;

	private float lastY;

	private float lastX;

	private final int touchSlop;

	public PullToZoomBaseScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// createContentView runs from this constructor before any field initialiser of the
		// subclass, so subclass fields it reads still hold their default values.
		scrollView = createContentView(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, ViewStyleables.PullToZoomView);
		int headerLayout = array.getResourceId(0, 0);
		if (headerLayout > 0) {
			headerView = LayoutInflater.from(context).inflate(headerLayout, null, false);
		}
		int zoomLayout = array.getResourceId(1, 0);
		if (zoomLayout > 0) {
			zoomView = LayoutInflater.from(context).inflate(zoomLayout, null, false);
		}
		// The subclass must read what it needs during this call, because the array is recycled
		// right after it.
		readAttributes(array);
		array.recycle();
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract View createContentView(Context context, AttributeSet attrs);

	public abstract void readAttributes(TypedArray typedArray);

	protected abstract void applyScrollZoom(int offset);

	protected abstract void animateReset();

	protected abstract boolean isAtTop();

	public abstract void setHeaderView(View view);

	public abstract void setZoomView(View view);

	public View getHeaderView() {
		return headerView;
	}

	public View getZoomView() {
		return zoomView;
	}

	public boolean isHeaderHidden() {
		return hideHeader;
	}

	public void setHideHeader(boolean hideHeader) {
		this.hideHeader = hideHeader;
	}

	public boolean isZooming() {
		return zooming;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Without a zoom view and a header there is nothing to zoom.
		if (hideHeader || zoomView == null || headerView == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragging = false;
			initY = lastY = event.getY();
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastY;
			// A drag is taken over only when the content is at its top, the move is past the touch
			// slop and it is more vertical than horizontal. Once dragging is true, the rest of the
			// gesture goes to onTouchEvent instead of the content.
			if (isAtTop() && dy > touchSlop && dy > Math.abs(event.getX() - lastX)) {
				lastY = event.getY();
				dragging = true;
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (hideHeader || zoomView == null || headerView == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isAtTop()) {
				initY = lastY = event.getY();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (dragging || isAtTop()) {
				dragging = true;
				lastY = event.getY();
				// The pull is measured from the down position and only downward pulls count. With
				// initY 100 and the finger at 300, min(-200, 0) / 2 gives an offset of -100. A
				// finger above initY gives 0.
				applyScrollZoom(Math.round(Math.min(initY - lastY, 0) / zoomRatio));
				zooming = true;
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				if (zooming) {
					animateReset();
					zooming = false;
				}
				return true;
			}
			return false;
		default:
			return false;
		}
	}
}
