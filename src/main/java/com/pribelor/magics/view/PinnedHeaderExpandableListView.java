package com.pribelor.magics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the group row of the first visible item pinned at its top; the
 * next group row pushes it up. The pinned row is the adapter's own group view.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

	private View pinnedHeader;

	private int pinnedGroup = -1;

	private int pinnedOffset;

	private ScaleTouchListener interceptListener;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnInterceptTouchEventListener(ScaleTouchListener listener) {
		this.interceptListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (interceptListener != null) {
			interceptListener.onScaleEvent(event);
		}
		return super.onInterceptTouchEvent(event);
	}

	/**
	 * Rebuilds the pinned row from the adapter (after its data or the expanded groups changed).
	 */
	public void refreshPinnedHeader() {
		pinnedGroup = -1;
		updatePinnedHeader();
	}

	/**
	 * Drops the pinned row; the next update makes it again.
	 */
	public void resetPinnedHeader() {
		pinnedHeader = null;
		pinnedGroup = -1;
		invalidate();
	}

	/**
	 * Works out which group row is pinned and how far the next group row pushes it up.
	 */
	public void updatePinnedHeader() {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		int first = getFirstVisiblePosition();
		long packed = getExpandableListPosition(first);
		int group = getPackedPositionGroup(packed);
		if (adapter == null || getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL || group < 0
				|| group >= adapter.getGroupCount()) {
			pinnedGroup = -1;
			pinnedHeader = null;
			invalidate();
			return;
		}
		if (group != pinnedGroup || pinnedHeader == null) {
			pinnedHeader = adapter.getGroupView(group, isGroupExpanded(group), pinnedHeader, this);
			pinnedGroup = group;
		}
		if (pinnedHeader.getWidth() != getWidth() || pinnedHeader.isLayoutRequested()) {
			pinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			pinnedHeader.layout(0, 0, getWidth(), pinnedHeader.getMeasuredHeight());
		}
		pinnedOffset = 0;
		int headerHeight = pinnedHeader.getHeight();
		View next = getChildAt(1);
		if (next != null && getPackedPositionType(getExpandableListPosition(first + 1)) == PACKED_POSITION_TYPE_GROUP
				&& next.getTop() < headerHeight) {
			pinnedOffset = next.getTop() - headerHeight;
		}
		invalidate();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updatePinnedHeader();
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		if (getAdapter() != null) {
			updatePinnedHeader();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedHeader != null && pinnedGroup >= 0) {
			int count = canvas.save();
			canvas.translate(0, pinnedOffset);
			canvas.clipRect(0, 0, getWidth(), pinnedHeader.getHeight());
			pinnedHeader.draw(canvas);
			canvas.restoreToCount(count);
		}
	}
}
