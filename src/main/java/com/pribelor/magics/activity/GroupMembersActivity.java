/*
 * Lists a group's members and, in a list footer, two switches for this user's settings in that
 * group. onCreate reads groupId from the intent and sets up nothing else when it is missing.
 * Otherwise it registers asyncListener, creates the settings manager, builds the views and starts
 * async task 1. Results arrive through handleMessage: code 2 hands the prepared memberGroups to
 * the adapter, and code 5 puts a count in the title. Each adapter item is a list of members, so a
 * member is found by a group index and a child index read from the clicked image's tags.
 */
package com.pribelor.magics.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.GroupMembersAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.dao.GroupSettingsManager;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.GroupMemberBean;
import com.pribelor.magics.entity.GroupSettingsBean;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.util.StringUtils;
import com.dratatec.basic.views.LSlipSwitch2;
import com.dratatec.basic.views.SwitchStateListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMembersActivity extends BaseActivity {

	/**
	 * This reference is dropped after handleMessage code 2 hands it to the adapter, so a repeated
	 * code 2 shows the no-users message.
	 */
	List<List<GroupMemberBean>> memberGroups;
	
	String groupId;
	
	GroupSettingsBean settings;
	
	GroupSettingsManager settingsManager;
	
	/**
	 * Both footer switches report their state changes to this one listener.
	 */
	private SwitchStateListener switchListener = new MemberSettingListener(this);
	
	private AsyncCallback asyncListener = new GroupMembersLoader(this);

	private GroupMembersAdapter memberAdapter;
	
	private LSlipSwitch2 notDisturbSwitch;
	
	private LSlipSwitch2 sendMessageSwitch;
	
	private void initViews(){
		ListView memberList = (ListView)this.getView(R.id.memberList);
		View footer = this.getLayoutInflater().inflate(R.layout.group_members_list_footer, memberList, false);
		footer.findViewById(R.id.notDisturb).setOnClickListener(this);
		footer.findViewById(R.id.sendMessageGroup).setOnClickListener(this);
		memberList.addFooterView(footer);
		memberAdapter = new GroupMembersAdapter(this, new ArrayList<List<GroupMemberBean>>(), this);
		memberList.setAdapter(memberAdapter);
		notDisturbSwitch = (LSlipSwitch2) footer.findViewById(R.id.silentBtn1);
		int[] resId = {R.drawable.settings_slip_switch_bg_off, R.drawable.settings_slip_switch_bg_on},
			bt_resId = {R.drawable.settings_thumb_off, R.drawable.settings_thumb_on};
		notDisturbSwitch.setImageResources(resId, bt_resId);
		notDisturbSwitch.setOnStateChangeListener(switchListener);
		sendMessageSwitch = (LSlipSwitch2) footer.findViewById(R.id.silentBtn2);
		sendMessageSwitch.setImageResources(resId, bt_resId);
		sendMessageSwitch.setOnStateChangeListener(switchListener);
		// With no stored setting for this user and group, a new bean holding only the two ids is
		// used, so both switches take the bean's defaults.
		settings = settingsManager.findSetting(PribeLorApplication.getCurrentUser().getUserId(), groupId);
		if(settings == null){ 
			settings = new GroupSettingsBean();
			settings.setGroupId(groupId);
			settings.setUserId(PribeLorApplication.getCurrentUser().getUserId());
		}
		// Each switch gets the stored value, and a value of 1 also opens it so that it looks
		// switched on.
		notDisturbSwitch.setState(settings.getMessageNotDisturb());
		if(settings.getMessageNotDisturb() == 1){
			notDisturbSwitch.open();
		}
		sendMessageSwitch.setState(settings.getSendMessageGroup());
		if(settings.getSendMessageGroup() == 1){
			sendMessageSwitch.open();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void openMember(int groupIndex, int childIndex) {
		List<GroupMemberBean> groupNodes = (List<GroupMemberBean>) memberAdapter.getItem(groupIndex);
		// A profile opens only when the child index is within the group's list; otherwise a
		// loading-error message is shown.
		if(childIndex < groupNodes.size()){
			GroupMemberBean member = groupNodes.get(childIndex);
			FriendBean user = new FriendBean();
			user.setAlias(null);
			user.setAvatar(member.getUserIcon());
			// Gender text that isn't a number becomes 0.
			user.setGender(StringUtils.parseInt(member.getGender(), 0));
			user.setName(member.getUserName());
			user.setHuid(member.getHuId());
			user.setId(member.getId());
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("user", user);
			this.intent(OthersPersonCenterActivity.class, data);
		}else{
			showShort(getString(R.string.data_loading_error_text));
		}
	}
	
	private void showMembers(List<List<GroupMemberBean>> members) {
		// Replaces the whole list rather than adding to it.
		if(memberAdapter != null){
			memberAdapter.clearData();
			memberAdapter.addData(members);
			memberAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void handleMessage(int what, Object data) {
		super.handleMessage(what, data);
		if(what == 2){
			if(memberGroups != null && memberGroups.size() > 0){
				this.showMembers(memberGroups);
				memberGroups = null;
			}else{
				showShort("没有用户");
			}
		}else if(what == 5){
			if(data != null){
				// For data 12, the title reads the group_members_title text followed by ( 12 ).
				setText(R.id.title, getString(R.string.group_members_title) + "( " + data + " )");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_members);
		groupId = this.getIntentToString("groupId");
		if(groupId != null){
			// The listener is registered before the task is started below.
			setAsynchronous(asyncListener);
			startClickSleepTime(500);
			// The manager must be created before initViews, which looks up the stored setting
			// through it.
			settingsManager = new GroupSettingsManager(this);
			initViews();
			this.startAsyncTask(1);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(memberAdapter != null){
			// The adapter exists only if initViews ran, and initViews runs only when a groupId was
			// given.
			memberAdapter.release();
		}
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
	}
	
	/****************************Statics End*****************************/

	@Override
	protected void onViewClick(View v) {
		super.onViewClick(v);
		switch(v.getId()){
		case R.id.image1:
		case R.id.image2:
		case R.id.image3:
		case R.id.image4:
			// All four member images share this handler. tag1 holds the group index and tag2 the
			// child index; tags that aren't numbers become -1.
			int groupIndex = StringUtils.parseInt(String.valueOf(v.getTag(R.id.tag1)), -1);
			int childIndex = StringUtils.parseInt(String.valueOf(v.getTag(R.id.tag2)), -1);
			openMember(groupIndex, childIndex);
			break;
		case R.id.notDisturb:
			// Tapping either footer row flips its switch, which then reports to switchListener.
			if(notDisturbSwitch.isClosed()){
				notDisturbSwitch.open();
			}else{
				notDisturbSwitch.close();
			}
			break;
		case R.id.sendMessageGroup:
			if(sendMessageSwitch.isClosed()){
				sendMessageSwitch.open();
			}else{
				sendMessageSwitch.close();
			}
			break;
		}
	}

}
