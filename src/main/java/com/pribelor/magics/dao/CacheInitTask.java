/*
 * Background task that runs FriendDao.initCache with the task's context and always returns 0.
 */
package com.pribelor.magics.dao;

import android.content.Context;

import com.dratatec.basic.BaseTask;

final class CacheInitTask extends BaseTask {

	CacheInitTask(Object... obj) {
		super(obj);
	}

	@Override
	public int asynchronous(Context context) {
		FriendDao.initCache(context);
		return 0;
	}

}
