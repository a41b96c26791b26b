/*
 * Callback for cancelling a live subscription selected in MySubscribeLiveActivity. onStart shows a
 * progress dialog through liveHelper, and onFinish dismisses it while the activity is still
 * active. On success the item at activity.selectedPosition loses its new-message flag in the
 * per-user live notice preferences, the list is redrawn, and its row is deleted from the
 * subscription table.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.callback.MessageHandler;
import com.pribelor.magics.entity.MySubscribeLiveMessageBean;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.prefs.SharedPrefsHelper;

class DeleteSubscribeLiveTask extends HttpCallback {
	final MySubscribeLiveActivity activity;

	DeleteSubscribeLiveTask(MySubscribeLiveActivity activity, String... params) {
		super(params);
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.liveHelper.showWithMessage("处理中...");
	}

	@Override
	public void onError(Context context) {
		
	}

	@Override
	public void onFinish() {
		if (activity.THIS_ACTIVITY_STATE) {
			activity.liveHelper.dismiss();
		}
	}

	@Override
	public void onFailure(Context context, int errorCode, String message) {
		if (activity.THIS_ACTIVITY_STATE) {
			activity.showShort("取消失败！");
		}
	}

	@Override
	public void onSuccess(Object result) {
		// selectedPosition must still refer to the item chosen when the request was sent; a null
		// item skips all cleanup.
		MySubscribeLiveMessageBean data = (MySubscribeLiveMessageBean)activity.liveAdapter.getItem(activity.selectedPosition);
		if (data != null) {
			SharedPrefsHelper shared = new SharedPrefsHelper(PribeLorApplication.getInstance());
			// This is the same preference key that LoadSubscribeLiveAsync and
			// LoadSubscribeLiveTask read to set isUpdate.
			shared.remove(MessageHandler.liveNoticeFileName(PribeLorApplication.getCurrentUser().getId()), data.getChannel_id() + "");
			activity.liveAdapter.notifyDataSetChanged();
			
			SessionManager.getInstance(PribeLorApplication.getInstance()).delete(
					MySubscribeLiveMessageBean.getTableNameToUser(PribeLorApplication.getInstance()), 
					"id = ?", 
					new String[] {data.getId() + ""});
		}
	}

	@Override
	public Object parseResult(String string_result) {
		return null;
	}
}
