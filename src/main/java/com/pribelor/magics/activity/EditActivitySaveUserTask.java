/*
 * HTTP callback that completes a profile name save for EditActivity. parseResult copies the
 * returned name into the cached user, updates the matching chat-history row, notifies each friend
 * IM group and saves the user locally. It returns "0", or "-1" for a null or unparsable body.
 * onStart and onFinish wrap the request in the save mask, and onSuccess refreshes the screen and
 * the chat nickname only when parseResult produced "0".
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.entity.CircleHistoryBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.easemob.chat.EMChatManager;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.http.HttpCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存用户信息任务
 * 
 */
class EditActivitySaveUserTask extends HttpCallback {
	final EditActivity activity;

	EditActivitySaveUserTask(EditActivity activity, String... obj) {
		super(obj);
		this.activity = activity;
	}

	@Override
	public Object parseResult(String res) {
		UserInfoBean info = PribeLorApplication.getUser(activity);
		if (res != null) {
			try {
				JSONObject json = new JSONObject(res);
				// optString does not throw when "name" is missing, so such a response still counts
				// as a success.
				info.setUserName(json.optString("name"));
				final Context context = PribeLorApplication.getInstance();
				// 更新与本人相关的最后聊天页面的显示信息
				try {
					// Errors while updating chat history are caught here, so the group
					// notifications and the local save still run.
					CircleHistoryBean ch = DbHelper.findOne(context,
							CircleHistoryBean.getTableNameToUser(context),
							CircleHistoryBean.class, "fromId = ?",
							new String[] { info.getUserId() });
					if (ch != null) {
						ch.setFromName(info.getUserName());
						DbHelper.save(context,
								CircleHistoryBean.getTableNameToUser(context),
								ch);
						context.sendBroadcast(new Intent(
								"NEW_MESSAGE_ACTION_TYPE_1"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Each friend IM group gets its own update message carrying the new info; if there
				// are no groups, no message is sent.
				List<String> groups = info.getFriendImGroups();
				if (groups != null && groups.size() > 0) {
					for (String imGroup : groups) {
						MessageSender.sendUserInfoUpdate(activity, info,
								imGroup);
					}
				}
				PribeLorApplication.saveUserInfoToLocal(activity, info);
				return "0";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "-1";
	}

	@Override
	public void onStart() {
		activity.showSaveMask();
	}

	@Override
	public void onFailure(Context context, int statusCode, String res) {
		activity.showShort("保存失败," + res);
	}

	@Override
	public void onSuccess(Object t) {
		if ("0".equals(t)) {
			activity.loadUserInfo();
			activity.hideNameEditor();
			PribeLorApplication.getInstance().sendBroadcast(new Intent("MESSAGE:USER_INFO_UPDATE_SUCCESS_ACTION"));
			EMChatManager.getInstance().updateCurrentUserNick(PribeLorApplication.getCurrentUser().getUserName());
			// The success toast appears only while the activity's THIS_ACTIVITY_STATE flag is
			// true.
			if(activity.THIS_ACTIVITY_STATE) activity.showShort("保存成功");
		} else {
			activity.showShort("保存失败");
		}
	}

	@Override
	public void onFinish() {
		activity.hideSaveMask();
	}

	@Override
	public void onError(Context context) {
		activity.showShort("保存失败");
	}
}
