/*
 * Tab switch listener for the other-user page. radio1 selects tab 0, any other checked id selects
 * tab 1, and the list is then refreshed for the new tab.
 */
package com.pribelor.magics.activity;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pribelor.magics.R;

class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    final OthersPersonCenterActivity activity;

    RadioCheckListener(OthersPersonCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // switching tabs is refused while a list is still loading
        if (this.activity.refreshView.isRefreshing()) {
            ((RadioButton) group.findViewById(this.activity.tabIndex == 0 ? R.id.radio1 : R.id.radio2)).setChecked(true);
            // Re-checking the current tab's button undoes the user's choice. Because that re-check
            // fires this listener again, it lands back in this branch while the refresh is still
            // running.
            this.activity.showShort("数据加载中，请稍等...");
        } else {
            if (checkedId == R.id.radio1) {
                this.activity.tabIndex = 0;
            } else {
                this.activity.tabIndex = 1;
            }

            this.activity.refreshList();
        }

    }
}
