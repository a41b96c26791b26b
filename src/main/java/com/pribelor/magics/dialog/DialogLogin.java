/*
 * Shows a sheet of social-platform buttons, or starts one platform's authorization at once, then
 * trades the platform's stored account data for a server login. A chosen button goes to authorize.
 * If a valid stored user id exists, authorize calls loginHF directly; otherwise the platform
 * fetches the user and the ShareSDK listener calls loginHF on completion. loginHF builds a JSON
 * record and request parameters and hands them to LoginThread, which calls the server and saves
 * the returned user. Outcomes are posted as message codes through UIHandler to handleMessage,
 * which shows toasts where needed and forwards each code to LoginCallBack.
 */
package com.pribelor.magics.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.pinterest.Pinterest;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.model.UserModel;
import com.pribelor.magics.net.HttpUtil;
import com.dratatec.basic.util.AppUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so the listener and the worker thread can post codes through
 * UIHandler instead of touching the UI or the callback directly.
 */
public class DialogLogin implements Handler.Callback, View.OnClickListener {
	/** 用户的ID已经取得 */
	public static final int MSG_USER_ID_FOUND = 1;

	/** 服务器端错误 */
	public static final int MSG_SERVER_ERROR = 2;

	/** 取消授权 */
	public static final int MSG_AUTH_CANCEL = 3;

	/** 授权错误 */
	public static final int MSG_AUTH_ERROR = 4;

	/** 授权完成 */
	public static final int MSG_AUTH_COMPLETE = 5;

	/** 正在取得登录结果... */
	public static final int MSG_LOADING_DIALOG = 6;

	/**
	 * Handed to each platform in authorize. Completion goes straight to loginHF, while errors and
	 * cancels are forwarded as messages to handleMessage.
	 */
	private PlatformActionListener MyPlatformActionListener = new PlatformActionListener() {
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			// Only a completion whose action code equals 8 starts the server login; any other
			// completed action is ignored and no code is posted.
			if (action == 8) {
				loginHF(platform);
			}
		}

		public void onError(Platform platform, int action, Throwable throwable) {
			Message msg = new Message();
			msg.what = MSG_AUTH_ERROR;
			// arg1 and arg2 carry 2 and the action code, but handleMessage reads only msg.obj,
			// whose class name picks the toast.
			msg.arg1 = 2;
			msg.arg2 = action;
			msg.obj = throwable;
			UIHandler.sendMessage(msg, DialogLogin.this);
		}

