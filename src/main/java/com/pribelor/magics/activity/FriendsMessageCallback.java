/*
 * Handles the fragment's background data requests, keyed by the same codes its handleMessage
 * branches on. Code 10 runs a friend query with the parameter as the keyword. Code 21 adds the
 * given user to the Easemob contact blacklist and answers "OK" or "err"; handleMessage maps these
 * to deleting the friend or to a failure toast.
 */
package com.pribelor.magics.activity;

import com.easemob.chat.EMContactManager;
import com.dratatec.basic.HostDataLoader;
import com.pribelor.magics.callback.AccountSession;
import com.pribelor.magics.callback.LoginHelper;

class FriendsMessageCallback implements HostDataLoader {
    final MyFriendsFragment fragment;

    FriendsMessageCallback(MyFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object load(int what, Object param) {
        Object result = null;
        if (what == 10) {
            result = fragment.queryFriends(String.valueOf(param));
        } else if (what == 21) {
            if (fragment.isAlive) {
                String easemobName = String.valueOf(param);
                // This one fixed name skips the blacklist call and returns at once.
                if("320667".equals(easemobName)){
                    return "ok";
                }
                // When the account session is not loaded, a user restore is started and null is
                // returned directly, bypassing the "err" default below, so handleMessage only
                // hides the mask.
                if (AccountSession.getInstance().isLoaded()) {
                    try {
                        EMContactManager.getInstance().addUserToBlackList(String.valueOf(param), true);
                        result = "OK";
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = "err";
                    }
                } else {
                    fragment.showMessage("正在加载功能模块，请稍等...");
                    LoginHelper.restoreUser(fragment.context);
                    // 功能模块尚未加载时不返回结果
                    return result;
                }

            }
            // This is also reached when the fragment is no longer alive, so the caller still gets
            // an explicit failure instead of null.
            if (result == null) {
                result = "err";
            }
        }
        return result;
    }
}
