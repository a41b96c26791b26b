/*
 * Background worker for the profile screen's cache row. Request 1 measures the app's root
 * directory and returns its size as a two-decimal megabyte string. Request 2 wipes the image
 * index, that directory, and the user's circle message and history tables.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.app.Constant;
import com.pribelor.magics.entity.CircleHistoryBean;
import com.pribelor.magics.entity.CircleMessageBean;
import com.dratatec.basic.HostDataLoader;
import com.dratatec.basic.cache.ImageFileIndex;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.util.FileHelper;

import java.io.File;
import java.text.DecimalFormat;

class CacheSizeCallback implements HostDataLoader {
	final MyProfileFragment fragment;

	CacheSizeCallback(MyProfileFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public Object load(int what, Object data) {
		Object result;
		if(what == 1) {
			// cache size in megabytes
			long size = FileHelper.folderSize(new File(Constant.APP_MAGICS_ROOT_DIRECTORY));
			// A zero size yields null, which the profile screen shows as "0MB"; otherwise, e.g.,
			// 5,242,880 bytes gives 5242880 / 1024 / 1024 = 5, formatted as "5.00".
			if(size > 0) {
				result = new DecimalFormat("0.00").format(size * 1f / 1024f / 1024f);
			}
			else {
				result = null;
			}
		}
		else if(what == 2) {
			ImageFileIndex.clear();
			FileHelper.deleteFolder(new File(Constant.APP_MAGICS_ROOT_DIRECTORY));
			SessionManager db = SessionManager.getInstance(this.fragment.context);
			db.delete(CircleMessageBean.getTableNameToUser(this.fragment.context), null, null);
			db.delete(CircleHistoryBean.getTableNameToUser(this.fragment.context), null, null);
			result = null;
		}
		else {
			result = null;
		}

		return result;
	}
}
