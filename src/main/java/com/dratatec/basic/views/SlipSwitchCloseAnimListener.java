package com.dratatec.basic.views;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the close animation ends, pins the target to switchView3's right edge. It then tells the
 * state listener 1 and sets state 1.
 */
class SlipSwitchCloseAnimListener extends SlipSwitchAnimListener {
    final LSlipSwitch2 switchView3;
    SlipSwitchCloseAnimListener(LSlipSwitch2 switchView,LSlipSwitch2 switchView3, View target) {
        super(switchView, target);
        this.switchView3=switchView3;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        switchView3.animationEnded = true;
        // Left is the switch width minus the target width, and right works out to the switch
        // width. For example, switch 100 and target 40 give 60 to 100. Bottom is the target's
        // height.
        target.layout(switchView3.getWidth()-target.getWidth(),
                this.target.getTop(), switchView3.getWidth()
                        - target.getWidth() + target.getWidth(),
                target.getHeight());
        if(switchView3.stateListener!=null){
            switchView3.stateListener.onSwitchChanged(switchView3.getId(), switchView3.switchButton, 1);
            // notifyPending is cleared only when a listener was actually told.
            switchView3.notifyPending=false;
        }
        switchView3.setState(1);
    }
}
