/*
 * Runs EditProfileActivity's profile edits off the main thread, chosen by task number: 3 posts the
 * gender as JSON, 4 uploads the avatar file as multipart, and 5 uploads the cover through
 * RequestManager. Each success writes the server's value onto the current user, and saved persists
 * it and broadcasts the update. Any failure, including a thrown exception, posts a "保存失败" toast.
 * The result is always null.
 */
package com.pribelor.magics.activity;

import android.content.Intent;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.net.MultipartUploader;
import com.pribelor.magics.net.RequestManager;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.bean.BasicInternetRetBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Task 3 saves the picked gender and task 4 uploads the picked avatar (headPath); each result is
 * stored on the local user and announced with the user-info broadcast; task 5 uploads the picked
 * cover (coverPath) as the profile background the same way.
 */
class UserInfoReceiver implements AsyncCallback {
	final EditProfileActivity activity;

	UserInfoReceiver(EditProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object async(int what, Object arg) {
		UserInfoBean user = PribeLorApplication.getUser(activity);
		// Without a logged-in user nothing is sent and no toast is shown.
		if (user == null) {
			return null;
		}
		try {
			if (what == 3) {
				JSONObject params = new JSONObject();
				params.put("access_token", user.getAccessToken());
				params.put("gender", String.valueOf(activity.gender));
				String result = HttpUtil.postJson(ServiceCodes.getUserEditCode(), params);
				// Both a null response and the literal "-1" count as failure.
				if (result != null && !"-1".equals(result)) {
					user.setGender(String.valueOf(activity.gender));
					saved(user);
				} else {
					activity.postShowShort("保存失败");
				}
			} else if (what == 4) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("access_token", user.getAccessToken());
				Map<String, File> files = new HashMap<String, File>();
				files.put("image0", new File(activity.headPath));
				BasicInternetRetBean ret = new MultipartUploader().upload(HttpUtil.headerPictureUrl, params, files);
				// Code 0 means success, and the success body is JSON whose "avatar" field becomes
				// the new icon. A body without that field throws, and the catch below reports the
				// failure.
				if (ret.getCode() == 0) {
					user.setUserIcon(new JSONObject(ret.getSuccess()).getString("avatar"));
					saved(user);
				} else {
					activity.postShowShort("保存失败");
				}
			} else if (what == 5) {
				BasicInternetRetBean ret = RequestManager.getInstance(activity).saveProfileBackground(user.getAccessToken(),
						activity.coverPath);
				if (ret.getCode() == 0) {
					user.setProfileBackgroundImage(new JSONObject(ret.getSuccess()).getString("profile_background_image"));
					saved(user);
				} else {
					activity.postShowShort("保存失败");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			activity.postShowShort("保存失败");
		}
		return null;
	}

	/**
	 * Common ending of the three successes: it saves the edited user locally, then sends the same
	 * update broadcast that MySettingActivity's save uses.
	 */
	private void saved(UserInfoBean user) {
		PribeLorApplication.saveUserInfoToLocal(activity, user);
		activity.sendBroadcast(new Intent("MESSAGE:USER_INFO_UPDATE_SUCCESS_ACTION"));
	}
}
