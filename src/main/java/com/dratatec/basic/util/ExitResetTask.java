/*
 * Timer task that clears AppUtils.exitPending, which closes the double-back exit window.
 */
package com.dratatec.basic.util;

import java.util.TimerTask;

class ExitResetTask extends TimerTask {
    @Override
    public void run() {
        AppUtils.exitPending = false;
    }
}
