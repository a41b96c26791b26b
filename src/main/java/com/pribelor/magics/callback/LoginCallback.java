/*
 * Handles the chat SDK's login result on behalf of a LoginManager. On error, code -1005 stops at
 * once; otherwise 1003 first logs out. Then, with a network and retryCount below 5, the manager is
 * asked to reconnect, and in every other case the login is finished. On success it saves the
 * credentials, loads groups and conversations, and stores contacts. It then finishes the login,
 * resends queued chat messages and notifies the listener. Apart from the null-context return, both
 * handlers end by clearing manager.loggingIn, which LoginHelper.login checks to refuse a second
 * login while one runs.
 */
package com.pribelor.magics.callback;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.ChatMessageBean;
import com.pribelor.magics.entity.User;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义环信登录回调
 */
class LoginCallback implements EMCallBack {

    final LoginManager manager;
    final String userName;
    final String password;
    final LoginSuccessListener callback;

    LoginCallback(LoginManager manager, String userName, String password, LoginSuccessListener callback) {
        this.manager = manager;
        this.userName = userName;
        this.password = password;
        this.callback = callback;
    }


    /**
     * 环信登录失败
     */
    @Override
    public void onError(int code, String message) {
        // Returns before anything else, leaving loggingIn unchanged.
        if (manager.context == null) return;


        // Code -1005 clears loggingIn and returns here, before the logout and the retry.
        if (code == -1005) {
            manager.loggingIn = false;
            return;
        }


        // 1003 logs out of the chat manager before the retry decision below.
        if (code == 1003) {
            EMChatManager.getInstance().logout();
        }

        if (AppUtils.isNetworkAvailable(manager.context)) {
            // Reconnects are allowed while retryCount is 0 through 4; once it reaches 5 the login
            // is finished instead.
            if (LoginHelper.getUserId() != null && LoginHelper.getToken() != null && manager.retryCount < 5) {
                manager.reconnect(LoginHelper.getUserId(), LoginHelper.getToken());
            } else {
                manager.finishLogin();
            }
        } else {
            manager.finishLogin();
        }
        // Cleared last; a reconnect queued above logs in later, from the task runner.
        manager.loggingIn = false;


    }

    @Override
    public void onProgress(int i, String s) {

    }

    @Override
    public void onSuccess() {
        try {
            //登录成功后保存用户信息
            PribeLorApplication.getInstance().setUserName(userName);
            PribeLorApplication.getInstance().setPassword(password);
            //加载所有群组
            EMGroupManager.getInstance().loadAllGroups();
            //加载所有会话
            EMChatManager.getInstance().loadAllConversations();
            // 处理好友
            List<String> usernames = EMContactManager.getInstance().getContactUserNames();
            // Keyed by name, so a name appearing twice in the contact list yields a single User.
            Map<String, User> userlist = new HashMap<String, User>();


            for (String username : usernames) {
                User user = new User();
                user.setUsername(username);
                // Lets the manager prepare each User before the batch is saved through ContactDao.
                manager.setContactHeader(username, user);
                userlist.put(username, user);
            }

            new ContactDao(manager.context).saveUsers(
                    new ArrayList<User>(userlist.values()));


            // 获取群聊列表
            EMGroupManager.getInstance().getGroupsFromServer();
            EMGroupManager.getInstance().getAllGroups();


            // Finished before the resend below, so queued messages go out after the login is
            // closed on the manager.
            manager.finishLogin();

            PribeLorApplication instance = PribeLorApplication.getInstance();

            // Messages stored with sendState 3 in the current user's table are reloaded and handed
            // to MessageSender as one array.
            List<ChatMessageBean> chatMessageBeans = DbHelper.queryList(instance, ChatMessageBean.getTableNameToUser(instance), ChatMessageBean.class, "sendState = ?", new String[]{"3"}, null);

            if (chatMessageBeans != null && chatMessageBeans.size() > 0) {
                Logger.error("自动发送 延时中的任务" + chatMessageBeans.size());
                ChatMessageBean[] objects = chatMessageBeans.toArray(new ChatMessageBean[chatMessageBeans.size()]);

                MessageSender.sendChatMessages(instance, objects);

            } else {
                Logger.error("没有需要发送的任务");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The cached user's name becomes the current chat nickname.
        String currentUser = PribeLorApplication.getCachedUser().getUserName();
        // 更新当前用户的nickname
        EMChatManager.getInstance().updateCurrentUserNick(currentUser);

        if (callback != null) {
            callback.onLoginSuccess();
        }
        Logger.error("环信登录成功---->数据保存完成");
        // Reset only after the listener runs, so LoginHelper.login still sees a login in progress
        // during the callback.
        manager.loggingIn = false;
    }
}
