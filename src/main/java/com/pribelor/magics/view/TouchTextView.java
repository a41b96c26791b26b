/*
 * A TextView the user drags up and down. Each move of more than 5 px in raw screen y shifts
 * translationY by that step, within 0 and the screen's real height less 30. Every touch event is
 * consumed.
 */
package com.pribelor.magics.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dratatec.basic.util.AppUtils;
import com.nineoldandroids.view.ViewHelper;

public class TouchTextView extends TextView {
	private float lastRawY;
	private int maxY;

	public TouchTextView( Context context) {
		super(context);
		computeMaxY(context);
	}

	public TouchTextView( Context context,  AttributeSet attrs) {
		super(context, attrs);
		computeMaxY(context);
	}

	public TouchTextView( Context context,  AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		computeMaxY(context);
	}

	private void computeMaxY(Context context){
		// The context is cast, so it must be an Activity.
		maxY=AppUtils.getRealHeight((Activity) context)-30;
	}

	private void dragText(MotionEvent event) {
		float y = event.getRawY();
		float gap = y - lastRawY;
		if (Math.abs(gap) > 5f) {
			float toY = ViewHelper.getTranslationY(this) + gap;
			// A step that would leave the range is dropped, but lastRawY still moves, so the next
			// step is measured from here.
			if (toY > 0 && toY < maxY) {
				ViewHelper.setTranslationY(this, toY);
			}
			lastRawY = y;
		}
	}

	@Override
	public boolean onTouchEvent( MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastRawY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			dragText(event);
			break;
		}
		return true;
	}
}
