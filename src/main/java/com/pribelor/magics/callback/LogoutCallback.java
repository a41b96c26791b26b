/*
 * Wraps a caller's logout callback. On success it first clears the session password through its
 * store and then tells the caller. Errors and progress pass straight through, and a null caller
 * callback is skipped.
 */
package com.pribelor.magics.callback;

import com.easemob.EMCallBack;

class LogoutCallback implements EMCallBack {
    final ChatSession session;
    final EMCallBack callback;

    LogoutCallback(ChatSession session, EMCallBack callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void onError(int status, String message) {
        if (callback != null) {
            callback.onError(status, message);
        }
    }

    @Override
    public void onProgress(int status, String message) {
        if (callback != null) {
            callback.onProgress(status, message);
        }
    }

    @Override
    public void onSuccess() {
        session.setPassword(null);

        if (callback != null) {
            callback.onSuccess();
        }
    }
}
