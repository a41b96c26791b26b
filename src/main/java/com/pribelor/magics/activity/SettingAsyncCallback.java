package com.pribelor.magics.activity;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.entity.CircleHistoryBean;
import com.pribelor.magics.entity.CircleMessageBean;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.cache.ImageFileIndex;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.util.FileHelper;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Handle 1 returns the size of the app root folder as MB text (null when empty). Handle 2 clears
 * the image index, the root folder and both per-user circle tables.
 */
class SettingAsyncCallback implements AsyncCallback {

	final MySettingActivity host;

	SettingAsyncCallback(MySettingActivity host) {
		this.host = host;
	}

	@Override
	public Object async(int what, Object arg) {
		if (what == 1) {
			long size = FileHelper.getFolderSize(new File(Constant.APP_MAGICS_ROOT_DIRECTORY));
			if (size > 0) {
				return new DecimalFormat("0.00").format(size * 1.0f / 1024 / 1024);
			}
		} else if (what == 2) {
			ImageFileIndex.clear();
			FileHelper.deleteFolder(new File(Constant.APP_MAGICS_ROOT_DIRECTORY));
			SessionManager sm = SessionManager.getInstance(PribeLorApplication.getInstance());
			sm.delete(CircleMessageBean.getTableNameToUser(PribeLorApplication.getInstance()), null, null);
			sm.delete(CircleHistoryBean.getTableNameToUser(PribeLorApplication.getInstance()), null, null);
		}
		return null;
	}
}
