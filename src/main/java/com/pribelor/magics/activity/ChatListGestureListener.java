/*
 * Turns gestures into chat list actions for the value set through setData: a long press calls
 * showMessage, and a single tap calls showPersonCenter. Down, fling and scroll all return true so
 * that the detector keeps delivering the rest of the gesture.
 */
package com.pribelor.magics.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dratatec.basic.util.StringUtils;

class ChatListGestureListener implements GestureDetector.OnGestureListener{
	final ChatListActivity activity;
	
	/**
	 * Turned into an int through its string form, with -1 as the fallback; while it is null, long
	 * press and tap do nothing.
	 */
	private Object data;
	
	public void setData(Object data){
		this.data = data;
	}
	
	ChatListGestureListener(ChatListActivity chatListActivity) {
		this.activity = chatListActivity;
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		if(data != null){
			activity.showMessage(StringUtils.parseInt(String.valueOf(data), -1));
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(data != null){
			activity.showPersonCenter(StringUtils.parseInt(String.valueOf(data), -1));
		}
		return true;
	}	
}
