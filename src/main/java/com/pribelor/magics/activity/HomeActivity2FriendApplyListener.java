/*
 * Dialog callback for the friend request prompt. Confirming and cancelling both clear the
 * activity's friendRequestShowing flag, and confirming also opens the friend apply screen.
 */
package com.pribelor.magics.activity;

import com.dratatec.basic.dialog.DialogCallback;

class HomeActivity2FriendApplyListener extends DialogCallback {
    final HomeActivity2 homeActivity;
    HomeActivity2FriendApplyListener(HomeActivity2 p){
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
