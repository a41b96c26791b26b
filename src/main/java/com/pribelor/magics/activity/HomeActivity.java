/*
 * Runs the home screen: a three-page pager (chat, contacts, discover) inside a FoldViewGroup, a
 * friend popup toggled by the add button, and a camera button that a long-press can swap for a
 * floating window button. The constructor gives the base class the four broadcast actions that
 * onBroadcastReceived handles: IM login success, friend applications, home-key presses and
 * new-message notices. Fragments call back through dispatchMessage with integer types. Delayed
 * messages posted from initViews, initData and the login broadcast come back through
 * handleMessage. Startup is routed by the intent's targetType extra, and on first launch the tips
 * screen is shown, whose result can open the camera chooser.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.app.ServiceCodes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.adapter.HomePagerAdapter;
import com.pribelor.magics.anim.ViewFadeAnimation;
import com.pribelor.magics.base.BaseActivity2;
import com.pribelor.magics.db.DaoSharedPreferences;
import com.pribelor.magics.client.ImClient;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.entity.UserInfoCache;
import com.pribelor.magics.helper.FriendRequestHelper;
import com.pribelor.magics.callback.MessageReceiver;
import com.pribelor.magics.fragment.ChatFragment;
import com.pribelor.magics.fragment.ContactsFragment;
import com.pribelor.magics.fragment.DiscoverFragment;
import com.pribelor.magics.manager.CircleManager;
import com.pribelor.magics.manager.ImLoginManager;
import com.pribelor.magics.capture.CameraPhotoHandler;
import com.pribelor.magics.view.FloatingButton;
import com.pribelor.magics.view.FoldViewGroup;
import com.pribelor.magics.view.Home3NavigationView;
import com.pribelor.magics.view.LViewPager;
import com.pribelor.magics.view.circular.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.easemob.chat.EMMessage;
import com.dratatec.basic.ActionListener;
import com.dratatec.basic.anim.AnimUtils;
import com.dratatec.basic.anim.AnimationDelay;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.dialog.DialogUtil;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.NotificationHelper;
import com.dratatec.basic.views.anim.ViewVisibilityAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HomeActivity extends BaseActivity2 implements View.OnLongClickListener {

	/**
	 * Static, so shared by every instance: true from onResume until onPause, and also cleared when
	 * a home-key close-system-dialogs broadcast arrives.
	 */
	public static boolean isResumed;


	/**
	 * Built in initData and used by onResume to load the current user's avatar, with the default
	 * header image shown for an empty URI, while loading and on failure.
	 */
	private DisplayImageOptions headerOptions;

	/**
	 * In-layout camera button; types 11 and 12 of dispatchMessage fade it, and toggleFloatCamera
	 * hides it while the floating copy is in use.
	 */
	View cameraButton;

	/** FragmentPager */
	private LViewPager viewPager;

	/**
	 * Popup holding the add-friend and my-friends entries; while it is visible, back closes it
	 * instead of changing pages, and a running animation on it blocks both show and hide.
	 */
	private View friendNode;

	/** 与好友有关的系统消息处理 */
	FriendRequestHelper friendHelper;


	/**
	 * Public and null-checked in dispatchMessage; types 13 and 14 fold-and-lock or unlock it.
	 */
	public FoldViewGroup foldView;

	/** 导航项 */
	Home3NavigationView navigationView;

	/** 首页-聊天页面 */
	ChatFragment chatFragment;

	/** 首页-通讯录页面 */
	private ContactsFragment contactsFragment;

	@SuppressWarnings("unused")
	DiscoverFragment discoverFragment;

	/**
	 * Created lazily by the first long-press on cameraButton and attached to the window manager.
	 * It must be detached and nulled, on its own long-press or in onDestroy, so it does not
	 * outlive the activity's window.
	 */
	FloatingButton floatCameraButton = null;


	public HomeActivity() {
		super("message:ease_mob_login_success_action",
				"APPLY:NEW_FRIENDS_APPLY_MESSAGE_ACTION",
				"android.intent.action.CLOSE_SYSTEM_DIALOGS",
				"NEW_MESSAGE_ACTION_TYPE_8");
		setDelegate(new CameraPhotoHandler(this));
	}


	/**
	 * Lets onWindowFocusChanged move to page 1 only on its first call.
	 */
	private boolean firstFocus = true;

	private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeHandler(this);

	/**
	 * Builds a local text message whose attributes describe one tip image from fixed sender
	 * fields: addressed to the current user's id, with url set to path, type set to type, and size
	 * 720x1280. It needs a current user, since getUserId is called on it.
	 */
	private EMMessage buildTipMessage(String path, final int type) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.Chat);
		UserInfoBean userInfo = PribeLorApplication.getCurrentUser();
		message.setAttribute("id", UUID.randomUUID().toString());
		message.setAttribute("from", "320667");
		message.setAttribute("fromName", "示例官方团队");
		message.setAttribute("fromAvatar", ServiceCodes.server("http://img.demo-app.example/avatar/avatar_team.png"));
		message.setAttribute("huid", "130586234");
		message.setAttribute("gender", "-1");
		message.setAttribute("gif_meta_data", "");
		message.setAttribute("to", userInfo.getUserId());
		message.setAttribute("praised", "");
		message.setAttribute("praise_num", "0");
		message.setAttribute("width", 720);
		message.setAttribute("height", 1280);
		message.setAttribute("attrTag", "");
		message.setAttribute("url", path);
		message.setAttribute("msg", "");
		message.setAttribute("textTop", "0.50");
		message.setAttribute("type", type);
		return message;
	}


	/**
	 * 隐藏好友蒙版毛玻璃
	 */
	private void hideFriendMask(View addBtnView) {
		// Acts only when friendNode is visible and not animating; the add button fades while the
		// mask bar and the node are hidden.
		View friendMaskBar = findView(R.id.friendMaskBar);
		if(friendNode.getAnimation() == null && friendNode.getVisibility() == View.VISIBLE){
			addBtnView.startAnimation(new ViewFadeAnimation(addBtnView, 0f, 200));
			ViewVisibilityAnimator viewVisibilityAnimator = new ViewVisibilityAnimator();
			viewVisibilityAnimator.animateVisibility(friendMaskBar, View.GONE, 0);
			viewVisibilityAnimator.animateVisibility(friendNode, View.GONE, 3);
		}
	}



	/**
	 * 点击加好友 弹出蒙版毛玻璃
	 */
	private void toggleFriendMask(View addBtnView) {
		View friendMaskBar = findView(R.id.friendMaskBar);
		findView(R.id.addFriendBtn);
		// A tap during a running animation does nothing; otherwise a hidden popup is shown and a
		// visible one is hidden through hideFriendMask.
		if(friendNode.getAnimation() == null){
			if(friendNode.getVisibility() != View.VISIBLE){
				ViewVisibilityAnimator viewVisibilityAnimator = new ViewVisibilityAnimator();
				viewVisibilityAnimator.animateVisibility(friendMaskBar, View.VISIBLE, 0);
				viewVisibilityAnimator.animateVisibility(friendNode, View.VISIBLE, 3);
			}else{
				hideFriendMask(addBtnView);
			}
		}
	}


	@Override
	protected void onViewClick(View view) {
		super.onViewClick(view);
		// Both camera buttons, in-layout and floating, open the same chooser. A tap on the mask
		// bar closes the popup, using the add button found by id as the view to fade.
		switch (view.getId()) {
		case R.id.homeCameraBtn:
			HomeChooseActivity.launch(this);
			break;
		case R.id.myHeadImage:
			openActivity(MeCenterActivity.class, R.anim.push_right_in, R.anim.fade_out);
			break;
		case R.id.addBtn:
			toggleFriendMask(view);
			break;
		case R.id.friendMaskBar:
			hideFriendMask(findView(R.id.addBtn));
			break;
		case R.id.addFriendNode:
			openActivity(InviteFriendActivity.class, R.anim.push_right_in, R.anim.fade_out);
			break;
		case R.id.myFriendNode:
			openActivity(MyFriendsActivity.class, R.anim.push_right_in, R.anim.fade_out);
			break;
        case R.id.floatCameraBtn:
            HomeChooseActivity.launch(this);
            break;
		}
	}

	/**
	 * Set when the friend-request dialog opens; onBroadcastReceived shows no further request
	 * dialog while it is true.
	 */
	boolean friendRequestShowing;

	void showFriendRequestDialog(String fromName) {
		friendRequestShowing = true;
		DialogUtil.showDialog(this, "好友申请", "用户 [" + fromName + "] 申请加您为好友", "查看", "取消", new ViewFriendRequestListener(this));
	}


	/**
	 * Reached from dispatchMessage type 20, which passes the contact id as the message.
	 */
	private void showDeleteChatDialog(final String contactId) {
		DialogUtil.showConfirmDialog(this, getString(R.string.operation_tips_text),
				"删除聊天记录后将不可恢复！",
				new DeleteChatConfirmListener(this, contactId));
	}


	/**
	 * Code 1, posted 800 after launch with targetType type1, moves to page 1 only while isActive.
	 * Code 91, posted by initData, is passed on as 92. Code 21 hides friendNode at once without
	 * animating. Every code, including 90 from the login broadcast, still reaches super.
	 */
	@Override
	protected void handleMessage(int sendType, Object messageText) {
		if(sendType == 1){
			if(isActive){
				viewPager.setCurrentItem(1, false);
			}
		}else if(sendType == 91){
			postMessage(92);
		}else if(sendType == 21){
			findView(R.id.friendNode).setVisibility(View.GONE);
		}
		super.handleMessage(sendType, messageText);
	}

	private ActionListener actionListener = new ActionHandler(this);

	@Override
	protected synchronized void onBroadcastReceived(Context arg0, Intent arg1) {
		// After IM login succeeds, the login history is saved, then message 90 is posted 5000
		// later for the base handler.
		if("message:ease_mob_login_success_action".equals(arg1.getAction())){
			saveLoginHistory();
			handler.sendEmptyMessageDelayed(90, 5000);
		}else if("APPLY:NEW_FRIENDS_APPLY_MESSAGE_ACTION".equals(arg1.getAction())){
			// A missing isDialog extra counts as true, so the dialog is shown unless the sender
			// sets it to false.
			if(arg1.getBooleanExtra("isDialog", true)){
				if(!friendRequestShowing){
					showFriendRequestDialog(arg1.getStringExtra("name"));
				}
			}
		}else if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(arg1.getAction())){
			String reason = arg1.getStringExtra("reason");
			// Only the home-key reason clears isResumed; other reasons, such as recent apps, leave
			// it unchanged.
			if("homekey".equals(reason)){
				HomeActivity.isResumed = false;
			}
		}else if("NEW_MESSAGE_ACTION_TYPE_8".equals(arg1.getAction())){ // 新消息提示
			// Code 1 is sent to chatFragment so it can update for the new message.
			notifyFragment(chatFragment, 1, null);
		}
		super.onBroadcastReceived(arg0, arg1);
	}

	@Override
	public Object dispatchMessage(int type, Object message) {
		// Types 1 and 2 open a chat: the message becomes toId through String.valueOf (a null
		// message gives "null"), and function 901 runs. The return value is null for every type.
		if(type == 2 || type == 1){
			putParam("toId", String.valueOf(message));
			putParam("functionState", "chat");
			performFunction(901);
		}else if(type == 11){
			hideCameraButton();
		}else if(type == 12){
			showCameraButton();
		}else if(type == 13){
			if(foldView != null){
			    foldView.animateToFold();
			    foldView.lockFold();
			}
		}else if(type == 14){
			if(foldView != null){foldView.unlockFold();}
		}else if(type == 20){
			showDeleteChatDialog(String.valueOf(message));
		}
		return null;
	}

	/**
	 * 与好友系统消息置入Activity
	 */
	private void setupFriendHelper() {
		friendHelper = new FriendRequestHelper(this);
		friendHelper.setCallback(new FriendHelperCallback(this));
	}


	private void toggleFloatCamera() {
		// A visible camera button is replaced: on the first call the floating button is built at
		// the camera's window position, kept below the bottom of level1 on screen, attached and
		// animated. Half the screen width is passed as the last argument, so 1080 gives 540. Later
		// calls reuse the existing button. If the camera button is already hidden, it is just
		// shown again and the floating button stays.
		if(cameraButton.getVisibility() == View.VISIBLE){
			WindowManager windowManager = getWindowManager();
			if(floatCameraButton == null){
				floatCameraButton = new FloatingButton(HomeActivity.this);
				floatCameraButton.setId(R.id.floatCameraBtn);
				floatCameraButton.setOnClickListener(HomeActivity.this);
				floatCameraButton.setOnLongClickListener(HomeActivity.this);
				int[] location = new int[2];
				cameraButton.getLocationInWindow(location);
				floatCameraButton.setPosition(location[0], location[1]);
				int[] location2 = new int[2];
				View level1 = findView(R.id.level1);
				level1.getLocationOnScreen(location2);
				floatCameraButton.setMinTop(location2[1] + level1.getHeight());
				floatCameraButton.attachTo(windowManager);
				floatCameraButton.setAnimView(findView(R.id.animView));
				float displayWidth = AppUtils.getScreenWidth(HomeActivity.this);
				floatCameraButton.animateTo(location[0], location[1], 0, (int)displayWidth / 2);
			}
			cameraButton.setVisibility(View.GONE);
		}else{
			cameraButton.setVisibility(View.VISIBLE);
		}
	}

	private void showCameraButton() {
		// Only a hidden button is shown; it is made visible before the fade so the alpha animation
		// can be seen.
		if(cameraButton.getVisibility() != View.VISIBLE){
			cameraButton.setVisibility(View.VISIBLE);
			AnimUtils.fade(cameraButton, 0.0f, 1.0f, new AnimationDelay(100L));
		}
	}

	private void hideCameraButton() {
		// Only a visible button is faded; what happens at the end of the fade is left to
		// CameraHideAnimation.
		if(cameraButton.getVisibility() == View.VISIBLE){
			AnimUtils.fade(cameraButton, 1.0f, 0.0f, new CameraHideAnimation(this, 100L));
		}
	}

	@SuppressWarnings("static-access")
	final void saveLoginHistory() {
		SharedPrefsHelper ls = new SharedPrefsHelper(HomeActivity.this);
		if(ls.get("LOGIN_USER_HISTORY_FILE_NAME",
				PribeLorApplication.getUser(this).getHuId()) == null){
			if(DbHelper.count(HomeActivity.this, FriendBean.getTableNameToUser(this)) <= 0
					&& PribeLorApplication.getCurrentUser().getIsPasswordReset() != 1
					&& AppUtils.isNetworkAvailable((Context) this)){
				EMMessage[] messages = new EMMessage[5];
				messages[0] = buildTipMessage(ServiceCodes.server("http://img.demo-app.example/hmessage/tips_home_2.webp"),
						2);
				messages[1] = buildTipMessage(ServiceCodes.server("http://img.demo-app.example/hmessage/tips_home_1.webp"),
						2);
				messages[2] = buildTipMessage(ServiceCodes.server("http://img.demo-app.example/hmessage/tips_moment_3.webp"),
						0);
				messages[3] = buildTipMessage(ServiceCodes.server("http://img.demo-app.example/hmessage/tips_moment_2.webp"),
						0);
				messages[4] = buildTipMessage(ServiceCodes.server("http://img.demo-app.example/hmessage/tips_moment_1.webp"),
						0);
				new MessageReceiver().handleNewMessages(this, messages, false);
			}

			// Each history value is a JSON UserInfoCache keyed by huId.
			Map<String, String> huIds = (Map<String, String>) ls.getAll("LOGIN_USER_HISTORY_FILE_NAME");
			// Trimming starts above ten entries: with 11 entries, all are parsed and sorted by
			// LoginHistoryComparator and the last one is removed, leaving 10. The current user is
			// then added, giving 11 again. With exactly 10, nothing is removed and the add makes
			// 11.
			if(huIds != null && huIds.size() > 10){
				final List<UserInfoCache> users = new ArrayList<UserInfoCache>();
				for(Iterator<String> iterator = huIds.keySet().iterator(); iterator.hasNext();){
					String to = iterator.next();
					String valueString = huIds.get(to);
					users.add(AppUtils.getGson().fromJson(valueString, UserInfoCache.class));
				}
				Collections.sort(users, new LoginHistoryComparator(this));
				ls.remove("LOGIN_USER_HISTORY_FILE_NAME", users.get(users.size() - 1).getHuId());
			}

			if(PribeLorApplication.getUser(HomeActivity.this) != null){
				UserInfoCache uc = new UserInfoCache();
				uc.setHuId(PribeLorApplication.getUser(HomeActivity.this).getHuId());
				uc.setName(PribeLorApplication.getUser(HomeActivity.this).getUserName());
				uc.setIcon(PribeLorApplication.getUser(HomeActivity.this).getUserIcon());
				uc.setPass(PribeLorApplication.getUser(HomeActivity.this).getPassword());
				// The creation time records when this login was saved, for later sorting of the
				// history.
				uc.setCreateTime(System.currentTimeMillis());
				saveValue("LOGIN_USER_HISTORY_FILE_NAME", PribeLorApplication.getUser(HomeActivity.this).getHuId(),
						AppUtils.getGson().toJson(uc));
			}
		}
	}

	@Override
	protected void initViews() {
		bindClickView(R.id.btnUser);
		bindClickView(R.id.btnFriends);
		bindClickView(R.id.addBtn);
		bindClickView(R.id.myFriendNode);
		bindClickView(R.id.addFriendNode);
		bindClickView(R.id.friendMaskBar);
		friendNode = findView(R.id.friendNode);
		cameraButton = bindClickView(R.id.homeCameraBtn);
		cameraButton.setOnLongClickListener(HomeActivity.this);
		viewPager = (LViewPager)findView(R.id.vPager);
		// A limit of 2 keeps both neighbours of the middle page alive, so all three fragments stay
		// created.
		viewPager.setOffscreenPageLimit(2);
		foldView = (FoldViewGroup)findView(R.id.foldViewGroup);
		List<Fragment> fragments = new ArrayList<Fragment>();
		chatFragment = new ChatFragment();// 首页聊天页面
		fragments.add(chatFragment);
		contactsFragment = new ContactsFragment();// 首页通讯录页面
		fragments.add(contactsFragment);
		discoverFragment = new DiscoverFragment();
		fragments.add(discoverFragment);
		HomePagerAdapter fragmentPagerAdapter = new HomePagerAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(fragmentPagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		navigationView = (Home3NavigationView)findView(R.id.navigationView);
		// The fold view is given the pager only after its adapter and listener are set.
		foldView.setViewPager(viewPager);
		foldView.setOnNavigationScrollListener(new NavigationScrollListener(this));

		// Startup routing from a notification: type3 opens friend applications; type0 opens the
		// live preview with channel id and name; type2 opens a single chat with fromId and
		// fromName; type1 posts message 1 after 800, which handleMessage turns into a switch to
		// page 1.
		String targetType = getIntent().getStringExtra("targetType");
		if("type3".equals(targetType)) { // 显示新朋友
			openActivity(MyFriendApplyActivity.class);
		}else if("type0".equals(targetType)){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("channelId", getIntent().getStringExtra("channelId"));
			params.put("channelName", getIntent().getStringExtra(
					"channelName"));
			openActivity(LiveMessagePreviewActivity.class, params,
					R.anim.push_left_in, R.anim.fade2_out_08);
		}else if("type2".equals(targetType)){ // 跳转单聊
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("fromId", getIntent().getStringExtra("fromId"));
			params.put("fromName", getIntent().getStringExtra("fromName"));
			openActivity(ChatListActivity.class, params);
		}else if("type1".equals(targetType)){
			handler.sendEmptyMessageDelayed(1, 800);
		}
	}

	@Override
	protected void initData() {
		headerOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageForEmptyUri(R.mipmap.default_header_ic)
		.showImageOnFail(R.mipmap.default_header_ic)
		.showImageOnLoading(R.mipmap.default_header_ic)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		// Any MainActivity still open is finished.
		AppUtils.finishActivities(MainActivity.class);
		setClickInterval(500);
		setActionListener(actionListener);
		// IM login uses the current user's id, and its success comes back as the login broadcast
		// handled above.
		ImLoginManager.login(PribeLorApplication.getCurrentUser().getUserId());
		handler.sendEmptyMessageDelayed(91, 3000);
		DaoSharedPreferences dao = DaoSharedPreferences.getInstance();
		// On first launch the tips screen opens with request code 3. The friend helper is then not
		// set up here, and onActivityResult does not set it up either.
		if(dao.isFristHomeTips()){
			HomeTipsActivity.launchForResult(this, 3);
		}else{
			setupFriendHelper();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 3 returns OK only when the tips screen's camera button was tapped; the same tap
		// is then replayed here on the real camera button, which opens the chooser.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 3:
				onViewClick(findView(R.id.homeCameraBtn));
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
	}

	@Override
	protected void onDestroy() {
		// The IM client is released before the floating window is removed. Detach errors are only
		// logged, and the reference is nulled either way.
		ImClient.getInstance().release();
		if(floatCameraButton != null){
			try{
				floatCameraButton.detachFrom(getWindowManager());
			}catch (Exception e){
				e.printStackTrace();
			}
			floatCameraButton = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats of back go to super. Back first closes the friend mask,
		// then returns to page 1, and on page 1 exits the app.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && viewPager != null){
			try{
				if(friendNode != null && friendNode.getVisibility() == View.VISIBLE){
					hideFriendMask(findView(R.id.addBtn));
					return true;
				}

				if(viewPager.getCurrentItem() != 1){
					viewPager.setCurrentItem(1);
				}else{
					AppUtils.exitOnDoubleBack((Context) HomeActivity.this);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}else{
			return super.onKeyDown(keyCode, event);
		}
		// A first back press is reported as handled even if the steps above threw.
		return true;
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long-press, so the button's click does not also fire.
		// Long-pressing the floating button removes it from the window and brings the in-layout
		// button back.
		switch (v.getId()) {
		case R.id.homeCameraBtn:
			toggleFloatCamera();
			break;
		case R.id.floatCameraBtn:
			if(floatCameraButton != null){
				floatCameraButton.detachFrom(getWindowManager());
				floatCameraButton = null;
			}
			cameraButton.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// The app's memory cache is cleared on the system's low-memory callback.
		AppUtils.clearMemoryCache((Context) this);
	}

	/**
	 * Created on the first onResume and refreshed on every resume.
	 */
	private CircleManager circleManager;


	@Override
	public void onPause() {
		super.onPause();
		HomeActivity.isResumed = false;
	}


	@Override
	protected void onResume() {
		super.onResume();
		HomeActivity.isResumed = true;

		if(circleManager == null){
			circleManager = new CircleManager(this);
		}

		circleManager.refresh();
		// Notifications 1001 and 1002 are cleared whenever the home screen resumes.
		NotificationHelper.cancel(1002);
		NotificationHelper.cancel(1001);
		// The circle refresh task is scheduled again on each resume.
		scheduleTask(new RefreshCircleTask(this, "refresh_circle_list"), 6000, 6000);
		CircularImage imageView = (CircularImage)findView(R.id.myHeadImage);
		// The avatar click listener and image are set here rather than in initViews, so a changed
		// icon shows after returning from other screens.
		imageView.setOnClickListener(this);
		ImageLoader.getInstance().displayImage(PribeLorApplication.getCurrentUser().getUserIcon(), imageView, headerOptions);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(firstFocus){
			// Page 1 is the middle contacts page; this is done at first focus, once the pager is
			// laid out, rather than during setup.
			viewPager.setCurrentItem(1);
			firstFocus = false;
		}
	}
}
