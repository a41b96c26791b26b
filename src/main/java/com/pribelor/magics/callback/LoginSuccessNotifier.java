/*
 * After a successful chat login, logs and sends the app-wide broadcast
 * message:ease_mob_login_success_action for any receiver registered on that action.
 */
package com.pribelor.magics.callback;

import android.content.Context;
import android.content.Intent;

import com.pribelor.magics.app.PribeLorApplication;
import com.dratatec.basic.util.Logger;

/**
 * 环信登录成功，发送登录成功消息
 */
class LoginSuccessNotifier implements LoginSuccessListener {

    final LoginHelper owner;

    LoginSuccessNotifier(LoginHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onLoginSuccess() {

        Logger.error("环信登录成功");

        // The application context lets the broadcast go out regardless of which screen is showing.
        Context applicationContext = PribeLorApplication.getInstance().getApplicationContext();
        Intent intent = new Intent("message:ease_mob_login_success_action");
        applicationContext.sendBroadcast(intent);

    }
}
