/*
 * Dialog callback for the friend request prompt. Confirming and cancelling both clear the
 * activity's friendRequestShowing flag, and confirming also opens the friend apply screen.
 */
package com.pribelor.magics.activity;

import com.dratatec.basic.dialog.DialogCallback;

class HomeActivity3FriendApplyListener extends DialogCallback {
    final HomeActivity3 homeActivity;
    HomeActivity3FriendApplyListener(HomeActivity3 p){
        homeActivity=p;
    }
    @Override
    public void onConfirm() {
        homeActivity.friendRequestShowing = false;
        homeActivity.openActivity(MyFriendApplyActivity.class);
    }

    @Override
    public void onCancel() {
        homeActivity.friendRequestShowing = false;
    }
}
