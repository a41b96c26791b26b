package com.pribelor.magics.activity;

import android.view.View;

/**
 * Confirming the clear-cache dialog runs the clear branch (handle 2) of SettingAsyncCallback.
 */
class ClearCacheListener implements View.OnClickListener {

	final MySettingActivity host;

	ClearCacheListener(MySettingActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		host.startAsyncTask(2);
	}
}
