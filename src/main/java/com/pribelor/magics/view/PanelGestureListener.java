/*
 * Turns gesture detector callbacks into Panel drag and fling state. onDown clears the scroll
 * totals and the touch sample history. onScroll stores the limited drag offset in trackX or trackY
 * and keeps the last two raw touch samples with their times. onFling measures velocity from those
 * samples and starts the fling animation loop through the panel's handler.
 */
package com.pribelor.magics.view;

import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * <p>
 * 用来监听Panel的手势变化<br>
 * 
 * 
 */
class PanelGestureListener implements GestureDetector.OnGestureListener {
    final Panel panel;
    float scrollDistanceY;
    float scrollDistanceX;

    PanelGestureListener(Panel drawer) {
        this.panel = drawer;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Log.d("a", "PanelOnGestureListener onDown ");
        scrollDistanceY = (scrollDistanceX = 0);

        // -1 marks that no sample has been recorded yet; onFling checks this.
        panel.prevRawX = (panel.lastRawX = panel.prevRawY = (panel.lastRawY = -1));
        panel.prevEventTime = (panel.lastEventTime = -1);
        panel.prepareTracking();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
        Log.d("a", "PanelOnGestureListener onFling ");
        panel.state = PanelState.FLYING;
        float xVelocity = velocityX;
        float yVelocity = velocityY;
        boolean negative;
        // Velocity comes from the recorded samples, not the detector's arguments. With only one
        // sample, e1 serves as the earlier point; times are in ms, hence * 1000, e.g. 30 px over
        // 20 ms is 1500 px/s.
        if (panel.prevRawX == -1 && panel.prevRawY == -1) {
            xVelocity = ((panel.lastRawX - e1.getRawX()) / (panel.lastEventTime - e1
                    .getEventTime())) * 1000;
            yVelocity = ((panel.lastRawY - e1.getRawY()) / (panel.lastEventTime - e1
                    .getEventTime())) * 1000;
        } else {
            xVelocity = ((panel.lastRawX - panel.prevRawX) / (panel.lastEventTime - panel.prevEventTime)) * 1000;
            yVelocity = ((panel.lastRawY - panel.prevRawY) / (panel.lastEventTime - panel.prevEventTime)) * 1000;
        }
        panel.velocity = (panel.orientation == 1 ? yVelocity
                : xVelocity);
        if (panel.state == PanelState.FLYING) {
            panel.shrinking = (panel.position == 0 || panel.position == 2) ^ (panel.velocity > 0);
        }

        // Below 50 px/s this returns false, so PanelTouchListener's ACTION_UP branch schedules the
        // tap animation instead.
        if (Math.abs(panel.velocity) > 50) {
            if (panel.velocity > 0) {
                panel.animatedAcceleration = panel.maximumAcceleration;
            } else {
                panel.animatedAcceleration = -panel.maximumAcceleration;
            }
            long now = SystemClock.uptimeMillis();
            panel.nextAnimationTime = now + 16;
            panel.lastAnimationTime = now;
            panel.animating = true;
            // Pending 1000 and 2000 messages are removed so only one animation loop runs.
            panel.handler.removeMessages(1000);
            panel.handler.removeMessages(2000);
            panel.handler.sendMessageAtTime(panel.handler
                    .obtainMessage(1000),
                    panel.nextAnimationTime);
            negative = true;
        } else {
            negative = false;

        }
        return negative;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
            float distanceX, float distanceY) {
        Log.d("a", "PanelOnGestureListener onScroll");
        panel.state = PanelState.TRACKING;
        float newx=0;
        float newy=0;
        if (panel.orientation == 1) {
            // The detector's distance is the previous position minus the current one, so
            // subtracting it builds up the finger's movement since onDown.
            scrollDistanceY -= distanceY;
            if (panel.position == 0) {
                // Keeps the offset within the content size on the side that this position opens
                // toward.
                newy = panel.clamp(scrollDistanceY, -panel.contentHeight, 0);
            } else {
                newy = panel.clamp(scrollDistanceY, 0, panel.contentHeight);
            }
        } else {
            scrollDistanceX -= distanceX;
            if (panel.position == 2) {
                newx = panel.clamp(scrollDistanceX, -panel.contentWidth, 0);
            } else {
                newx = panel.clamp(scrollDistanceX, 0, panel.contentWidth);
            }
           
        }
        if (newx != panel.trackX || newy != panel.trackY) {
            panel.trackX = newx;
            panel.trackY = newy;
        }

        panel.invalidate();

        // Shifts the latest sample into prev before recording e2, so onFling always has the last
        // two moves.
        panel.prevRawX = panel.lastRawX;
        panel.prevRawY = panel.lastRawY;
        panel.prevEventTime = panel.lastEventTime;
        panel.lastRawX = e2.getRawX();
        panel.lastRawY = e2.getRawY();
        panel.lastEventTime = e2.getEventTime();

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