		public void onCancel(Platform platform, int action) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, DialogLogin.this);
		}
	};
	/**
	 * Set only by popupOthers; the other two constructors leave it null, so onClick and dismiss
	 * check it before dismissing.
	 */
	private Dialog dlg;
	private Context mContext;
	private LoginCallBack mLoginCallBack;

	/**
	 * Picker constructor: initializes ShareSDK with the context and shows the platform sheet
	 * immediately.
	 */
	public DialogLogin(Context context, LoginCallBack callback) {
		ShareSDK.initSDK(context);
		mContext = context;
		mLoginCallBack = callback;
		popupOthers();
	}

	/**
	 * Skips the sheet and authorizes the given platform at once; a null platform makes authorize
	 * show the sheet instead.
	 */
	public DialogLogin(Context context, LoginCallBack callback, Platform platform) {
		mContext = context;
		mLoginCallBack = callback;
		authorize(platform);
	}

	/**
	 * The string argument is never read and only selects this overload, which sends a WeChat auth
	 * request; nothing in this class posts a code to LoginCallBack for it.
	 */
	public DialogLogin(Context context, LoginCallBack callback, String s) {
		mContext = context;
		mLoginCallBack = callback;
		final IWXAPI api = WXAPIFactory.createWXAPI(context,
				"YOUR_WECHAT_APP_ID");
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "app_magics";
		api.sendReq(req);
	}

	/**
	 * Every platform button and the cancel view carry the dialog as their tag and share this
	 * object as click listener, so onClick dispatches on the view id.
	 */
	private void popupOthers() {
		dlg = new Dialog(mContext);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dlgView = View.inflate(mContext, R.layout.dialog_platms,
				null);
		View tvCancel = dlgView.findViewById(R.id.tvCancel);
		tvCancel.setTag(dlg);
		tvCancel.setOnClickListener(this);

		View tvFaceBook = dlgView.findViewById(R.id.tvFaceBook);
		tvFaceBook.setTag(dlg);
		tvFaceBook.setOnClickListener(this);

		View tvTwitter = dlgView.findViewById(R.id.tvTwitter);
		tvTwitter.setTag(dlg);
		tvTwitter.setOnClickListener(this);

		View tvGooglePlus = dlgView.findViewById(R.id.tvGooglePlus);
		tvGooglePlus.setTag(dlg);
		tvGooglePlus.setOnClickListener(this);

		View tvPinterest = dlgView.findViewById(R.id.tvPinterest);
		tvPinterest.setTag(dlg);
		tvPinterest.setOnClickListener(this);

		View tvSinaWeiBo = dlgView.findViewById(R.id.tvSinaWeiBo);
		tvSinaWeiBo.setTag(dlg);
		tvSinaWeiBo.setOnClickListener(this);

		View tvTencentWeiBo = dlgView.findViewById(R.id.tvTencentWeiBo);
		tvTencentWeiBo.setTag(dlg);
		tvTencentWeiBo.setOnClickListener(this);

		View tvRR = dlgView.findViewById(R.id.tvRR);
		tvRR.setTag(dlg);
		tvRR.setOnClickListener(this);

		View tvQQ = dlgView.findViewById(R.id.tvQQ);
		tvQQ.setTag(dlg);
		tvQQ.setOnClickListener(this);

		dlg.show();
		Window window = dlg.getWindow();
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet spans the screen width and
		// wraps its content height.
		window.setLayout(-1, -2);
		dlg.setContentView(dlgView);
	}

	@Override
	public void onClick(View v) {
		// Any click, cancel included, closes the sheet first; cancel then reaches the default
		// branch and does nothing more.
		if (null != dlg && dlg.isShowing()) {
			dlg.dismiss();
		}
		// The cast requires the context to be an Activity. With no network, no platform is
		// authorized and no callback code is sent.
		if (!HttpUtil.isOpenNetwork(mContext)) { // 没有打开网络
			Toast.makeText(
					mContext,
					((Activity) mContext).getResources().getString(
							R.string.network_error), Toast.LENGTH_SHORT).show();
			return;
		} else {
			switch (v.getId()) {
			case R.id.tvQQ:
				authorize(new QZone(mContext));
				break;
			case R.id.tvSinaWeiBo:
				authorize(new SinaWeibo(mContext));
				break;
			case R.id.tvTencentWeiBo:
				authorize(new TencentWeibo(mContext));
				break;
			case R.id.tvRR:
				authorize(new Renren(mContext));
				break;
			case R.id.tvFaceBook:
				authorize(new Facebook(mContext));
				break;
			case R.id.tvTwitter:
				authorize(new Twitter(mContext));
				break;
			case R.id.tvGooglePlus:
				authorize(new GooglePlus(mContext));
				break;
			case R.id.tvPinterest:
				authorize(new Pinterest(mContext));
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Perform authentication operation.
	 * 
	 * @param plat
	 *            the platform
	 */
	private void authorize(Platform plat) {
		// A null platform means no platform was chosen yet, so the sheet is shown instead.
		if (plat == null) {
			popupOthers();
			return;
		}
		// Fast path: a valid session with a non-blank user id skips the profile fetch. A user id
		// of "  " trims to empty and takes the full flow below.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (userId != null && !(userId.trim().equals(""))) {
				UIHandler.sendEmptyMessage(MSG_LOADING_DIALOG, this);
				loginHF(plat);
				return;
			}
		}
		// SSO is turned off and the listener is attached before showUser(null) requests the
		// profile. The loading code is posted right after the request starts, and the result
		// returns through MyPlatformActionListener.
		plat.SSOSetting(false);
		plat.setPlatformActionListener(MyPlatformActionListener);
		plat.showUser(null);
		UIHandler.sendEmptyMessage(MSG_LOADING_DIALOG, this);
	}

	/**
	 * Reads the platform's stored account fields and builds two things: a JSON record kept for
	 * local storage and the form parameters sent to the server. The network call itself runs on
	 * LoginThread.
	 */
	public void loginHF(Platform platform) {

		try {
			Log.d("TAG", "从回调接口登陆哈弗");
			long expiresIn = platform.getDb().getExpiresIn();
			long expiresTime = platform.getDb().getExpiresTime();
			String userId = platform.getDb().getUserId();
			String userName = platform.getDb().getUserName();
			String gender = platform.getDb().getUserGender();
			String userIcon = platform.getDb().getUserIcon();
			// An icon URL ending in "40" gets those two characters replaced, e.g. ".../s40"
			// becomes ".../s100". A null or blank icon then becomes "-1", so both the JSON and the
			// avatar parameter get a non-empty value.
			if (userIcon != null && userIcon.endsWith("40")) {
				userIcon = userIcon.substring(0, userIcon.length() - 2) + "100";
			}
			if (userIcon == null || userIcon.trim().isEmpty()) {
				userIcon = "-1";
			}
			String platformNname = platform.getDb().getPlatformNname();
			int platformVersion = platform.getDb().getPlatformVersion();
			String token = platform.getDb().getToken();

			JSONObject userInfo = new JSONObject();
			userInfo.put("expiresIn", expiresIn);
			userInfo.put("expiresTime", expiresTime);
			userInfo.put("userId", userId);
			userInfo.put("userName", userName);
			userInfo.put("userIcon", userIcon);
			userInfo.put("platformNname", platformNname);
			userInfo.put("platformVersion", platformVersion);
			userInfo.put("token", token);
			// ""+gender turns null into "null", so null and any value other than m or M map to 女;
			// "m" and "M" map to 男.
			userInfo.put("gender", "M".equals(("" + gender).toUpperCase()) ? "男" : "女");
			// Seconds since the epoch, not milliseconds.
			userInfo.put("createTime", System.currentTimeMillis() / 1000);

			// Only these five values reach the server; userInfo is not sent and is stored only
			// after a successful reply.
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("plat_uid", userId));
			params.add(new BasicNameValuePair("name", userName));
			params.add(new BasicNameValuePair("avatar", userIcon));
			params.add(new BasicNameValuePair("plat_type", platformNname));
			params.add(new BasicNameValuePair("plat_token", token));
			new LoginThread(userInfo, params).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/** 非主线程 */
	class LoginThread extends Thread {
		/**
		 * The record from loginHF; run adds the server's fields to it before saving.
		 */
		private JSONObject userInfo;
		private List<BasicNameValuePair> params;

		public LoginThread(JSONObject userInfo, List<BasicNameValuePair> params) {
			super();
			this.userInfo = userInfo;
			this.params = params;
		}

		@Override
		public void run() {
			try {
				// Blocking call on this worker thread; a null reply is treated as no server
				// response.
				String backJson = UserModel.login(params);
				if (null == backJson) { // 服务器端无响应
					UIHandler.sendEmptyMessage(MSG_SERVER_ERROR,
							DialogLogin.this);
				} else {
					JSONObject jsonObjs = new JSONObject(backJson);
					// Any code other than 200 reports a server error. A reply without "code"
					// throws JSONException and ends up as a server error through the catch.
					if (jsonObjs.getInt("code") != 200) {
						UIHandler.sendEmptyMessage(MSG_SERVER_ERROR,
								DialogLogin.this);
					} else {
						JSONObject userJson = jsonObjs.optJSONObject("user");
						String accessToken = userJson.optString("accessToken");
						// Server values overwrite the platform's userName and userIcon.
						// getString("id") throws if id is missing, which aborts before anything is
						// saved.
						userInfo.put("accessToken", accessToken);
						userInfo.put("description",
								userJson.optString("description"));
						userInfo.put("userName",
								userJson.optString("name"));
						userInfo.put("id", userJson.getString("id"));
						userInfo.put("userIcon",
								userJson.optString("avatar"));
						// The user is kept in three places: the application instance as JSON,
						// SharedPreferences "PribeLorSP" under "userInfo", and a UserInfoBean
						// parsed from the server's user object.
						PribeLorApplication.getInstance().setUserInfo(userInfo);
						SharedPreferences sp = mContext
								.getSharedPreferences("PribeLorSP",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						if (sp.getString("userInfo", null) != null) {
							editor.remove("userInfo");
						}
                        editor.putString("userInfo", userInfo.toString());
                        // commit writes synchronously here on the worker thread, before the bean
                        // copy is saved.
                        editor.commit();

						UserInfoBean u = AppUtils.getGson().fromJson(userJson.toString(), UserInfoBean.class);
						PribeLorApplication.saveUserInfoToLocal(mContext, u);
						// 更新内存
						PribeLorApplication.setUser(u);

						// The push alias is set to the server id with no tags. AUTH_COMPLETE is
						// posted only after all storage is done.
						PribeLorApplication.getInstance()
						.setPushAliasAndTags(
								userInfo.optString("id"), null);
						UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE,
								DialogLogin.this);
					}
				}
			} catch (JSONException e) {
				// Only JSON failures are mapped to a server error; other runtime exceptions are
				// not caught here.
				e.printStackTrace();
				UIHandler.sendEmptyMessage(MSG_SERVER_ERROR,
						DialogLogin.this);
			}
		}
	}

	/**
	 * Does nothing when no sheet was built (dlg null) or it is already hidden.
	 */
	public void dismiss() {
		if (null != dlg && dlg.isShowing()) {
			dlg.dismiss();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every known code is forwarded to LoginCallBack. Codes 2 to 5 also stop ShareSDK, while 1
		// and 6 only notify.
		switch (msg.what) {
		case MSG_USER_ID_FOUND: {
			mLoginCallBack.loginCallBack(MSG_USER_ID_FOUND);
		}
			break;
		case MSG_AUTH_ERROR: {
			// The toast is chosen by the simple class name of the throwable. Unknown names show no
			// toast, but the error code is still forwarded.
			String expName = msg.obj.getClass().getSimpleName();
			if ("WechatClientNotExistException".equals(expName)
					|| "WechatTimelineNotSupportedException".equals(expName)) { // 微信客户端不可用..
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.wechat_client_inavailable),
						Toast.LENGTH_SHORT).show();
			} else if ("GooglePlusClientNotExistException".equals(expName)) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.google_plus_client_inavailable),
						Toast.LENGTH_SHORT).show();
			} else if ("QQClientNotExistException".equals(expName)) { // QQ客户端不可用
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.qq_client_inavailable),
						Toast.LENGTH_SHORT).show();
			} else if ("PinterestClientNotExistException".equals(expName)) { // Pinterest客户端不可用
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.pinterest_client_inavailable),
						Toast.LENGTH_SHORT).show();
			}
			mLoginCallBack.loginCallBack(MSG_AUTH_ERROR);
			ShareSDK.stopSDK(mContext);
		}
			break;
		case MSG_SERVER_ERROR: {
			// Same Activity cast requirement as onClick.
			Toast.makeText(
					mContext,
					((Activity) mContext).getResources().getString(
							R.string.network_exception), Toast.LENGTH_SHORT)
					.show();
			mLoginCallBack.loginCallBack(msg.what);
			ShareSDK.stopSDK(mContext);
		}
			break;
		case MSG_AUTH_COMPLETE: {
			mLoginCallBack.loginCallBack(MSG_AUTH_COMPLETE);
			ShareSDK.stopSDK(mContext);
		}
			break;
		case MSG_LOADING_DIALOG: {
			mLoginCallBack.loginCallBack(MSG_LOADING_DIALOG);
		}
			break;
		case MSG_AUTH_CANCEL: {
			/* Cancel authorization */
			mLoginCallBack.loginCallBack(MSG_AUTH_CANCEL);
			ShareSDK.stopSDK(mContext);
		}
			break;
		default: {
		}
		}
		// Returning false reports the message as not consumed to the handler that delivered it.
		return false;
	}

	/**
	 * Receives one of the MSG_ constants defined above.
	 */
	public interface LoginCallBack {
		/** 1用户的ID已经取得 2:服务器端错误 3:取消授权 4:授权错误 5:授权完成 */
		void loginCallBack(int code);
	}
}
