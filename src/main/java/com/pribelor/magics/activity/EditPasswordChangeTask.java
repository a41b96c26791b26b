/*
 * HTTP callback for a password change on EditPasswordActivity. parseResult decrypts the "passwd"
 * field with TripleDesCipher into the cached user and saves that user, returning "0". It returns
 * "1" when the body cannot be parsed or lacks the field. On "0", onSuccess rewrites this user's
 * saved login-history entry so its stored password matches, then closes the screen.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.entity.UserInfoCache;
import com.pribelor.magics.utils.CryptoException;
import com.pribelor.magics.utils.TripleDesCipher;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.util.AppUtils;

import org.json.JSONObject;

/**
 * 修改密码任务
 * 
 */
class EditPasswordChangeTask extends HttpCallback {
	final EditPasswordActivity activity;

	EditPasswordChangeTask(EditPasswordActivity activity, String... params) {
		super(params);
		this.activity = activity;
	}

	@Override
	public Object parseResult(String res) {
		String state;
		try {
			JSONObject json = new JSONObject(res);
			UserInfoBean info = PribeLorApplication.getUser(PribeLorApplication.getInstance());
			try {
				info.setPassword(TripleDesCipher.decrypt(json
						.getString("passwd")));
			} catch (CryptoException e) {
				// A decryption failure is only logged: the user keeps the old password, is still
				// saved, and the state is still "0".
				e.printStackTrace();
			}
			PribeLorApplication.saveUserInfoToLocal(PribeLorApplication.getInstance(), info);
			state = "0";
		} catch (Exception e) {
			e.printStackTrace();
			state = "1";
		}
		return state;
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onFailure(Context ctx, int failureCode, String errorCode) {
		activity.showShort("修改失败");
	}

	@Override
	public void onSuccess(Object param) {
		if ("0".equals(param)) {
			
			// 更新登录保存的用户信息
			activity.removeToSharedPreferences("LOGIN_USER_HISTORY_FILE_NAME", PribeLorApplication.getCurrentUser().getHuId());
			UserInfoCache cache = new UserInfoCache();
			cache.setHuId(PribeLorApplication.getUser(activity).getHuId());
			cache.setName(PribeLorApplication.getUser(activity).getUserName());
			cache.setIcon(PribeLorApplication.getUser(activity).getUserIcon());
			cache.setPass(PribeLorApplication.getUser(activity).getPassword());
			activity.saveToSharedPreferences("LOGIN_USER_HISTORY_FILE_NAME", PribeLorApplication.getUser(activity).getHuId(), AppUtils.getGson().toJson(cache));
			
			activity.showShort("修改成功");
			activity.finishAnim();
		} else {
			activity.showShort("修改失败");
		}
	}

	@Override
	public void onFinish() {
		
	}

	@Override
	public void onError(Context ctx) {
		activity.showShort("修改失败");
	}
}
