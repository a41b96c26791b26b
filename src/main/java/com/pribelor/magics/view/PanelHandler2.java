package com.pribelor.magics.view;

import android.os.Handler;
import android.os.Message;

/**
 * Runs panel animation steps for messages 1000 and 2000 and ignores any other code.
 */
class PanelHandler2 extends Handler {
    final Panel panel;

    PanelHandler2(Panel drawer) {
        this.panel = drawer;
    }

    @Override
    public void handleMessage(Message m) {
        switch (m.what) {
        case 1000: // sent after a fling
            panel.stepAnimation();
            break;
        case 2000: // sent after a touch that no gesture handled
            panel.prepareTapAnimation();
            panel.stepAnimation();
            break;
        default:
            break;
        }
    }
}
