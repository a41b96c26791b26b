/*
 * Keeps account data in preferences, reports itself as persistent, and clears the session by
 * clearing the DatabaseHelper instance for its context.
 */
package com.pribelor.magics.callback;

import android.content.Context;

/**
 * 	默认帐户存储
 */
public class DefaultAccountStore extends PreferencesAccountStore {
	public DefaultAccountStore(Context context) {
		super(context);
	}
	@Override
	public boolean isPersistent() {
		return true;
	}

	/**
	 * 清除当前会话
	 */
	public void clearSession() {
		DatabaseHelper.getInstance(context).clear();
	}
}
