/*
 * Gesture listener for the group chat list. A long press or a single tap opens the message detail
 * for an index parsed from the current target. Callers set that target with setTarget before the
 * gesture. While the target is null, both gestures do nothing.
 */
package com.pribelor.magics.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dratatec.basic.util.StringUtils;

class GroupGestureListener implements GestureDetector.OnGestureListener {
    final GroupChatListActivity chatActivity;
    private Object target;

    GroupGestureListener(GroupChatListActivity activity) {
        chatActivity = activity;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown lets the gesture detector go on to report the later tap and
        // long press for this touch.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (target != null) {
            // The target's string form is parsed with -1 as the fallback argument. A target of "7"
            // gives index 7, and the result is passed on without a range check.
            int index = StringUtils.parseInt(String.valueOf(target), -1);
            chatActivity.showMessageDetail(index);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A single tap opens the message detail, as a long press does.
        if (target != null) {
            int index = StringUtils.parseInt(String.valueOf(target), -1);
            chatActivity.showMessageDetail(index);
        }
        // Returning true marks the tap as handled.
        return true;
    }
}
