/*
 * Background task run with flag 2. It uploads the image at activity.cachedImagePath as multipart
 * field "image0" along with the user's access token. It then stores the returned avatar on the
 * cached user, updates the chat-history row keyed by the user's id and saves the user locally. The
 * result reaches the activity only as messages on securityHandler: 11 after the save, or 12 for a
 * non-zero code or a response without "avatar". The return value is null on every path.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.CircleHistoryBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.net.MultipartUploader;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.bean.BasicInternetRetBean;
import com.dratatec.basic.db.DbHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传头像任务
 * 
 */
class EditActivityUploadAvatarTask implements AsyncCallback {
	final EditActivity activity;

	EditActivityUploadAvatarTask(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object async(int flag, Object obj) {
		if (flag == 2) {
			UserInfoBean info = PribeLorApplication.getUser(activity);
			Map<String, File> files = new HashMap<String, File>();
			files.put("image0", new File(activity.cachedImagePath));
			MultipartUploader up = new MultipartUploader();
			Map<String, String> data = new HashMap<String, String>();
			data.put("access_token", info.getAccessToken());
			BasicInternetRetBean ret = up.upload(HttpUtil.headerPictureUrl,
					data, files);
			// Code 0 marks success. The success text must be a JSON object with an "avatar"
			// string; otherwise getString throws and message 12 is sent.
			if (ret.getCode() == 0) {
				try {
					JSONObject json = new JSONObject(ret.getSuccess());
					info.setUserIcon(json.getString("avatar"));
					final Context context = PribeLorApplication.getInstance();
					// 更新与本人相关的最后聊天页面的显示信息
					try {
						// A failure while updating chat history is only logged; the user is still
						// saved and message 11 is still sent.
						CircleHistoryBean ch = DbHelper.findOne(context,
								CircleHistoryBean.getTableNameToUser(context),
								CircleHistoryBean.class, "fromId = ?",
								new String[] { info.getUserId() });
						if (ch != null) {
							ch.setFromAvatar(info.getUserIcon());
							DbHelper.save(context,
									CircleHistoryBean.getTableNameToUser(context),
									ch);
							context.sendBroadcast(new Intent(
									"NEW_MESSAGE_ACTION_TYPE_1"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					PribeLorApplication.saveUserInfoToLocal(
							PribeLorApplication.getInstance(), info);
					activity.securityHandler.sendEmptyMessage(11);
				} catch (JSONException e) {
					e.printStackTrace();
					activity.securityHandler.sendEmptyMessage(12);
				}
			} else {
				activity.securityHandler.sendEmptyMessage(12);
			}
		}
		return null;
	}
}
