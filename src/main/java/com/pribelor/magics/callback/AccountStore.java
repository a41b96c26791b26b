package com.pribelor.magics.callback;

/**
 * Supplies stored credentials to ChatSession. Debug and sandbox modes stay off unless a subclass
 * overrides them.
 */
public abstract class AccountStore {
    public AccountStore() {
    }

    public String getUserName() {
        return getUsername();
    }

    /**
     * A name is accepted once it is stored.
     */
    public boolean isValidUserName(String userName) {
        return setUsername(userName);
    }

    public abstract String getPassword();

    /**
     * A password (null clears it) is accepted once it is stored.
     */
    public boolean isValidPassword(String password) {
        return setPassword(password);
    }

    public abstract String getUsername();

    public abstract boolean setUsername(String username);

    public abstract boolean setPassword(String password);

    public boolean isPersistent() {
        return false;
    }

    public boolean isDebugMode() {
        return false;
    }

    public boolean isSandboxMode() {
        return false;
    }
}
