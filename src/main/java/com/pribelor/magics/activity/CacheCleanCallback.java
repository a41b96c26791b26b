/*
 * Background callback that deletes the files under Constant.TEMPORARY_IMAGE_CACHE_PATH for code 1.
 * It returns null for every code, so callers get no result.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.app.Constant;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.util.FileHelper;

class CacheCleanCallback implements AsyncCallback {
	final MainActivity activity;

	CacheCleanCallback(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public Object async(int i, Object obj) {
		switch (i) {
		case 1:
			FileHelper.deleteFiles(Constant.TEMPORARY_IMAGE_CACHE_PATH);
			break;
		}
		return null;
	}
}
