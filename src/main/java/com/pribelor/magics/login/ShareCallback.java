/*
 * Receives the outcome of a ShareLoginHelper login attempt.
 */
package com.pribelor.magics.login;

import cn.sharesdk.framework.Platform;

public interface ShareCallback {

    void onCancel();

    void onSuccess(Platform platform);

    void onError(String error);
}
