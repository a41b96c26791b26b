package com.dratatec.basic.views;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;

/**
 * Drives LSlipSwitch2's ViewDragHelper. Any child can be captured, and horizontal moves are
 * clamped between the left padding and the switch width minus the button width. An edge drag
 * notifies the slide listener with the second child, and every position change redraws the switch.
 */
class SlipSwitchDragCallback extends ViewDragHelper.Callback {
    final LSlipSwitch2 switchView;
    SlipSwitchDragCallback(LSlipSwitch2 slipSwitch2){
        this.switchView=slipSwitch2;
    }
    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        return true;
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        final int leftBound = switchView.getPaddingLeft();
        final int rightBound = switchView.getWidth() - switchView.switchButton.getWidth();
        // For example, padding 4, width 100 and button 40 turn left -10 into 4 and left 80 into
        // 60.
        final int newLeft = Math.min(Math.max(left, leftBound), rightBound);
        return newLeft;
    }

    /**
     * edgeFlags is ignored. slideListener must be set, because it is not checked.
     */
    @Override
    public void onEdgeDragStarted(int edgeFlags, int pointerId) {
        //通知滑动监听，传入第二个子视图
        switchView.slideListener.onSlide(switchView.getChildAt(1), pointerId);
    }
    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        switchView.invalidate();
    }
}
