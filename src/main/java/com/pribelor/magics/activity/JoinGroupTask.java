/*
 * Async callback that, for request code 10, joins every IM group of the current official activity
 * and then opens or joins the group chat. It builds a key of group ids and checks shared
 * preferences for it. It skips the joins if the key is already marked "true" and writes that mark
 * only after all joins succeed. isJoining is true while the work runs, and handler messages 11 and
 * 12 bracket a successful run. On an EaseMob error it sets pendingLoginAction and returns early
 * without sending 12.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.util.AppUtils;

import java.util.Iterator;

class JoinGroupTask implements AsyncCallback {
    final OfficialActivitiesDetailsActivity activity;

    JoinGroupTask(OfficialActivitiesDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object async(int what, Object data) {
        if (what == 10) {
            this.activity.isJoining = true;
            this.activity.securityHandler.sendEmptyMessage(11);
            Iterator iterator = OfficialActivitiesDetailsActivity.activityBean.getList_imGroup().iterator();
            // Each id is followed by a comma, so groups a and b give the key "a,b,". The same ids
            // in the same order always give the same key.
            String groupIds = "";
            while (iterator.hasNext()) {
                groupIds = groupIds + (String) iterator.next() + ",";
            }

            // joining is skipped when this group list was already joined before
            if (!"true".equals(this.activity.queryFromSharedPreferences("JOIN_GROUP_LIST_FILE", groupIds))) {
                try {
                    for (String groupId : OfficialActivitiesDetailsActivity.activityBean.getList_imGroup()) {
                        // If any join throws, the mark is not written, so the next attempt retries
                        // every group, including ones already joined.
                        EMGroupManager.getInstance().joinGroup(groupId);
                    }
                    this.activity.saveToSharedPreferences("JOIN_GROUP_LIST_FILE", groupIds, "true");
                } catch (EaseMobException e) {
                    this.activity.pendingLoginAction = true;
                    e.printStackTrace();
                    // Only two error texts get special handling. An unknown group shows a toast. A
                    // lost connection either logs out of chat, when the network is up and chat
                    // still reports connected, or runs the activity's network check.
                    if (e.getMessage().contains("no group on server with groupid")) {
                        this.activity.postShowShort(this.activity.getString(R.string.the_official_activities_invalid));
                    } else if (e.getMessage().contains("connection is not connected")) {
                        if (AppUtils.isNetworkAvailable((Context) this.activity)) {
                            if (EMChatManager.getInstance().isConnected()) {
                                EMChatManager.getInstance().logout();
                            }
                        } else {
                            this.activity.checkNetwork();
                        }
                    }
                    this.activity.isJoining = false;
                    return null;
                }
            }

            this.activity.isJoining = false;
            // isGroupChat selects between opening the existing chat and joining it.
            if (this.activity.isGroupChat) {
                this.activity.openGroupChat();
            } else {
                this.activity.joinGroupChat();
            }
            this.activity.securityHandler.sendEmptyMessage(12);
        }

        return null;
    }
}
