/*
 * Receives WeChat SDK results and, for a login authorization, trades the returned code for a token
 * and user profile, then logs in to the app's own server. onCreate and onNewIntent pass the
 * launching intent through the shared API from WXHelper, which calls back onReq or onResp. A good
 * auth response starts background task 1 on asyncCallback, which either hands the token JSON to
 * the static wxBack hook or fetches the profile, posts it to snsLoginUrl and stores the user. Task
 * 1 sends code 10 or 11 through securityHandler for handleMessage. Outcomes reach other screens as
 * WX_LOGIN_ACTION broadcasts with a "state" extra.
 */
package com.pribelor.magics.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.LoginActivity;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.callback.LoginHelper;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.net.HttpUtil;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BaseActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	public WXEntryActivity() {
	}

	/**
	 * WXHelper returns no API only for a null context; otherwise the SDK parses the intent and
	 * calls onReq or onResp on this activity.
	 */
	private void handleIntent() {
		IWXAPI api = WXHelper.getWXAPI(this);
		if (null != api) {
			api.handleIntent(getIntent(), this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wx_layout);
		// Set before handleIntent so task 1, started from onResp, has a callback to run.
		setAsynchronous(asyncCallback);
		handleIntent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent();
	}

	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are not handled; the activity just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// The pending flag in LoginActivity is cleared first, whichever way the result goes.
		if (resp instanceof SendAuth.Resp) {
			LoginActivity.wxLoginPending = false;
			// Any non-OK code, a cancel included, is broadcast as "error" and ends here with no
			// network call.
			if (((SendAuth.Resp) resp).errCode != BaseResp.ErrCode.ERR_OK) {
				Intent intent = new Intent(WX_LOGIN_ACTION);
				intent.putExtra("state", "error");
				sendBroadcast(intent);
				finish();
				return;
			}
			getView(R.id.progressBar1).setVisibility(View.VISIBLE);
			((TextView) getView(R.id.progressText)).setText("正在登录，请稍等...");
			// Passes the whole response; the task reads its code field.
			startAsyncTask(1, resp);
		} else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
				showShort("授权失败！");
				Intent intent = new Intent(WX_LOGIN_ACTION);
				intent.putExtra("state", "error");
				sendBroadcast(intent);
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				showShort("授权取消");
				Intent intent = new Intent(WX_LOGIN_ACTION);
				intent.putExtra("state", "cancel");
				sendBroadcast(intent);
			} else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				showShort(getString(R.string.success_text));
			}
			finish();
		} else
			finish();
	}

	@SuppressWarnings("static-access")
	@Override
	protected void handleMessage(int what, Object data) {
		// 10 follows a finished server login; 11 follows any failed exchange.
		if (what == 10) {
			getView(R.id.progressBar1).setVisibility(View.GONE);
			Intent intent = new Intent(WX_LOGIN_ACTION);
			intent.putExtra("state", "success");
			sendBroadcast(intent);
			finish();
		} else if (what == 11) {
			showShort("授权失败！");
			finish();
		}
	}

	private AsyncCallback asyncCallback = new AsyncCallback() {

		@Override
		public Object async(int flag, Object parameter) {
			switch (flag) {
			case 1:
				// The auth code is placed between URL and codeEnd to form the token request.
				String jsonStr = HttpUtil
						.httpGet(URL + ((SendAuth.Resp) parameter).code + codeEnd);
				// A null body, or one holding the errcode field, counts as failure.
				if (jsonStr == null || jsonStr.contains("errcode")) {
					securityHandler.sendEmptyMessage(11);
					return null;
				}
				try {
					JSONObject json = new JSONObject(jsonStr);
					// With a hook set, the caller gets the token JSON and the app's own login is
					// skipped.
					if (null != wxBack) {
						wxBack.back(json);						
						finish();
					} else {
						// The access_token and openid from the first reply select the profile to
						// fetch.
						jsonStr = HttpUtil.httpGet(USERMSGURL + "access_token="
								+ json.optString("access_token") + "&openid=" + json.optString("openid"));
						json = new JSONObject(jsonStr);
						JSONObject jobj = new JSONObject();
						String nickName = json.optString("nickname");
						jobj.put("plat_uid", json.optString("openid"));
						jobj.put("plat_uname", nickName);
						jobj.put("plat_avatar", json.optString("headimgurl"));
						jobj.put("plat_type", 2);
						jobj.put("plat_token", "test_plat_token");
						// A sex value of 1 maps to "0"; anything else, including a missing field
						// that optInt reads as 0, maps to "1".
						jobj.put("plat_gender", 1 == json.optInt("sex") ? "0" : "1");
						jsonStr = HttpUtil.putJson(HttpUtil.snsLoginUrl, jobj);
						UserInfoBean bean = new UserInfoBean(new JSONObject(jsonStr));
						// The user is stored in memory and locally before success is signalled.
						PribeLorApplication.setUser(bean);
						PribeLorApplication.saveUserInfoToLocal(WXEntryActivity.this, bean);
						securityHandler.sendEmptyMessage(10);
						LoginHelper.restoreUser(WXEntryActivity.this);
					}
				} catch (Exception e) {
					// Parse, network or reply failures inside the block all end up as code 11.
					securityHandler.sendEmptyMessage(11);
					e.printStackTrace();
				}
				break;
			}
			return null;
		}
	};

	private void onSsoFail() {
		removeWXSSOInfo();
		finish();
	}

	private void removeWXSSOInfo() {
		SharedPreferences preferences = getSharedPreferences(this.getPackageName(),
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if (null != editor) {
			editor.remove("wxssologincallbackurl");
			editor.remove("wxssologinstate");
			editor.commit();
		}
	}

	/**
	 * Static, so it can be set before WeChat launches this activity; it stays until setWXBack is
	 * called again.
	 */
	static WxBack wxBack;

	public static void setWXBack(WxBack wxBack) {
		WXEntryActivity.wxBack = wxBack;
	}

	/**
	 * Action of the broadcasts that carry the login outcome in the "state" extra.
	 */
	public static final String WX_LOGIN_ACTION = ":wxapi.WXEntryActivity";
	private static final String URL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=";
	private static final String codeEnd = "&grant_type=authorization_code";
	private static final String USERMSGURL = "https://api.weixin.qq.com/sns/userinfo?";

	public static interface WxBack {
		public void back(JSONObject json);
	}
}
