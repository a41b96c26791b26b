/*
 * Switch listener for group member settings. The silentBtn1 switch sets do-not-disturb, any other
 * switch sets the group send-message option, and the settings are saved after every change.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.pribelor.magics.R;
import com.dratatec.basic.views.SwitchStateListener;

class MemberSettingListener implements SwitchStateListener {
    final GroupMembersActivity membersActivity;
    MemberSettingListener(GroupMembersActivity loadingActivity){
        membersActivity=loadingActivity;
    }
    @Override
    public void onSwitchChanged(int id, View v, float state) {
        if (id == R.id.silentBtn1) {
            // The float state is truncated to an int, so 0.9 becomes 0 and only a state of 1.0 or
            // more gives 1.
            membersActivity.settings.setMessageNotDisturb((int) state);
        } else {
            membersActivity.settings
                    .setSendMessageGroup((int) state);
        }
        membersActivity.settingsManager.save(membersActivity.settings);

    }
}
