/*
 * Stand-in for the Easemob chat SDK 2.x (com.easemob.EMCallBack): result callback of the
 * asynchronous chat calls, invoked on the chat worker thread.
 */
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
