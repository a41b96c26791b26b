package com.pribelor.magics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * List that shows its adapter's items in columns (two unless set otherwise).
 */
public class MultiColumnListView extends GridView {

	public MultiColumnListView(Context context) {
		this(context, null);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "numColumns") == null) {
			setNumColumns(2);
		}
	}

	/**
	 * True for a row that spans every column.
	 */
	public boolean isFullWidthChild(View child) {
		return child.getWidth() >= getWidth() - getPaddingLeft() - getPaddingRight();
	}

	public int getScrollChildTop() {
		return getChildCount() == 0 ? 0 : getChildAt(0).getTop();
	}

	public int getScrollChildBottom() {
		return getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getBottom();
	}
}
