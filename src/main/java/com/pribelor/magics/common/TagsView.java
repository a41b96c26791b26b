/*
 * Lays out its TextView children in rows of two equal-width cells, sized from the width this view
 * receives.
 */
package com.pribelor.magics.common;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class TagsView extends ViewGroup {
	private int mWidthPixels = 640;
	private static final int VIEW_MARGIN = 5;

	public TagsView(Context context) {
		super(context);
		mWidthPixels = getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		int xpos = 0;
		int ypos = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			TextView localView = (TextView) getChildAt(i);
			// Cell width is about half the row minus the gaps. E.g. width 640: (615 / 2) + 5 =
			// 312. The second child starts at 327 and ends at 639, so it fits. The third child
			// would end at 966, so it wraps to a new row.
			int childw = (width - 25) / 2 + VIEW_MARGIN;
			int childh = localView.getMeasuredHeight();
			// On a wrap the row step is the current child's height plus 10, so rows of uneven
			// height use the wrapping child's height.
			if (xpos + childw > width) {
				xpos = 0;
				ypos += childh + 10;
			}
			localView.setWidth(childw);
			localView.layout(xpos, ypos, xpos + childw, ypos + childh);
			localView.setGravity(Gravity.CENTER);
			xpos += childw + 15;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Measures each child with a zero spec (unspecified size) so that getMeasuredHeight in
			// onLayout gives the child's natural height.
			getChildAt(i).measure(0, 0);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
