/*
 * Lists the user's Sina Weibo friends and lets each row be acted on: friends who already use the
 * app get an in-app friend request, and others get an @-mention invite posted to Weibo. onCreate
 * initialises ShareSDK and calls initViews, which builds an empty adapter, shows a loading mask
 * and starts Weibo authorization. Results come back through handleMessage codes: 1 and 2 end
 * authorization, 3 appends a page of friends, and 10 and 11 report a friend request for a row
 * position. A bean's apply state goes from 0 to 1 when a request is sent, then to 2 on success or
 * back to 0 on failure.
 */
package com.pribelor.magics.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.SinaFriendAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.audio.ProgressMask;
import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.entity.SinaFriendBean;
import com.pribelor.magics.utils.ShareUtils;
import com.pribelor.magics.view.PullToRefreshView;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 新浪微博邀请
 */
public class InviteSinaFriendsActivity extends BaseActivity {

	/** 没有记录显示层 */
	private RelativeLayout noDataView;
	/** 没有记录的提示 */
	private TextView noDataTextView;
	/** 下拉ListView控件 */
	private PullToRefreshView pullToRefreshView;
	/** 微博好友的适配器 */
	private SinaFriendAdapter adapter;
	int pageIndex;
	/**
	 * Handed to onLoadComplete when a page arrives; reset to false whenever authorization starts.
	 */
	boolean hasMore;
	/**
	 * Number of friends requested per listFriend call.
	 */
	int pageSize = 30;
	/** 加载中层 */
	private ProgressMask loadingDialog;

	private void initViews() {
		noDataView = (RelativeLayout) getView(R.id.notDataView);
		noDataTextView = (TextView) getView(R.id.notDataTextView);
		pullToRefreshView = (PullToRefreshView) getView(R.id.lListView);
		pullToRefreshView.setOnRefreshAllListener(new InviteSinaFriendsConfirm(this));
		List<SinaFriendBean> dataLlist = new ArrayList<SinaFriendBean>();
		adapter = new SinaFriendAdapter(this, dataLlist, this);
		pullToRefreshView.setAdapter(adapter);

		// 初始化加载层
		loadingDialog = new ProgressMask(this);
		// The mask stays up until handleMessage receives code 1 or 2.
		loadingDialog.showWithMessage("正在检查授权信息...");

		authorizeSinaWeibo();
	}

	/**
	 * 申请加好友或邀请加入
	 * 
	 * @param position
	 *            记录位置
	 */
	private void applyToFriend(int position) {
		SinaFriendBean bean = adapter.getItem(position);
		if (bean != null) {
			// A value of 1 marks an app user. Others are invited by a Weibo post; for a friend
			// named abc the text is "@abc  " followed by the invite content.
			if (bean.getIsHatuUser() == 1) { // 是否本应用用户
				sendApplyRequest(bean, position);
			} else {
				String content = "@" + bean.getName() + "  " + ShareUtils.getInviteContent();
				ShareUtils.shareLinkToWeibo(this, content, null, new InviteSinaFriendsListener(this));
			}
		}
	}

	/**
	 * 发送申请请求
	 * 
	 * @param friendBean
	 *            好友对象
	 * @param position
	 *            好友的位置
	 */
	private void sendApplyRequest(SinaFriendBean friendBean, int position) {
		// Only state 0 sends, so taps on a pending (1) or accepted (2) row do nothing and cannot
		// send a duplicate request. The state becomes 1 only when sendFriendRequest returns true,
		// and the row position goes to InviteEmCallback along with the request.
		if (friendBean.getApplyState() == 0) {
			boolean result = MessageSender.sendFriendRequest(this, PribeLorApplication.getUser(this), friendBean.getUid() + "",
					new InviteEmCallback(this, position));
			if (result) {
				friendBean.setApplyState(1);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 授权新浪微博
	 */
	private void authorizeSinaWeibo() {
		hasMore = false;
		Platform pt = ShareSDK.getPlatform(SinaWeibo.NAME);
		pt.SSOSetting(false);
		// The outcome goes to InviteSinaFriendsAuthListener, not back to this method.
		pt.setPlatformActionListener(new InviteSinaFriendsAuthListener(this));
		pt.authorize();
	}

	/**
	 * 申请失败之后
	 * 
	 * @param position
	 *            位置
	 */
	private void onApplyFailed(int position) {
		SinaFriendBean bean = adapter.getItem(position);
		showShort("申请失败！");
		if (bean != null) {
			bean.setApplyState(0);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 申请成功之后
	 * 
	 * @param position
	 *            位置
	 */
	private void onApplySucceeded(int position) {
		SinaFriendBean bean = adapter.getItem(position);
		showShort("申请成功！");
		if (bean != null) {
			bean.setApplyState(2);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载新浪微博好友数据
	 */
	final void loadFriendList(final int pageIndex) {
		// A fresh SinaWeibo instance is made on each call, and the pageIndex argument, not the
		// field of the same name, picks the page.
		SinaWeibo sina = new SinaWeibo(this);
		sina.setPlatformActionListener(new SinaFriendsListener(this));
		sina.listFriend(pageSize, pageIndex, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_sina_friends);
		ShareSDK.initSDK(this);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishAnim();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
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
			case R.id.applyBtn:
				// The button's tag holds the row position. A tag that is not a number becomes -1,
				// and applyToFriend acts only if getItem returns non-null.
				applyToFriend(StringUtils.toInt(String.valueOf(view.getTag()), -1));
				break;
			default:
				break;
		}
	}

	@Override
	protected void handleMessage(int what, Object object) {
		if (what == 1) { // 授权过了
			loadingDialog.hide();
			pullToRefreshView.startRefresh();
			noDataView.setVisibility(View.GONE);
		} else if (what == 2) { // 授权失败
			loadingDialog.hide();
			noDataView.setVisibility(View.VISIBLE);
			noDataTextView.setText(String.valueOf(object));
		} else if (what == 3) { // 加载新浪微博好友数据
			@SuppressWarnings("unchecked")
			List<SinaFriendBean> arrayList = (List<SinaFriendBean>) object;
			// Called before the emptiness check so the list's loading state ends even for an empty
			// page. An empty page shows the no-data view without clearing rows already added.
			pullToRefreshView.onLoadComplete(hasMore);
			if (arrayList != null && arrayList.size() > 0) {
				noDataView.setVisibility(View.GONE);
				adapter.addData(arrayList);
				adapter.notifyDataSetChanged();
			} else {
				noDataView.setVisibility(View.VISIBLE);
			}
		} else if (what == 10) {
			// The object carries the row position; anything that does not parse becomes -1.
			onApplySucceeded(StringUtils.toInt(String.valueOf(object), -1));
		} else if (what == 11) {
			onApplyFailed(StringUtils.toInt(String.valueOf(object), -1));
		}
	}
}
