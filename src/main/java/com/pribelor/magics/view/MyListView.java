package com.pribelor.magics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that shows every event it intercepts to a SwipeTouchListener first.
 */
public class MyListView extends ListView {

	private SwipeTouchListener interceptListener;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnInterceptTouchEventListener(SwipeTouchListener listener) {
		this.interceptListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (interceptListener != null) {
			interceptListener.onMotionEvent(event);
		}
		return super.onInterceptTouchEvent(event);
	}
}
