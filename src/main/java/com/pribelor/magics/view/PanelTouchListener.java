/*
 * Passes touches on a Panel to its gesture detector while no animation runs, and consumes every
 * touch while one does. When the detector does not handle an ACTION_UP, message 2000 is sent to
 * the panel's handler 16 ms ahead to start the tap animation.
 */
package com.pribelor.magics.view;

import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * <p>
 * Panel的Touch监听，ACTION_UP事件未被手势处理时发送消息触发动画<br>
 * 
 * 
 */
class PanelTouchListener implements View.OnTouchListener {
    final Panel panel;

    PanelTouchListener(Panel drawer) {
        this.panel = drawer;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d("a", "OnTouch() mAnimating = " + panel.animating);

        // Events are consumed while the panel is animating
        boolean hasAction = true;

        // While idle the listener returns false, so the view's own touch handling also runs.
        if (!panel.animating) {
            hasAction = false;
            // 当手指按下时把Drawer放在最上面
            final int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN && panel.bringToFrontOnTouch) {
                panel.bringToFront();
            }
            if (!panel.gestureDetector.onTouchEvent(event)) {
                if (action == MotionEvent.ACTION_UP) {
                    long now = SystemClock.uptimeMillis();
                    panel.nextAnimationTime = now + 16;
                    panel.lastAnimationTime = now;
                    panel.animating = true;
                    // Removing pending messages first keeps only one animation loop going.
                    panel.handler.removeMessages(1000);
                    panel.handler.removeMessages(2000);
                    panel.handler.sendMessageAtTime(panel.handler
                            .obtainMessage(2000),
                            panel.nextAnimationTime);
                }

            }
        }
        return hasAction;
    }

}
