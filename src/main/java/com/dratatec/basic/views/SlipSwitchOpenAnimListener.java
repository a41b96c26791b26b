package com.dratatec.basic.views;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the open animation ends, puts the target at switchView2's left edge. It then tells the
 * state listener 0 and sets state 0.
 */
class SlipSwitchOpenAnimListener extends SlipSwitchAnimListener {
    final LSlipSwitch2 switchView2;
    SlipSwitchOpenAnimListener(LSlipSwitch2 switchView,LSlipSwitch2 switchView2, View target) {
        super(switchView, target);
        this.switchView2=switchView2;
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        switchView2.animationEnded = true;
        // Lays the target out from 0 to its own width, and bottom is the target's height.
        target.layout(0, this.target.getTop(), target.getWidth(),
                target.getHeight());
        if(switchView2.stateListener!=null){
            switchView2.stateListener.onSwitchChanged(switchView2.getId(), switchView2.switchButton, 0);
            // notifyPending is cleared only when a listener was actually told.
            switchView2.notifyPending=false;
        }
        switchView2.setState(0);
    }
}
