/*
 * Callback that is handed one raw MotionEvent.
 */
package com.dratatec.basic.views;

import android.view.MotionEvent;

public interface MotionEventListener {
    void onTouchEvent(MotionEvent motionEvent);
}
