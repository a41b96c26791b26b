/*
 * Invites friends through QQ or WeChat, sending the text from ShareUtils.getInviteContent.
 * onCreate sets the layout, calls startClickSleepTime(800), then registers the two buttons, whose
 * clicks onViewClick routes to loginWithQq or shareToWeChat. The QQ path first checks the
 * installed QQ version through the package manager. Only the QQ share passes a result listener.
 * onResume and onPause report the page to Umeng analytics.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.utils.ShareUtils;
import com.dratatec.basic.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 邀请其他好友，SSO方式
 */
public class InviteSSOActivity extends BaseActivity {

	/**
	 * 初始化点击事件
	 */
	private void initClickListeners() {
		setOnClickListener(R.id.qqBtn);
		setOnClickListener(R.id.wxBtn);
	}

	/**
	 * 通过QQ邀请
	 */
	private void loginWithQq() {
		// The toast does not return early, so the share call below runs whether or not the check
		// passes.
		if (!isQqVersionSupported(this)) {
			showShort("您的QQ版本过低过没有安装QQ客户端！");
		}
		ShareUtils.shareTextToQQ(this, ShareUtils.getInviteContent(), new InviteSSOListener(this));
	}

	/**
	 * 分享到微信
	 */
	private void shareToWeChat() {
		ShareUtils.shareTextToWeChat(this, ShareUtils.getInviteContent());
	}

	/**
	 * 是否QQ客户端版本支持
	 * 
	 * @param context
	 *            Context
	 * @return 支持true/不支持false
	 */
	public boolean isQqVersionSupported(Context context) {
		boolean flag = false;
		PackageInfo pi;
		try {
			pi = context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
			if (pi == null) {
				return false;
			}
		} catch (Throwable t) {
			return false;
		}
		String versionName = pi.versionName;
		// A versionName such as "4.7.2" splits into {"4","7","2"}; any part that is not a plain
		// integer, like "6beta", becomes 0.
		String versions[] = versionName.split("\\.");
		int[] versionVales = new int[versions.length];
		for (int i = 0; i < versionVales.length; i++) {
			try {
				versionVales[i] = Integer.parseInt(versions[i]);
			} catch (Throwable t) {
				versionVales[i] = 0;
			}
		}
		// Major 5 or higher passes; otherwise major 4 needs a minor of at least 6, since the first
		// branch already catches higher majors. "4.7.2" and "5" pass, while "4.5" and "3.9" fail.
		if (versionVales.length > 0 && versionVales[0] >= 5) {
			flag = true;
		} else if (versionVales.length > 1 && versionVales[0] >= 4 && versionVales[1] >= 6) {
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_sso);
		startClickSleepTime(800);
		initClickListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onViewClick(View view) {
		super.onViewClick(view);
		switch (view.getId()) {
			case R.id.qqBtn:
				loginWithQq();
				break;
			case R.id.wxBtn:
				shareToWeChat();
				break;
			default:
				break;
		}
	}
}
