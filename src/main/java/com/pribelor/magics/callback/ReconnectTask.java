/*
 * Delays and then retries the chat login. Each run increments manager.retryCount and sleeps
 * retryCount times 15000 ms, so the first retry waits 15 s and the fourth 60 s. It then logs in
 * again with LoginHelper's current id and token.
 */
package com.pribelor.magics.callback;

import com.dratatec.basic.util.Logger;
import com.dratatec.basic.util.Task;

/**
 * 重新连接任务
 */
class ReconnectTask extends Task {

    final LoginManager manager;

    ReconnectTask(LoginManager manager, Object... obj) {
        super(obj);
        this.manager = manager;
    }

    @Override
    public void execute(Object... obj) {

        try {

            manager.retryCount++;
            Logger.error("等待重连...");
            Thread.sleep(manager.retryCount * 15000);
            Logger.error("重连开始，本次是第" + manager.retryCount + "次");

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logger.error("重连开始");
        manager.doLogin(LoginHelper.getUserId(), LoginHelper.getToken(), manager.loginListener);
    }
}
