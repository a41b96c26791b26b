/*
 * Runs ContactsLoader.loadContactsWithoutPhoto with the application instance, not the activity, as
 * BaseTask background work, and returns 0. No image cache is touched here.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.dratatec.basic.BaseTask;
import com.dratatec.basic.util.ContactsLoader;

class ImageCacheCleanTask extends BaseTask {
	final MainActivity activity;

	ImageCacheCleanTask(MainActivity mainactivity, Object... aobj) {
		super(aobj);
		activity = mainactivity;
	}

	@Override
	public int asynchronous(Context context) {
		ContactsLoader.loadContactsWithoutPhoto(PribeLorApplication.getInstance());
		return 0;
	}
}
