/*
 * Deferred friend request scheduled by sendFriendRequest while logged out: _obj[0] must be the
 * sending UserInfoBean and _obj[1] the receiver, and the stored callback goes to
 * sendFriendRequestMessage, which still skips sending if the user is logged out.
 */
package com.pribelor.magics.callback;

import android.content.Context;

import com.pribelor.magics.entity.UserInfoBean;
import com.easemob.EMCallBack;
import com.dratatec.basic.BaseTask;

final class FriendRequestTask extends BaseTask {

    final EMCallBack callback;

    FriendRequestTask(Object[] obj, EMCallBack callback) {
        super(obj);
        this.callback = callback;
    }

    @Override
    public int asynchronous(Context context) {
        MessageSender.sendFriendRequestMessage((UserInfoBean) _obj[0], String.valueOf(_obj[1]), callback);
        return 0;
    }

}
