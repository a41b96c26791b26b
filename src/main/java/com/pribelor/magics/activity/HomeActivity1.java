/*
 * Hosts the main pager of four panels and passes clicks, broadcasts and resumes on to them. The
 * constructor subscribes to four broadcast actions and adds a CameraPhotoHandler protocol.
 * Protocol task 901 is started both by the camera button and by message 101, which first saves the
 * toId. Clicks the activity doesn't keep for itself, and broadcasts other than the friend-apply
 * one, are passed to the panels. The friend-apply broadcast and each resume update the new-friend
 * badge from shared preferences.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.MediaPagerAdapter;
import com.pribelor.magics.panel.BasePanel;
import com.pribelor.magics.capture.CameraPhotoHandler;
import com.pribelor.magics.view.LViewPager;
import com.pribelor.magics.view.VPTitleView;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.NotificationHelper;
import com.dratatec.basic.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity1 extends BaseActivity {
	
	List<BasePanel> tabs;
	
	private MediaPagerAdapter pagerAdapter;
	
	private LViewPager viewPager;

	public HomeActivity1() {
		super("NEW_MESSAGE_ACTION_TYPE_2", "NEW_MESSAGE_ACTION_TYPE_1", 
				"MESSAGE:USER_INFO_UPDATE_SUCCESS_ACTION", "APPLY:NEW_FRIENDS_APPLY_MESSAGE_ACTION");
		this.addProtocol(new CameraPhotoHandler(this));
	}
	
	private void initViews() {
		this.setOnClickListener(R.id.btnUser);
		this.setOnClickListener(R.id.btnFriends);
		this.setOnClickListener(R.id.homeCameraBtn);
		this.setOnClickListener(R.id.myFriends);
		viewPager = (LViewPager)this.getView(R.id.vPager);
		VPTitleView title = (VPTitleView)this.getView(R.id.vPTitleView1);
		title.setViewPager(viewPager);
		title.setLeftScrollView(getView(R.id.myFriendsViewNode));
		tabs = new ArrayList<BasePanel>();
		// Page order is ChatPopupHelper, CircleHistoryView, then two MyHomeView panels; the pager
		// opens on index 1.
		tabs.add(new ChatPopupHelper(this, securityHandler, viewPager, this));
		tabs.add(new CircleHistoryView(this, securityHandler, viewPager, this));
		tabs.add(new MyHomeView(this, securityHandler, viewPager, this));
		tabs.add(new MyHomeView(this, securityHandler, viewPager, this));
		pagerAdapter = new MediaPagerAdapter(tabs, this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(1);
	}
	

	private void dispatchClick(View v) {
		// Stops at the first panel whose onViewClick returns true.
		for (BasePanel single : pagerAdapter.getPages()) {
			if(single.onViewClick(v))
				break;
		}
	}
	
	private void refreshNewFriendTip() {
		String cache = this.queryFromSharedPreferences("APPLY:NEW_FRIENDS_APPLY_MESSAGE_FILE", "APPLY:NEW_FRIENDS_APPLY_MESSAGE_KEY");
		// With nothing stored, the badge is left as it is. A count above 0 shows it, while 0 or
		// non-numeric text hides it.
		if(cache != null){
			this.getView(R.id.newFriendTip).setVisibility(StringUtils.parseInt(cache, 0) > 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void handleMessage(int what, Object data) {
		if(what == 101){
			// The target id is saved as protocol data before task 901 is started.
			this.saveProtocolData("toId", String.valueOf(data));
			this.startProtocolTask(901);
		}
		super.handleMessage(what, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home1);
		// Asks AppUtils to finish MainActivity when this screen is created.
		AppUtils.finishActivities(MainActivity.class);
		startClickSleepTime(500);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(pagerAdapter != null){
			pagerAdapter.releaseAll();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// Back moves one page left, for example from index 1 to 0; only on index 0 does it go
			// to the double-back exit handling.
			if(viewPager != null && viewPager.getCurrentItem() > 0){
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
			}else{
				AppUtils.exitOnDoubleBack(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/****************************Statics Start*****************************/
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
		// Each resume also cancels notification 1001, refreshes the badge and calls onShow on
		// every panel.
		NotificationHelper.cancel(1001);
		refreshNewFriendTip();
		for (com.pribelor.magics.panel.BasePanel single : pagerAdapter.getPages()) {
			single.onShow();
		}
	}
	
	/****************************Statics End*****************************/
	
	@Override
	protected void onViewClick(View v) {
		super.onViewClick(v);
		// skip starts true and stays true for btnUser, homeCameraBtn and id 0. myFriends and every
		// other id, btnFriends included, clear it so the click is also passed to the panels.
		boolean skip = true;
		switch(v.getId()){
		case R.id.btnUser:
			this.intent(MyCircleActivity.class);
			break;
		case R.id.homeCameraBtn:
			this.startProtocolTask(901);
			break;
		case R.id.myFriends:
			this.intent(MyFriendsActivity.class, R.anim.push_left_in, R.anim.fade_out);
			// the click is also handed on to the pages
			skip = false;
			break;
		case 0:
			break;
		default:
			skip = false;
			break;
		}
		if(!skip && pagerAdapter != null && pagerAdapter.getCount() > 0){
			dispatchClick(v);
		}
	}

	@Override
	protected synchronized void receiver(Context context, Intent intent) {
		// The friend-apply action only refreshes the badge; every other action is passed by name
		// to each panel's onData.
		if("APPLY:NEW_FRIENDS_APPLY_MESSAGE_ACTION".equals(intent.getAction())){
			refreshNewFriendTip();
		}else{
			for (com.pribelor.magics.panel.BasePanel single : pagerAdapter.getPages()) {
				single.onData(intent.getAction());
			}
		}
	}

}
