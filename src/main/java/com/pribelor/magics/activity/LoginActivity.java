/*
 * Signs the user in through one of four paths: account and password, the Sina Weibo or QZone
 * platforms through ShareSDK, WeChat, or automatic registration. onCreate calls initViews, which
 * reads intent extras to pick a mode. Auto-login and auto-register post a delayed handler message,
 * and normal mode prefills the fields and builds the history avatar strip from shared preferences.
 * Platform callbacks reach handleMessage through securityHandler, and the WeChat result arrives in
 * receiver as a broadcast. The static wxLoginPending flag lets onResume tell when a WeChat attempt
 * returned with no result.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.callback.LoginHelper;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.entity.UserInfoCache;
import com.pribelor.magics.login.ShareCallback;
import com.pribelor.magics.login.ShareLoginHelper;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.progress.LoadingDialog;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.utils.StringUtils2;
import com.pribelor.magics.utils.TripleDesCipher;
import com.pribelor.magics.view.ImageViewTag;
import com.pribelor.magics.view.MenuViewToTop;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;
import com.dratatec.basic.dialog.DialogUtil;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 登入app界面
 */
public class LoginActivity extends BaseActivity implements ShareCallback {
	EditText usernameEditText;
	EditText passwordEditText;
	private boolean autoLogin;
	LoadingDialog loadingDialog;
	private View loginButton;

	boolean isRegisterMode;
	boolean isRegistering;
	View clearUsernameView;
	View clearPasswordView;

	private MenuViewToTop historyMenuView;
	private ViewGroup historyUserList;

	private ImageViewTag selectedUserView;

	private ImageLoader taskQueue;

	private long lastToastTime;

	public LoginActivity() {
		// action of the WeChat login result broadcast handled in receiver()
		super(":wxapi.WXEntryActivity");
	}

	/**
	 * Dispatches securityHandler messages: 16 dismisses the loading dialog and 17 runs the
	 * platform login with the Platform carried in ob. These two come from the ShareCallback
	 * methods. 11 starts auto-registration and 5 runs attemptLogin, both posted by initViews after
	 * 500 ms.
	 */
	@Override
	protected void handleMessage(int what, Object ob) {
		switch (what) {
		case 16:
			if (loadingDialog != null)
				loadingDialog.dismiss();
			break;
		case 17:
			loginWithPlatformData((Platform) ob);
			break;
		case 11:
			new LoginTask(LoginActivity.this).execute(HttpUtil.autoRegisterUrl, null);
			break;
		case 5:
			attemptLogin();
			break;
		}
	}

	/**
	 * Only one avatar shows the selection marker: the previous one's foreground bitmap is cleared,
	 * and its header background set in addHistoryUser stays. The cached id and password then
	 * replace the field contents, with the cursor placed after the id.
	 */
	private void selectHistoryUser(View v) {
		if (selectedUserView != null) {
			selectedUserView.setImageBitmap(null);
		}
		this.selectedUserView = (ImageViewTag) v;
		selectedUserView.setImageResource(R.drawable.selected_user_ic);
		UserInfoCache user = (UserInfoCache) selectedUserView.getObj();
		usernameEditText.setText(user.getHuId());
		usernameEditText.setSelection(usernameEditText.getText().length());
		passwordEditText.setText(user.getPass());
	}

	/**
	 * Builds one clickable avatar per cached account and stores the UserInfoCache on it, where
	 * selectHistoryUser reads it back. The shared historyUserViewId routes every avatar click to
	 * the same onViewClick case. A user flagged as checked is selected before the view is even
	 * attached. The icon is fetched asynchronously through taskQueue.
	 */
	private void addHistoryUser(UserInfoCache userInfo) {
		ImageViewTag userView = new ImageViewTag(this);
		userView.setId(R.id.historyUserViewId);
		userView.setOnClickListener(this);
		// 50 dp converted to pixels, so on a display with density 2.0 len is 100 px.
		int len = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		userView.setScaleType(ImageView.ScaleType.FIT_XY);
		userView.setBackgroundResource(R.drawable.default_header_ic);
		int sp9 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(len, len);
		lp.setMargins(sp9, 0, sp9, 0);
		userView.setLayoutParams(lp);
		userView.setObj(userInfo);
		if (userInfo.isCheck()) {
			selectHistoryUser(userView);
		}
		this.taskQueue.load(new LoginBitmapLoader(this, UUID.randomUUID().toString(), userInfo.getIcon(), userView, FileNameUtil.getFileName(userInfo.getIcon()), (int) (Math.random() * 1000)).setWidth(len)
				.setImageView(false));

		historyUserList.addView(userView);
	}

