/*
 * Background loader that reads the stored subscribed lives for MySubscribeLiveActivity. Only
 * loader id 5 is handled; any other id, an empty table or a failed query returns null. Each loaded
 * item is marked as updated when the per-user live notice preferences hold "true" for its channel
 * id, the same entry DeleteSubscribeLiveTask removes.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.callback.MessageHandler;
import com.pribelor.magics.entity.LiveMessageBean;
import com.pribelor.magics.entity.MySubscribeLiveMessageBean;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.prefs.SharedPrefsHelper;

import java.util.List;

class LoadSubscribeLiveAsync implements AsyncCallback {
	final MySubscribeLiveActivity activity;
	
	LoadSubscribeLiveAsync(MySubscribeLiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object async(int loader_id, Object args) {
		Object result = null;
		
		if (loader_id == 5) {
			try {
				List list = DbHelper.queryList(activity, 
						MySubscribeLiveMessageBean.getTableNameToUser(activity), 
						MySubscribeLiveMessageBean.class);
				if (list != null && list.size() > 0) {
					SharedPrefsHelper shared = new SharedPrefsHelper(activity);
					// The list is read as LiveMessageBean items for the flag check and is returned
					// as is.
					for (LiveMessageBean m : (List<LiveMessageBean>) list) {
						boolean newMessage = "true".equals(shared.getString(MessageHandler.liveNoticeFileName(PribeLorApplication.getCurrentUser().getId()), 
								m.getChannel_id() + ""));
						if (newMessage)
							m.setIsUpdate(true);
					}
					result = list;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
}
