/*
 * A RelativeLayout that passes every touch event to a GestureDetector driven by a
 * RelativeLayoutToFullGestureListener built around this layout, and records press state and the
 * down position alongside it. Whatever the detector returns is what onTouchEvent returns, and a
 * click listener handed in is kept in a field instead of going to the base class.
 */
package com.pribelor.magics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class RelativeLayoutToFull extends RelativeLayout {

    public RelativeLayoutToFull(Context context) {
        super(context);
        initGesture(context);
    }

    public RelativeLayoutToFull(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture(context);
    }

    public RelativeLayoutToFull(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGesture(context);
    }

     boolean pressed;
     private GestureDetector gestureDetector;
     /**
      * Field initializers run before the constructor bodies, so this listener already exists when
      * initGesture hands it to the detector.
      */
     private GestureDetector.OnGestureListener gestureListener = new RelativeLayoutToFullGestureListener(this);
     private float downX, downY;

    private void initGesture(Context context) {
        gestureDetector = new GestureDetector(context, gestureListener);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event before the switch updates the fields, and its result alone
        // decides whether the event counts as consumed.
        boolean consumed = gestureDetector.onTouchEvent(event);

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                if (downX == 0 && downY == 0) {
                    downX = event.getX();
                    downY = event.getY();
                }
                break;
        }

        if (action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
            downX = -1;
            downY = -1;
        }
        return consumed;
    }


    View.OnClickListener clickListener;

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener is kept here and not passed to super, so the base View does not register it
        // itself.
        this.clickListener = l;
    }
}
