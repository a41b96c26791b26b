/*
 * A GridView that defaults to two columns when no android:numColumns attribute is given.
 */
package com.pribelor.magics.view.StaggeredGrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of the adapter's items in two columns.
 */
public class StaggeredGridView extends GridView {

	public StaggeredGridView(Context context) {
		this(context, null);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The Context-only constructor passes null attrs, so it always gets two columns.
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "numColumns") == null) {
			setNumColumns(2);
		}
	}
}
