/*
 * A named timer task that notifies the home screen's circle fragment with code 1 and no data each
 * time it runs.
 */
package com.pribelor.magics.activity;

import com.dratatec.basic.NamedTimerTask;

//notifies the circle fragment
class HomeActivity3RefreshTask extends NamedTimerTask {
    final HomeActivity3 homeActivity;


    HomeActivity3RefreshTask(HomeActivity3 p, String name) {
        super(name);
        homeActivity = p;
    }


    @Override
    public void run() {
        homeActivity.notifyFragment(homeActivity.circleFragment, 1, null);
    }
}
