package com.pribelor.magics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Text that carries a tip mark (for example a new-message dot) shown or hidden on demand.
 */
public class LViewTip extends TextView {

	public LViewTip(Context context) {
		super(context);
	}

	public LViewTip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showTip() {
		setVisibility(View.VISIBLE);
	}

	public void hideTip() {
		setVisibility(View.GONE);
	}
}
