/*
 * Routes every login through a SessionCallback wrapped around the caller's callback, and supplies
 * a DefaultAccountStore as its store. getStore later casts that store back to reach clearSession.
 */
package com.pribelor.magics.callback;

import com.pribelor.magics.entity.User;
import com.easemob.EMCallBack;

import java.util.Map;

public class AccountSession extends BaseAccountSession {

	// 用户Map集合
	private Map<String, User> userMap;

	@Override
	protected void prepare() {
		super.prepare();
	}

	/**
	 * 成功后清空用户集合与帐户存储
	 */
	@Override
	public void login(EMCallBack callback) {
		super.login(new SessionCallback(this, callback));
	}

	public void setUserMap(Map<String, User> userMap) {
		this.userMap = userMap;
	}

	@Override
	protected void release() {
		super.release();
	}

	@Override
	protected AccountStore createStore() {
		return new DefaultAccountStore(context);
	}
	
	public DefaultAccountStore getStore() {
		// Relies on createStore returning a DefaultAccountStore; any other store type here would
		// fail the cast.
		return (DefaultAccountStore)this.store;
	}

}
