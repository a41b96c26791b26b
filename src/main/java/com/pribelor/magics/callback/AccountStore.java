package com.pribelor.magics.callback;

/**
 * Supplies stored credentials to ChatSession. Debug and sandbox modes stay off unless a subclass
 * overrides them.
 */
public abstract class AccountStore {
    public AccountStore() {
    }

    public abstract String getUserName();

    public abstract boolean isValidUserName(String userName);

    public abstract String getPassword();

    public abstract boolean isValidPassword(String password);

    public boolean isDebugMode() {
        return false;
    }

    public boolean isSandboxMode() {
        return false;
    }
}
