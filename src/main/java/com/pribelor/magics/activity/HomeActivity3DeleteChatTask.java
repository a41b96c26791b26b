/*
 * Dialog callback for deleting a chat. When confirmed, it deletes the stored chat history and
 * messages between the current user and the contact whose id was given as the dialog data. It then
 * notifies the friends fragment with code 1.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.ChatHistoryBean;
import com.pribelor.magics.entity.ChatMessageBean;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.dialog.DialogCallback;

class HomeActivity3DeleteChatTask extends DialogCallback {
    final HomeActivity3 homeActivity;
    HomeActivity3DeleteChatTask(HomeActivity3 p,Object obj){
        super(obj);
        homeActivity=p;
    }
    @Override
    public void onConfirm() {
        // With no data, nothing is deleted and the fragment is not notified.
        if (data != null) {
            // delete database data
            SessionManager sm = SessionManager.getInstance(homeActivity);
            String deleteSql = "delete from "
                    + ChatHistoryBean.getTableNameToUser()
                    + " where fromId = ?";
            // First removes the rows the contact sent. The id object is turned into the query
            // argument with data + "".
            sm.execute(deleteSql, new String[]{data + ""});
            deleteSql = "delete from "
                    + ChatMessageBean.getTableNameToUser()
                    + " where fromId = ?";
            sm.execute(deleteSql, new String[]{data + ""});
            String myId = PribeLorApplication.getCurrentUser().getId();
            deleteSql = "delete from "
                    + ChatHistoryBean.getTableNameToUser()
                    + " where toId = ? and fromId = ?";
            // Then removes the rows the current user sent to the contact, with toId bound to the
            // contact and fromId bound to the user.
            sm.execute(deleteSql,
                    new String[]{data + "", myId});
            deleteSql = "delete from "
                    + ChatMessageBean.getTableNameToUser()
                    + " where toId = ? and fromId = ?";
            sm.execute(deleteSql,
                    new String[]{data + "", myId});

            // Code 1 is sent only after all four deletes have run.
            homeActivity.notifyFragment(homeActivity.friendsFragment, 1, null);
        }
    }
}
