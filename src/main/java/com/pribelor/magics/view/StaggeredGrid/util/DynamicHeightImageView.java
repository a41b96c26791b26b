/*
 * Image view whose height follows its width when a positive ratio is set: onMeasure takes the
 * width from the spec and sets the height to width times heightRatio, so 400 px wide at 0.75 gives
 * 300 px. A ratio of zero or less leaves measuring to ImageView, and setHeightRatio re-lays out
 * only when the ratio changes.
 */
package com.pribelor.magics.view.StaggeredGrid.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DynamicHeightImageView extends ImageView {

	private double heightRatio;

	public DynamicHeightImageView(Context context) {
		super(context);
	}

	public DynamicHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public double getHeightRatio() {
		return heightRatio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (heightRatio > 0.0) {
			// set the image views size
			int width = MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(width, (int) (width * heightRatio));
		} else {
			// let the old onMeasure do its business
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setHeightRatio(double ratio) {
		if (ratio != heightRatio) {
			heightRatio = ratio;
			requestLayout();
		}
	}
}