	/**
	 * Each entry in the history prefs file is a Gson JSON UserInfoCache keyed by user id. The
	 * entry whose key equals selectedUserId is marked checked, so it is selected when added. The
	 * switch button is shown only when at least one entry exists. Afterwards the cached id and
	 * password, when non-null, overwrite whatever the history selection put in the fields.
	 */
	private void loadLoginHistory(String selectedUserId, String primitivePassword) {
		SharedPrefsHelper prefs = new SharedPrefsHelper(this);
		List<UserInfoCache> list = new ArrayList<UserInfoCache>();
		Map<String, ?> data = prefs.getAll("LOGIN_USER_HISTORY_FILE_NAME");
		if (data != null && data.size() > 0) {
			Set<String> keySet = data.keySet();
			Iterator<String> it = keySet.iterator();
			while (it.hasNext()) {
				String key = it.next();
				// Every value in this file must be a String, because any other type throws
				// ClassCastException here.
				String userJson = (String) data.get(key);
				UserInfoCache userInfo = AppUtils.getGson().fromJson(userJson, UserInfoCache.class);
				if (key.equals(selectedUserId)) {
					userInfo.setIsCheck(true);
				}
				list.add(userInfo);
			}
		}
		if (list.size() > 0) {
			getView(R.id.switchHistoryUser).setVisibility(View.VISIBLE);
			Collections.sort(list, new UserInfoCacheComparator(this));
			for (UserInfoCache userInfo : list) {
				addHistoryUser(userInfo);
			}
		} else {
			getView(R.id.switchHistoryUser).setVisibility(View.GONE);
		}
		if (selectedUserId != null) {
			usernameEditText.setText(selectedUserId);
			usernameEditText.setSelection(usernameEditText.getText().length());
		}
		if (primitivePassword != null) {
			passwordEditText.setText(primitivePassword);
		}

	}

	/**
	 * Acts only when the state actually changes, and swaps the background so the button's look
	 * matches its enabled state.
	 */
	void setLoginButtonEnabled(boolean flag) {
		if (flag) {
			if (!this.loginButton.isEnabled()) {
				this.loginButton.setEnabled(true);
				this.loginButton.setBackgroundResource(R.drawable.fast_register_button_bg);
			}
		} else if (this.loginButton.isEnabled()) {
			this.loginButton.setEnabled(false);
			this.loginButton.setBackgroundResource(R.drawable.login_button_gray_bg);
		}
	}

	/**
	 * Must run after setContentView, because it looks up views from the inflated layout.
	 */
	private void initViews() {
		setOnClickListener(R.id.qqBtn);
		setOnClickListener(R.id.sinaBtn);
		setOnClickListener(R.id.wxBtn);
		// The history switch stays hidden until loadLoginHistory finds at least one cached
		// account.
		setOnClickListener(R.id.switchHistoryUser).setVisibility(View.GONE);
		historyMenuView = (MenuViewToTop) getView(R.id.menuView);
		historyUserList = (ViewGroup) getView(R.id.historyUserList);
		clearUsernameView = setOnClickListener(R.id.clearTextView1);
		clearPasswordView = setOnClickListener(R.id.clearTextView2);
		loadingDialog = new LoadingDialog(this);
		loginButton = setOnClickListener(R.id.login_btn);
		autoLogin = getIntent().getBooleanExtra("autoLogin", false);

		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);

		usernameEditText.setOnFocusChangeListener(focusChangeListener);
		passwordEditText.setOnFocusChangeListener(focusChangeListener);

