/*
 * Single-method callback that LoginCallback invokes once its success steps are done.
 */
package com.pribelor.magics.callback;

public interface LoginSuccessListener {
    void onLoginSuccess();
}
