/*
 * Loads the top-activity list from the local database when called with flag 1, and marks with
 * setIsFriend(1) each entry whose huid appears in the current user's friend table. The friend
 * table's huid column is matched against the TripleDesCipher-encrypted form of each entry's huid,
 * so both sides must use that same encoding. Any other flag, or an exception while reading, yields
 * null.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.ActivitiesListTopBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.utils.TripleDesCipher;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;

import java.util.List;

/**
 * 热门活动加载任务
 * 
 */
class ActivitiesTopListLoadTask implements AsyncCallback {
	final ActivitiesTopListActivity activity;

	ActivitiesTopListLoadTask(ActivitiesTopListActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object async(int flag, Object obj) {
		if (flag == 1) {
			try {
				List<ActivitiesListTopBean> datas = (List<ActivitiesListTopBean>) DbHelper
						.findAll(activity,
								ActivitiesListTopBean.getTableNameToUser(),
								ActivitiesListTopBean.class);
				// A null or empty list skips the friend lookup and is returned unchanged.
				if (datas != null && datas.size() > 0) {
					List<String> result = DbHelper
							.getColumnValues(SessionManager.getInstance(
											PribeLorApplication.getInstance())
											.rawQuery("select huid from "
													+ FriendBean
															.getTableNameToUser(PribeLorApplication
																	.getInstance()),
													null), "huid");
					if (result != null && result.size() > 0) {
						try {
							for (ActivitiesListTopBean top : datas) {
								if (result.contains(TripleDesCipher
										.encrypt("" + top.getHuid()))) {
									top.setIsFriend(1);
								}
							}
						} catch (Exception e) {
							// If encryption throws, marking stops there, but the list is still
							// returned with the entries marked so far.
							e.printStackTrace();
						}
					}
				}
				return datas;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
