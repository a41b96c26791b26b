/*
 * Stores the account name and password in the context's default SharedPreferences under the keys
 * username and pwd, and initializes SettingsStore on construction. Getters return null when
 * nothing is stored. Setters write with commit, so the write is synchronous and the result tells
 * whether it succeeded.
 */
package com.pribelor.magics.callback;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 *  基于默认偏好设置的帐户存储
 */
public class PreferencesAccountStore extends AccountStore {
	//用户联系人数据库数据访问
	ContactDao helper = null;
	protected Context context = null;
	public PreferencesAccountStore(Context context) {
		this.context = context;
		SettingsStore.init(context);
	}

	@Override
	public String getUsername() {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("username", null);
	}
	
	@Override
	public boolean setUsername(String username) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("username", username).commit();
	}

	@Override
	public String getPassword() {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("pwd", null);
	}
	
	@Override
	public boolean setPassword(String password) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("pwd", password).commit();
	}
}
