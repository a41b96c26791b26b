package com.pribelor.magics.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.CryptoException;
import com.pribelor.magics.utils.TripleDesCipher;
import com.pribelor.magics.wxapi.WXEntryActivity;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.dialog.DialogUtil;
import com.dratatec.basic.util.AppUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定第三方平台
 */
public class BindSSOActivity extends BaseActivity {
	private TextView qqButton;
	private TextView sinaButton;
	private TextView chatButton;
	/**
	 * These flags are rewritten only by refreshBindState. The three click handlers read them to
	 * choose between binding (not yet bound) and unbinding (already bound).
	 */
	private boolean qqBound = false, sinaBound = false, wechatBound = false;
	String platType;

	PlatformActionListener platformListener = new BindSSOShareListener(this);
	HttpCallback bindCallback = new BindSnsTask(this);

	HttpCallback unbindCallback = new UnbindSnsTask(this);
	private String bindStateText, unbindStateText;

	/**
	 * @param userId
	 *            绑定账号
	 * @param platType
	 *            平台
	 */
	private void bindSso(String userId, String platType, boolean isBind) {
		// Platform codes used throughout this class: "0" QQ (QZone), "1" Sina Weibo, "2" WeChat.
		// If encrypting the huid fails, nothing is posted, so the progress mask is hidden here
		// instead of by a response callback.
		UserInfoBean user = PribeLorApplication.getUser(this);
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("huid", TripleDesCipher.encrypt(user.getHuId()));
			params.put("access_token", user.getAccessToken());
			params.put("plat_uid", userId);
			params.put("plat_type", platType);
			// Records the platform of the latest request. A second request sent before the first
			// reply overwrites it.
			this.platType = platType;
			if (isBind) {
				HttpClient2.post(this, ServiceCodes.getSSOBind(),
						AppUtils.getGson().toJson(params), bindCallback);
			} else {
				HttpClient2.post(this, ServiceCodes.getSSOUNBind(),
						AppUtils.getGson().toJson(params), unbindCallback);
			}
		} catch (CryptoException e) {
			e.printStackTrace();
			getView(R.id.maskBar).setVisibility(View.GONE);
			getView(R.id.progressBar1).setVisibility(View.GONE);
			showShort(isBind ? getString(R.string.bind_error_text)
					: getString(R.string.unbind_error_text));
		}
	}

	private void qqLogin() {
		if (qqBound) {
			int bindedCount = 0;
			if (qqBound) {
				bindedCount++;
			}
			if (sinaBound) {
				bindedCount++;
			}
			if (wechatBound) {
				bindedCount++;
			}
			// The count includes this platform, so more than one means another binding remains.
			// The account therefore always keeps at least one bound platform.
			if (bindedCount > 1) {
				// An unbind sends no platform user id, only the platform code.
				bindSso(null, "0", false);
			}else {
				DialogUtil.showDialog(this, getString(R.string.operation_tips_text), 
						getString(R.string.at_least_one_of_the_bind));
			}
		}else {
			authorize(new QZone(this));
		}
	}

	private void sinaLogin() {
		if (sinaBound) {
			int bindedCount = 0;
			if (qqBound) {
				bindedCount++;
			}
			if (sinaBound) {
				bindedCount++;
			}
			if (wechatBound) {
				bindedCount++;
			}
			if (bindedCount > 1) {
				bindSso(null, "1", false);
			} else {
				DialogUtil.showDialog(this, getString(R.string.operation_tips_text), 
						getString(R.string.at_least_one_of_the_bind));
			}
		}else {
			authorize(new SinaWeibo(this));
		}	
	}

	private void wechatLogin() {
		if (wechatBound) {
			int bindedCount = 0;
			if (qqBound) {
				bindedCount++;
			}
			if (sinaBound) {
				bindedCount++;
			}
			if (wechatBound) {
				bindedCount++;
			}
			if (bindedCount > 1) {
				bindSso(null, "2", false);
			} else {
				DialogUtil.showDialog(this, getString(R.string.operation_tips_text), 
						getString(R.string.at_least_one_of_the_bind));
			}
		}else {
			// Register the callback before sending the request so the WeChat reply routed through
			// WXEntryActivity reaches this screen.
			WXEntryActivity.setWXBack(new BindSSOWxCallback(this));
			// 通过WXAPIFactory工厂，获取IWXAPI的实例
			IWXAPI api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
			// send oauth request
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// WeChat returns state unchanged with the auth response.
			req.state = "app_magics";
			api.sendReq(req);	
		}	
	}

	public void bindViews() {
		sinaButton = (TextView) setOnClickListener(R.id.sinaBtn);
		chatButton = (TextView) setOnClickListener(R.id.chatBtn);
		qqButton = (TextView) setOnClickListener(R.id.qqBtn);
	}

	public void authorize(Platform plat) {
		// The mask stays up until the listener reports a result. showUser(null) asks for the
		// authorised user's own profile, which needs authorisation first.
		getView(R.id.maskBar).setVisibility(View.VISIBLE);
		getView(R.id.progressBar1).setVisibility(View.VISIBLE);
		plat.SSOSetting(false);
		plat.setPlatformActionListener(platformListener);
		plat.showUser(null);
	}

	// 刷新绑定状态
	public void refreshBindState(String type) {
		// Matching is by digit containment, e.g. "02" marks QQ and WeChat as bound and Sina as
		// not.
		qqBound = type.contains("0");
		sinaBound = type.contains("1");
		wechatBound = type.contains("2");
		if (qqBound) {
			qqButton.setText(bindStateText);
			qqButton.setBackgroundResource(R.drawable.bind_sso_gray_btn_bg);
		}else {
			qqButton.setText(unbindStateText);
			qqButton.setBackgroundResource(R.drawable.fast_register_button_bg);
		}

		if (sinaBound) {
			sinaButton.setText(bindStateText);
			sinaButton.setBackgroundResource(R.drawable.bind_sso_gray_btn_bg);
		}else {
			sinaButton.setText(unbindStateText);
			sinaButton.setBackgroundResource(R.drawable.fast_register_button_bg);
		}

		if (wechatBound) {
			chatButton.setText(bindStateText);
			chatButton.setBackgroundResource(R.drawable.bind_sso_gray_btn_bg);
		}else {
			chatButton.setText(unbindStateText);
			chatButton.setBackgroundResource(R.drawable.fast_register_button_bg);
		}
	}

	@Override
	protected void handleMessage(int what, Object obj) {
		// what 1/2/3 carry the platform user id for QQ, Sina and WeChat. The current flag decides
		// bind or unbind. what 11 only hides the mask.
		if (what == 1) {
			bindSso(String.valueOf(obj), "0", qqBound ? false : true);
		}else if (what == 2) {
			bindSso(String.valueOf(obj), "1",  sinaBound ? false : true);
		}else if (what == 3) {
			bindSso(String.valueOf(obj), "2",  wechatBound ? false : true);
		}else if (what == 11) {
			getView(R.id.maskBar).setVisibility(View.GONE);
			getView(R.id.progressBar1).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bindsso);
		bindStateText = getString(R.string.bind_state_text);
		unbindStateText = getString(R.string.unbind_state_text);
		startClickSleepTime(1000);
		// Buttons must be bound before refreshBindState writes their text.
		bindViews();
		// String concatenation turns the bind type into text whatever its type.
		refreshBindState("" + PribeLorApplication.getUser(this).getBindSnsType());
		ShareSDK.initSDK(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press animates out. Repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finishAnim();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.qqBtn:
			qqLogin();
			break;
		case R.id.sinaBtn:
			sinaLogin();
			break;
		case R.id.chatBtn:
			wechatLogin();		
		default:
			break;
		}
	}
}