		// In auto-login mode the fields come from intent extras and no text watchers are attached.
		// Message 5 fires attemptLogin after 500 ms, and attemptLogin skips all input checks when
		// autoLogin is true.
		if (autoLogin) {
			usernameEditText.setText(getIntentToString("username"));
			passwordEditText.setText(getIntentToString("password"));
			securityHandler.sendEmptyMessageDelayed(5, 500);
		} else {
			isRegisterMode = getIntent().getBooleanExtra("register", false);
			// The button starts enabled only outside register mode and with at least 4 username
			// characters and 3 password characters. For example, "abcd" and "123" enable it, while
			// "abc" does not.
			if (!isRegisterMode && usernameEditText.getText().length() >= 4
					&& passwordEditText.getText().length() >= 3) {
				setLoginButtonEnabled(true);
			} else {
				setLoginButtonEnabled(false);
			}
			usernameEditText.addTextChangedListener(textWatcher);
			passwordEditText.addTextChangedListener(textWatcher);
			// Register mode shows the loading dialog first, and message 11 starts
			// auto-registration 500 ms later.
			if (isRegisterMode) {
				showLoadingDialog();
				securityHandler.sendEmptyMessageDelayed(11, 500);
			} else {
				String selectedUserId = queryFromSharedPreferences("CACHE_TEMPORARY_USER_INFO_CACHE_FILE", "name");
				String primitivePassword = queryFromSharedPreferences("CACHE_TEMPORARY_USER_INFO_CACHE_FILE", "pwd");
				loadLoginHistory(selectedUserId, primitivePassword);

				// For state "0", an alert names the cached account when one exists and uses a
				// generic text otherwise. For "1", the register button is revealed. Any non-null
				// state clears the application's current user.
				String state = getIntentToString("state");
				if (state != null) {
					if ("0".equals(state)) {
						String info = selectedUserId != null ? (getString(R.string.account_number_other_login_prefix) + selectedUserId + getString(R.string.account_number_other_login_suffix)) : getString(R.string.account_number_other_login);
						DialogUtil.showAlert(this, getString(R.string.account_number_error), info);
					} else if ("1".equals(state)) {
						setOnClickListener(R.id.register_btn).setVisibility(View.VISIBLE);
					}

					PribeLorApplication.setUser(null);
				}
			}
		}
		// Runs in every branch, so the cursor always ends after the username.
		usernameEditText.setSelection(usernameEditText.getText().length());
	}

	/**
	 * Fades out only a visible view, and HideViewTask2 receives the view when the alpha animation
	 * from 1 to 0 is set up.
	 */
	void fadeOutView(View view) {
		if (view.getVisibility() == View.VISIBLE)
			ViewAnimator.animateAlpha(view, 1, 0, new HideViewTask2(this, 150, view));
	}

	/**
	 * Guards against showing the dialog twice. Any exception from show() is printed, so the caller
	 * still goes on to send its request.
	 */
	private void showLoadingDialog() {
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			try {
				loadingDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The view is made visible before the 0 to 1 alpha animation so the fade can be seen.
	 */
	final void fadeInView(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
			ViewAnimator.animateAlpha(view, 0, 1, new DelayedAnimation(150));
		}
	}

	/**
	 * If MainActivity is on the activity stack, this screen just closes. Otherwise back follows
	 * AppUtils' double-back exit rule.
	 */
	private void handleBackAction() {
		if (AppUtils.hasActivity(MainActivity.class)) {
			finishAnim();
		} else {
			AppUtils.exitOnDoubleBack(this);
		}
	}

	/**
	 * Checks run in order and stop at the first failure: network, username characters, username
	 * length of at least 4, then password characters. The network toast is throttled to one per
	 * 2000 ms. A tap at 0 ms shows it, a tap at 1500 ms stays silent, and a tap at 2500 ms shows
	 * it again. The password length message is chosen only when the character check fails and the
	 * password has fewer than 3 characters.
	 */
	private void attemptLogin() {

		if (!this.autoLogin) {
			if (!AppUtils.isNetworkAvailable(this)) {
				if (System.currentTimeMillis() - this.lastToastTime > 2000) {
					showShort(getString(R.string.network_isnot_available));
					this.lastToastTime = System.currentTimeMillis();
				}
				return;
			}
			if (!StringUtils2.hasNoSpecialChars(usernameEditText.getText().toString())) {
				showShort(getString(R.string.username_rule_special_characters));
				return;
			}
			if (usernameEditText.getText().length() < 4) {
				showShort(getString(R.string.username_rule_length_prefix) + 4 + getString(R.string.username_rule_length_suffix));
				return;
			}
			if (!StringUtils2.hasNoSpecialChars(passwordEditText.getText().toString())) {
				if (passwordEditText.getText().length() < 3) {
					showShort(getString(R.string.password_rule_length));
				} else {
					showShort(getString(R.string.password_rule_special_characters));
				}
				return;
			}
		}

		// The button is disabled before the request, and the username and password are each
		// encrypted with TripleDesCipher before being put into the JSON body.
		showLoadingDialog();
		setLoginButtonEnabled(false);
		JSONObject loginData = new JSONObject();
		try {
			loginData.put("huid", TripleDesCipher.encrypt(usernameEditText.getText().toString()));
			loginData.put("passwd", TripleDesCipher.encrypt(passwordEditText.getText().toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new LoginTask(LoginActivity.this).execute(HttpUtil.loginUrl, loginData.toString());
	}

	/**
	 * Field initializers run at construction, before onCreate, so initViews can attach these
	 * listeners. Each helper receives this activity.
	 */
	private TextWatcher textWatcher = new LoginInputWatcher(this);

	private View.OnFocusChangeListener focusChangeListener = new LoginFocusListener(this);

	/**
	 * Receives the server response to the platform login request sent in loginWithPlatformData.
	 */
	private HttpCallback loginCallback = new LoginResultTask(this);

	/**
	 * UI work for the ShareCallback results is passed through securityHandler, which hands it on
	 * to handleMessage, instead of being done here.
	 */
	@Override
	public void onCancel() {
		securityHandler.sendEmptyMessage(16);
		postShowShort(getString(R.string.oauth_cancel));
	}

	@Override
	public void onSuccess(Platform platform) {
		securityHandler.sendMessage(securityHandler.obtainMessage(17, platform));
	}

	@Override
	public void onError(String message) {
		securityHandler.sendEmptyMessage(16);
		postShowShort(message);
	}

	/**
	 * Only wapData is sent, through HttpClient2 with the login service code, and the reply goes to
	 * loginCallback. Any exception, including a NullPointerException when the platform name is
	 * null, dismisses the dialog and shows the loading error toast.
	 */
	public void loginWithPlatformData(Platform platform) {
		try {
			long expiresIn = platform.getDb().getExpiresIn();
			long expiresTime = platform.getDb().getExpiresTime();
			String userId = platform.getDb().getUserId();
			String userName = platform.getDb().getUserName();
			String userGender = platform.getDb().getUserGender();
			String userIcon = platform.getDb().getUserIcon();
			// An avatar URL ending in "40" gets those two characters replaced by "100", so
			// ".../40" becomes ".../100". A null or blank icon becomes "-1".
			if (userIcon != null && userIcon.endsWith("40")) {
				userIcon = userIcon.substring(0, userIcon.length() - 2) + "100";
			}
			if (userIcon == null || userIcon.trim().isEmpty()) {
				userIcon = "-1";
			}
			String platformNname = platform.getDb().getPlatformNname();
			int platformVersion = platform.getDb().getPlatformVersion();
			String token = platform.getDb().getToken();
			JSONObject json = new JSONObject();
			json.put("expiresIn", expiresIn);
			json.put("expiresTime", expiresTime);
			json.put("userId", userId);
			json.put("userName", userName);
			json.put("userIcon", userIcon);
			json.put("platformNname", platformNname);
			json.put("platformVersion", platformVersion);
			json.put("token", token);
			// The gender maps to "0" for "0", "m" or "M" and to "1" for anything else. A null
			// gender turns into the text "null" through concatenation and so maps to "1".
			String gender = "0".equals(userGender) || "M".equals(("" + userGender).toUpperCase()) ? "0" : "1";
			json.put("gender", gender);
			json.put("createTime", System.currentTimeMillis());

			// QZone maps to 0 and SinaWeibo to 1. Any other platform name keeps the default 0.
			int plat_type = 0;
			if (platformNname.equalsIgnoreCase("QZone")) {
				plat_type = 0;
			} else if (platformNname.equalsIgnoreCase("SinaWeibo")) {
				plat_type = 1;
			}

			JSONObject wapData = new JSONObject();
			wapData.put("plat_uid", userId);
			wapData.put("plat_uname", userName);
			wapData.put("plat_avatar", userIcon);
			wapData.put("plat_type", plat_type);
			wapData.put("plat_token", token);
			wapData.put("plat_gender", gender);
			HttpClient2.request(this, wapData.toString(), ServiceCodes.getLoginCode(), loginCallback);
		} catch (Exception e) {
			e.printStackTrace();
			if (loadingDialog != null)
				loadingDialog.dismiss();
			showShort(getString(R.string.data_loading_error_text));
		}
	}

	/**
	 * setContentView must precede initViews. A failure in ShareSDK initialization is printed and
	 * does not stop the screen from loading.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		try {
			ShareSDK.initSDK(LoginActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.taskQueue = new ImageLoader(this, 2, 2);
		initViews();
		startClickSleepTime(500);
	}

	/**
	 * Releases the avatar loader and drops the reference, so addHistoryUser must not run after
	 * this.
	 */
	@Override
	protected void onDestroy() {
		if (taskQueue != null) {
			taskQueue.release();
			taskQueue = null;
		}
		super.onDestroy();
	}

	/**
	 * Only the first back event is handled, and repeats from a held key fall through to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			handleBackAction();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * wxLoginPending is set when the WeChat button is tapped. If the screen resumes with it still
	 * set and the dialog showing, no broadcast has arrived, so the attempt counts as cancelled. A
	 * broadcast that did arrive has already dismissed the dialog in receiver, so no toast appears.
	 * The flag is cleared on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
		if (LoginActivity.wxLoginPending && loadingDialog != null && loadingDialog.isShowing()) {
			showShort(getString(R.string.oauth_cancel));
			loadingDialog.dismiss();
		}
		LoginActivity.wxLoginPending = false;
	}

	/**
	 * Every login path resets isRegisterMode to false. WeChat passes this activity to
	 * ShareLoginHelper instead of a Platform. The register button sets both register flags and
	 * starts LoginTask with the register service code and no body.
	 */
	@Override
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			handleBackAction();
			break;
		case R.id.login_btn:
			isRegisterMode = false;
			attemptLogin();
			break;
		case R.id.sinaBtn:
			isRegisterMode = false;
			showLoadingDialog();
			new ShareLoginHelper(LoginActivity.this, new SinaWeibo(this));
			break;
		case R.id.qqBtn:
			isRegisterMode = false;
			showLoadingDialog();
			new ShareLoginHelper(LoginActivity.this, new QZone(this));
			break;
		case R.id.wxBtn:
			isRegisterMode = false;
			LoginActivity.wxLoginPending = true;
			showLoadingDialog();
			new ShareLoginHelper(LoginActivity.this, this);
			break;
		case R.id.register_btn:
			isRegisterMode = true;
			isRegistering = true;
			showLoadingDialog();
			new LoginTask(this).execute(ServiceCodes.getRegisterCode(), null);
			break;
		case R.id.clearTextView1:
			usernameEditText.setText("");
			break;
		case R.id.clearTextView2:
			passwordEditText.setText("");
			break;
		case R.id.switchHistoryUser:
			if (historyMenuView.isOpen()) {
				historyMenuView.close();
			} else {
				historyMenuView.open();
			}
			break;
		case R.id.historyUserViewId:
			selectHistoryUser(view);
			historyMenuView.close();
			break;
		}
	}

	/**
	 * Static, so the flag is shared by every LoginActivity instance.
	 */
	public static boolean wxLoginPending;

	/** Failed chat logins in a row; IMActivity retries the chat login while it stays below 5. */
	public static int errorNumber;

	/**
	 * The loading dialog is dismissed for any broadcast, and only the WeChat action is acted on.
	 * On "success", the current user's id and password are cached in the temporary file that
	 * initViews later reads to prefill the fields. The user is then restored, friend data updates
	 * are scheduled, and HomeActivity3 replaces this screen.
	 */
	@Override
	protected synchronized void receiver(Context context, Intent intent) {
		if (loadingDialog != null)
			loadingDialog.dismiss();
		if (":wxapi.WXEntryActivity".equals(intent.getAction())) {
			if ("success".equals(intent.getStringExtra("state"))) {
				saveToSharedPreferences("CACHE_TEMPORARY_USER_INFO_CACHE_FILE", "name", PribeLorApplication.getUser(this).getHuId());
				saveToSharedPreferences("CACHE_TEMPORARY_USER_INFO_CACHE_FILE", "pwd", PribeLorApplication.getUser(this).getPassword());
				LoginHelper.restoreUser(this);
				FriendDao.scheduleFriendUpdateTask(PribeLorApplication.getInstance(), null);
				FriendDao.syncFriendImGroups(PribeLorApplication.getInstance());
				FriendDao.scheduleFriendCircleUpdate(PribeLorApplication.getInstance());
				intent(HomeActivity3.class);
				finish();
			} else {
				postShowShort(getString(R.string.oauth_failure));
			}
		}
	}
}
