package com.dratatec.basic.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Feeds gesture events to LZoomImageView. Down goes to handleDown, a single tap sets tapped for
 * ZoomClickAnimListener to turn into a click, and a long press calls the long-click listener.
 */
class ZoomGestureListener implements GestureDetector.OnGestureListener {
    final LZoomImageView zoomView;
    ZoomGestureListener(LZoomImageView zoomImageView){
        this.zoomView=zoomImageView;
    }
    @Override
    public boolean onDown(MotionEvent event) {
        zoomView.handleDown(event);
        // Returning true from onDown lets the GestureDetector go on to report the rest of the
        // gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Flings are consumed without any action.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if(zoomView.longClickListener!=null){
            zoomView.longClickListener.onLongClick(zoomView);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // Scrolls are consumed without any action.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        zoomView.tapped=true;
        return true;
    }
}
