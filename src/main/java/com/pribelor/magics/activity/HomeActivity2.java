/*
 * The home screen: it hosts a four-page pager (friends, chat home, circle, profile) that opens on
 * index 1, routes taps, back presses, handler messages and broadcasts to those pages, and drives
 * album-to-crop avatar uploads. When a chat login succeeds, recordLoginHistory stores the account
 * in a login history file the first time that account is seen. On that first login it can also
 * seed welcome messages and trim older entries. A long press on the docked camera button adds a
 * floating copy to the window, and tapping either copy sends action 901. First-run tip overlays
 * stay visible until tapped, which saves a preference flag.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.app.ServiceCodes;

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
import com.pribelor.magics.adapter.FragmentListAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.callback.MessageReceiver;
import com.pribelor.magics.capture.CameraPhotoSafeHandler;
import com.pribelor.magics.dao.ChatNotifier;
import com.pribelor.magics.dao.GroupSettingsManager;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.entity.UserInfoCache;
import com.pribelor.magics.view.FloatingButton;
import com.pribelor.magics.view.LViewPager;
import com.pribelor.magics.view.VPTitleView;
import com.easemob.chat.EMMessage;
import com.dratatec.basic.DataLoader;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.dialog.DialogUtil;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.NotificationHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 首页
 */
public class HomeActivity2 extends com.dratatec.basic.BaseActivity implements
        View.OnLongClickListener {

	/**
	 * Null until initViews runs, which is why onNotify and onKeyDown check it before use.
	 */
	private LViewPager viewPager;
	View cameraButton;
	private MyFriendsFragment friendsFragment;
	private MyProfileFragment myFragment;
	/**
	 * Created lazily by toggleFloatCamera and attached to the window manager, so it must be
	 * detached and cleared both on a long press of itself and in onDestroy.
	 */
	FloatingButton floatCameraButton = null;
	/** 是否处于前台 */
	public static boolean isForeground = false;
	/**
	 * Set when the friend request dialog opens so that later apply broadcasts do not stack a
	 * second dialog; onReceive checks it.
	 */
	boolean friendRequestShowing = false;

	HomeChatFragment homeFragment;
	HomeCircleFragment circleFragment;
	/**
	 * Path of the image picked from the album, kept so the crop result handler can decode it
	 * itself when the crop returns no bitmap.
	 */
	private String imagePath;

	public HomeActivity2() {
		// These four action strings are the only ones onReceive compares against; other actions
		// fall through to the base class.
		super("message:ease_mob_login_success_action",
				"APPLY:NEW_FRIENDS_APPLY_MESSAGE_ACTION",
				"android.intent.action.CLOSE_SYSTEM_DIALOGS",
				"NEW_MESSAGE_ACTION_TYPE_8");
		setSafeHandler(new CameraPhotoSafeHandler(this));
	}

	/**
	 * 处理拍照或者从本地选取的图片
	 * 
	 * @param bitmap
	 */
	private void handleBitmap(Bitmap bitmap) {
		// A null bitmap covers both a failed crop and a failed fallback decode, and both give the
		// same toast.
		if (bitmap != null) {
			// 保存图片
			String cachePath = BitmapUtils.saveBitmapToFile(
					Constant.IMAGE_CACHE_PATH, bitmap);
			// The mask and progress bar are shown before task 3 starts with the saved file path;
			// handler messages 11 and 12 hide them again through onMessage(99).
			onMessage(98, null);// 显示进度条
			runTask(3, cachePath);
		} else {
			showToast(getString(R.string.image_load_error));
		}
	}

	/** 页面切换监听 */
	private ViewPager.OnPageChangeListener pageChangeListener = new HomeActivity2PageListener(this);

	/**
	 * 显示好友申请对话框
	 * 
	 * @param name
	 */
	private void showFriendRequestDialog(String name) {
		// Set before the dialog is built so that a broadcast arriving while it opens is already
		// filtered out.
		friendRequestShowing = true;
		final String title = "好友申请";
		final String msg = "用户 [" + name + "] 申请加您为好友";
		final String okText = "查看";
		final String cancelText = "取消";
		DialogUtil.showChoiceDialog(this, title, msg, okText, cancelText,
				new HomeActivity2FriendApplyListener(this));
	}

	/**
	 * 显示删除聊天记录的对话框
	 * 
	 * @param sender 要删除的好友的userId
	 */
	private void showDeleteChatDialog(String sender) {
		final String title = getString(R.string.operation_tips_text);
		final String msg = "删除聊天记录后将不可恢复！";
		DialogUtil.showConfirmDialog(this, title, msg,
				new HomeActivity2DeleteChatTask(this, sender));
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		bindClickView(R.id.headFriendsBtn); // 顶部好友Tab
		bindClickView(R.id.headHomeBtn); // 顶部首页Tab
		bindClickView(R.id.headCircleBtn); // 顶部发现Tab
		bindClickView(R.id.headMyBtn); // 顶部我的Tab
		bindClickView(R.id.btnUser);
		bindClickView(R.id.btnFriends);

		cameraButton = bindClickView(R.id.homeCameraBtn); // 相机按钮
		cameraButton.setOnLongClickListener(this);
		bindClickView(R.id.findFriends); // 发现好友

		viewPager = (LViewPager) findView(R.id.vPager);
		// With four pages and a limit of 3, every page other than the current one stays in memory,
		// so no fragment is torn down while swiping.
		viewPager.setOffscreenPageLimit(3); // 一次加载几个Fragment
		// fragment列表
		List<Fragment> fragments = new ArrayList<Fragment>();
		// 好友的fragment
		friendsFragment = new MyFriendsFragment();
		fragments.add(friendsFragment);
		// 首页的fragment
		homeFragment = new HomeChatFragment();
		fragments.add(homeFragment);
		// 发现的fragment
		circleFragment = new HomeCircleFragment();
		fragments.add(circleFragment);
		// 我的fragment
		myFragment = new MyProfileFragment();
		fragments.add(myFragment);

		// 适配器
		FragmentListAdapter adapter = new FragmentListAdapter(obtainFragmentManager(),
				fragments);
		// The order pages are added in fixes the indexes used elsewhere: 0 friends, 1 home, 2
		// circle, 3 profile.
		viewPager.setAdapter(adapter);
		// 默认第二页
		viewPager.setCurrentItem(1);

		// 顶部
		VPTitleView viewPagerTitle = (VPTitleView) findView(R.id.vPTitleView1);
		// 设置切换的ViewPager
		viewPagerTitle.setViewPager(viewPager);
		// 设置左滑动需要推动的View
		viewPagerTitle.setLeftScrollView(findView(R.id.myFriendsViewNode));
		// 设置页面切换监听
		viewPagerTitle.setOnPageChangeListener(pageChangeListener);
		/** 设置默认打开的页面 */
		viewPagerTitle.setDefaultPosition(1);

		// The launching intent may ask for a follow-up screen; for type1 the handler switches to
		// the circle page (index 2) after 800 ms, but only if the activity is still active then.
		String targetType = getIntent().getStringExtra("targetType");
		if ("type3".equals(targetType)) {
			// 打开好友请求列表的页面
			openActivity(MyFriendApplyActivity.class);
		} else if ("type0".equals(targetType)) {
			// 打开直播历史消息列表的页面
			Map<String, Object> ex = new HashMap<String, Object>();
			ex.put("channelId", getIntent().getStringExtra("channelId"));
			ex.put("channelName", getIntent().getStringExtra("channelName"));
			openActivityAnimated(LiveMessagePreviewActivity.class, ex,
					R.anim.push_left_in, R.anim.fade2_out_08);
		} else if ("type2".equals(targetType)) {
			// 个人消息
			Map<String, Object> ex = new HashMap<String, Object>();
			ex.put("fromId", getIntent().getStringExtra("fromId"));
			ex.put("fromName", getIntent().getStringExtra("fromName"));
			openActivityWithExtras(ChatListActivity.class, ex);
		} else if ("type1".equals(targetType)) {
			handler.sendEmptyMessageDelayed(1, 800);
		}

		// The chat tip keeps appearing on each start until hideChatTip saves this key.
		if (!hasFlag("chat_first_start_key")) {
			showChatTip();
		}
	}

	/** 切换悬浮的照相机按钮显示状态 */
	private void toggleFloatCamera() {
		// When the docked button is visible, the floating copy is built at most once and the
		// docked one is hidden; otherwise only the docked button comes back, and any floating copy
		// stays attached.
		if (cameraButton.getVisibility() == View.VISIBLE) {
			WindowManager wmManager = getWindowManager();
			if (floatCameraButton == null) {
				floatCameraButton = new FloatingButton(this);
				floatCameraButton.setId(R.id.floatCameraBtn);
				floatCameraButton.setOnClickListener(this);
				floatCameraButton.setOnLongClickListener(this);
				int[] location = new int[2];
				cameraButton.getLocationInWindow(location);
				// 设置起始位置
				floatCameraButton.setPosition(location[0], location[1]);
				int[] topLocation = new int[2];
				View top = findView(R.id.level1);
				top.getLocationOnScreen(topLocation);
				// 设置最小高度，到这里就不能再往上移动了
				floatCameraButton.setMinTop(topLocation[1] + top.getHeight());

				floatCameraButton.attachTo(wmManager);
				floatCameraButton.setAnimView(findView(R.id.animView));
				// The target is given as the docked coordinates plus 0 and half the screen height,
				// for example 960 on a 1920-pixel-tall screen.
				floatCameraButton.animateTo(location[0], location[1], 0,
						AppUtils.getScreenHeight(this) / 2);
			}
			cameraButton.setVisibility(View.GONE);
		} else {
			cameraButton.setVisibility(View.VISIBLE);
		}
	}

	/** 保存之前登录过的账号 */
	final void recordLoginHistory() {
		// Everything below runs only when the current account has no entry in the history file, so
		// an account that logged in before is neither seeded, trimmed nor re-saved.
		SharedPrefsHelper prefHelper = new SharedPrefsHelper(this);
		// 信息记录在历史文件中
		String info = prefHelper.getString("LOGIN_USER_HISTORY_FILE_NAME",
				PribeLorApplication.getUser(this).getHuId());
		if (info == null) {//如果登入的是新的账号，初始化聊天界面的首个账号的聊天记录
			// Welcome messages are seeded only if all three hold: the friend table is empty, the
			// password-reset flag is not 1, and the network is up.
			if (DbHelper.queryCount(HomeActivity2.this,
					FriendBean.getTableNameToUser(HomeActivity2.this)) <= 0
					&& PribeLorApplication.getLoginUser()
							.getIsPasswordReset() != 1
					&& AppUtils.isNetworkAvailable(HomeActivity2.this)) {//没有好友记录、不需要重置密码且网络可用时，在本地生成几条聊天记录
				// Five local messages are built; the second argument of buildMessage (2 for the
				// first two, 0 for the rest) is stored as the "type" attribute.
				final EMMessage[] messages = {
						buildMessage(ServiceCodes.server("http://img.demo.example/hmessage/tips_home_2.webp"), 2),
						buildMessage(ServiceCodes.server("http://img.demo.example/hmessage/tips_home_1.webp"), 2),
						buildMessage(ServiceCodes.server("http://img.demo.example/hmessage/tips_moment_3.webp"), 0),
						buildMessage(ServiceCodes.server("http://img.demo.example/hmessage/tips_moment_2.webp"), 0),
						buildMessage(ServiceCodes.server("http://img.demo.example/hmessage/tips_moment_1.webp"), 0) };
				// 处理这些消息
				new MessageReceiver().handleNewMessages(
						HomeActivity2.this, messages, false);
			}

			SharedPrefsHelper historyPrefs = new SharedPrefsHelper(this);
			Map<String, ?> all = historyPrefs
					.getAll("LOGIN_USER_HISTORY_FILE_NAME");
			// With exactly 11 stored entries one is removed and the current account is added back,
			// so the file settles at 11 entries, not 10.
			if (all != null && all.size() > 10) {
				List<UserInfoCache> lst = new ArrayList<UserInfoCache>();
				UserInfoCache bean;
				Set<String> set = all.keySet();
				for (String key : set) {
					// Every value in the history file is cast to String and parsed as JSON, so all
					// entries must have been written in this same form.
					String o = (String) all.get(key);
					bean = AppUtils.getGson().fromJson(o,
							UserInfoCache.class);
					lst.add(bean);
				}
				Collections.sort(lst, new HomeActivity2CacheComparator(this));
				// Only when more than 10 accounts are recorded, the entry that sorts last under
				// HomeActivity2CacheComparator is dropped. One entry goes per login, and the current account is
				// added right after.
				UserInfoCache userInfoCache = lst.get(lst.size() - 1);
				historyPrefs.remove("LOGIN_USER_HISTORY_FILE_NAME",
						userInfoCache.getHuId());
			}
			if (PribeLorApplication.getUser(this) != null) {
				// The entry holds the account id, name, icon, password and the current time in
				// milliseconds, serialized to JSON under the account id.
				UserInfoCache uInfo = new UserInfoCache();
				uInfo.setHuId(PribeLorApplication.getUser(this)
						.getHuId());
				uInfo.setName(PribeLorApplication.getUser(this)
						.getUserName());
				uInfo.setIcon(PribeLorApplication.getUser(this)
						.getUserIcon());
				uInfo.setPass(PribeLorApplication.getUser(this)
						.getPassword());
				uInfo.setCreateTime(System.currentTimeMillis());
				String gson = AppUtils.getGson()
						.toJson(uInfo);
				savePreferenceToFile("LOGIN_USER_HISTORY_FILE_NAME",
						PribeLorApplication.getUser(this).getHuId(),
						gson);
			}
		}
	}

	/** 初始化本地消息记录 */
	private EMMessage buildMessage(String imagePath, final int direct) {
		// Built as an outgoing text message whose visible content lives entirely in custom
		// attributes, addressed to the logged-in user.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.Chat);
		UserInfoBean loginUser = PribeLorApplication.getLoginUser();
		// A fresh random id per call keeps the five seeded messages distinct.
		message.setAttribute("id", UUID.randomUUID().toString());
		message.setAttribute("from", "320667");
		message.setAttribute("fromName", "示例官方团队");
		message.setAttribute("fromAvatar", ServiceCodes.server("http://img.demo.example/avatar/avatar_team.png"));
		message.setAttribute("huid", "130586234");
		message.setAttribute("gender", "-1");
		message.setAttribute("gif_meta_data", "");
		message.setAttribute("to", loginUser.getUserId());
		message.setAttribute("praised", "");
		message.setAttribute("praise_num", "0");
		// Fixed 720 by 1280 size attributes go with the image url set below.
		message.setAttribute("width", 720);
		message.setAttribute("height", 1280);
		message.setAttribute("attrTag", "");
		message.setAttribute("url", imagePath);
		message.setAttribute("msg", "");
		message.setAttribute("textTop", "0.50");
		message.setAttribute("type", direct);
		return message;
	}

	private final void hideLiveTip() {
		// Saving the flag before hiding means the tip stays dismissed even if the view lookup
		// fails afterwards.
		savePreference("live_first_start_key", "1");
		View viewById = findView(R.id.liveTipView);
		viewById.setVisibility(View.GONE);
	}

	/** 显示发现页面新手引导 */
	final void showCircleTip() {
		// bindClickView makes the overlay tappable so that onViewClick can dismiss it, and it
		// fades from 0 to 1 through a DelayedAnimation of 220 ms.
		View viewById = bindClickView(R.id.circleTipView);
		viewById.setVisibility(View.VISIBLE);
		ViewAnimator.animateAlpha(viewById, 0f, 1f, new DelayedAnimation(220L));
	}

	/** 隐藏发现页面的新手引导 */
	private final void hideCircleTip() {
		savePreference("circle_first_start_key", "1");
		View viewById = findView(R.id.circleTipView);
		viewById.setVisibility(View.GONE);
	}

	private final void showChatTip() {
		View viewById = bindClickView(R.id.chatTipView);
		viewById.setVisibility(View.VISIBLE);
		ViewAnimator.animateAlpha(viewById, 0f, 1f, new DelayedAnimation(220L));
	}

	private final void hideChatTip() {
		savePreference("chat_first_start_key", "1");
		View viewById = findView(R.id.chatTipView);
		viewById.setVisibility(View.GONE);
	}

	/** 打开相册选择图片 */
	private void openAlbum() {
		try {
			// Result code 131 is what onActivityResult matches for the album pick; if no app can
			// handle the intent, the exception is caught and a toast is shown.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, 131);
		} catch (Exception e) {
			showToast(getString(R.string.open_album_error_text));
			e.printStackTrace();
		}
	}

	/**
	 * 显示照相机按钮
	 */
	final void showCameraButton() {
		// The visibility check stops repeated show requests from restarting the fade.
		if (cameraButton.getVisibility() != View.VISIBLE) {
			cameraButton.setVisibility(View.VISIBLE);
			ViewAnimator.animateAlpha(cameraButton, 0f, 1f, new DelayedAnimation(100L));
		}
	}

	/**
	 * 隐藏照相机按钮
	 */
	final void hideCameraButton() {
		if (cameraButton.getVisibility() == View.VISIBLE) {
			// The fade runs from 1 to 0; making the button invisible afterwards is left to
			// HomeActivity2HideViewTask.
			ViewAnimator.animateAlpha(cameraButton, 1f, 0f, new HomeActivity2HideViewTask(this, 100L));
		}
	}

	/**
	 * 消息接收
	 * 
	 * @param type
	 *            消息类型
	 */
	@Override
	public Object onMessage(final int type, final Object msg) {
		// Message codes: 1 and 2 open the chat function for the given id through action 901, 3 and
		// 4 toggle the friend progress, 11 and 12 hide and show the camera, 20 asks before
		// deleting a chat, 21 opens the album, and 98 and 99 toggle the upload mask. Every branch
		// returns null.
		if (type == 1 || type == 2) {
			this.putExtraData("toId", String.valueOf(msg));
			putExtraData("functionState", "chat");
			sendAction(901);
		} else if (type == 3) {
			findView(R.id.friendProgress1).setVisibility(View.VISIBLE);
		} else if (type == 4) {
			findView(R.id.friendProgress1).setVisibility(View.GONE);
		} else if (type == 11) {// 隐藏相机按钮
			hideCameraButton();
		} else if (type == 12) {// 显示相机按钮
			showCameraButton();
		} else if (type == 20) {// 删除聊天记录
			showDeleteChatDialog(String.valueOf(msg));
		} else if (type == 21) {// 从相册选择头像
			openAlbum();
		} else if (type == 98) {// 显示进度条
			findView(R.id.maskBar2).setVisibility(View.VISIBLE);
			findView(R.id.progressBar2).setVisibility(View.VISIBLE);
		} else if (type == 99) {// 隐藏进度条
			findView(R.id.maskBar2).setVisibility(View.GONE);
			findView(R.id.progressBar2).setVisibility(View.GONE);
		}
		return null;
	}

	@Override
	protected void onNotify(int value) {
		// Change counts go to the friends fragment only while its page (index 0) is showing; on
		// other pages they are dropped.
		if (viewPager != null && viewPager.getCurrentItem() == 0) {
			friendsFragment.notifyChange(value);
		}
	}

	@Override
	protected synchronized void onReceive(Context context, Intent intent) {
		if ("message:ease_mob_login_success_action".equals(intent
				.getAction())) {
			// After a successful chat login, the history is recorded first and handler message 90
			// is posted 5 seconds later.
			recordLoginHistory();
			handler.sendEmptyMessageDelayed(90, 5000);
		} else if ("APPLY:NEW_FRIENDS_APPLY_MESSAGE_ACTION".equals(intent
				.getAction())) {
			// A missing isDialog extra counts as true, so a dialog is shown by default.
			boolean isDialog = intent.getBooleanExtra("isDialog", true);
			if (isDialog && !friendRequestShowing) {
				showFriendRequestDialog(intent.getStringExtra("name"));
			}
		} else if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(intent
				.getAction())) {
			String reason = intent.getStringExtra("reason");
			// Only the home-key reason clears the foreground flag; other system-dialog closes
			// leave it unchanged.
			if ("homekey".equals(reason)) {
				// 按home键被回调的
				isForeground = false;
			}
		} else if ("NEW_MESSAGE_ACTION_TYPE_8".equals(intent.getAction())) {
			HomeActivity2.this
					.sendToFragment(myFragment, 1, null);
			HomeActivity2.this
					.sendToFragment(homeFragment, 1, null);
		}
		// The base class still sees every broadcast after the handling above.
		super.onReceive(context, intent);
	}

	@Override
	protected void onViewClick(View v) {
		super.onViewClick(v);
		// Tab buttons map straight to pager indexes 0 to 3; both camera buttons send the same
		// action 901.
		switch (v.getId()) {
		case R.id.headFriendsBtn: // 好友
			viewPager.setCurrentItem(0);
			break;
		case R.id.headHomeBtn: // 首页
			viewPager.setCurrentItem(1);
			break;
		case R.id.headCircleBtn: // 发现
			viewPager.setCurrentItem(2);
			break;
		case R.id.headMyBtn: // 我的
			viewPager.setCurrentItem(3);
			break;
		case R.id.homeCameraBtn: // 相机按钮
			sendAction(901);
			break;
		case R.id.floatCameraBtn: // 悬浮按钮
			sendAction(901);
			break;
		case R.id.findFriends: // 发现好友
			openActivity(InviteFriendActivity.class);
			break;
		case R.id.liveTipView: // 直播新手引导
			hideLiveTip();
			break;
		case R.id.chatTipView:
			hideChatTip();
			break;
		default:
			break;
		case R.id.circleTipView: // 新手引导
			// 隐藏发现页面的新手引导
			hideCircleTip();
			break;
		case R.id.btnUser:
			openActivity(MyCircleActivity.class);
			break;
		}
	}

	@Override
	protected void onHandleMessage(int what, Object msg) {
		// Handler codes: 1 jumps to the circle page without animation, 11 and 12 report the avatar
		// save result and hide the mask, and 91 (posted 3 s after onCreate) is forwarded at once
		// as 92.
		if (what == 1) {
			if (isActive) {
				viewPager.setCurrentItem(2, false);
			}
		} else if (what == 11) {
			sendBroadcast(new Intent("MESSAGE:USER_INFO_UPDATE_SUCCESS_ACTION"));
			showToast(getString(R.string.save_success));
			onMessage(99, null);
		} else if (what == 12) {
			showToast(getString(R.string.save_error));
			onMessage(99, null);
		} else if (what == 91) {
			sendMessageNow(92);
		}

		super.onHandleMessage(what, msg);
	}

	/**
	 * Created on the first onResume and reused afterwards; each resume clears its notifications.
	 */
	private ChatNotifier presenceManager;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picked image goes to a 200 by 200 crop whose result comes back under request code 132.
		if (resultCode == RESULT_OK && requestCode == 131) {// 相册
			if (data != null) {
				imagePath = AppUtils.getFilePath(this, data.getData());
				// 调用剪切功能
				AppUtils.cropImage(this, data.getData(), 200, 200, 132);
			} else {
				showToast(getString(R.string.image_load_error));
			}
		} else if (requestCode == 132) {// 剪切回传
			Bitmap bitmap = null;
			if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
				bitmap = data.getExtras().getParcelable("data");
				if (bitmap == null) {
					// When the data extra holds no bitmap, the filePath extra is tried.
					bitmap = data.getExtras().getParcelable("filePath");
				}
			} else {
				try {
					bitmap = new BitmapUtils().decodeCenterCrop(
							imagePath, 200);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			handleBitmap(bitmap);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home2);
		// Any open MainActivity is closed once the home screen takes over.
		AppUtils.finishActivities(MainActivity.class);
		setLaunchDelay(500);
		setSlideEnabled(true);
		// actionReceiver is a field initializer, so it is already set by the time onCreate runs.
		setDataLoader(actionReceiver);

		// Needs a non-null login user, since group settings are loaded for that user's id.
		GroupSettingsManager.loadSettings(PribeLorApplication
				.getLoginUser().getUserId());

		initViews();
		handler.sendEmptyMessageDelayed(91, 3000);
	}

	@Override
	protected void onDestroy() {
		// The floating button lives in the window manager, not in this activity's layout, so it
		// has to be detached by hand; a failing detach is logged and the field is cleared anyway.
		if (floatCameraButton != null) {
			try {
				floatCameraButton.detachFrom(getWindowManager());
			} catch (Exception e) {
				e.printStackTrace();
			}
			floatCameraButton = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The first back press is always consumed. On the friends page it goes to home unless the
		// fragment handles it; pages 2 and 3 step back one page; on home, exitOnDoubleBack
		// decides. For example, from page 3 it takes three presses to reach home.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 && viewPager != null) {
			try {
				if (viewPager.getCurrentItem() == 0) {
					// 好友页
					if (friendsFragment == null
							|| !friendsFragment.handleBackPressed()) {
						viewPager.setCurrentItem(1);
					}
				} else {
					if (viewPager.getCurrentItem() > 1) {
						// 返回上一个页面
						viewPager.setCurrentItem(viewPager
								.getCurrentItem() - 1);
					} else {
						AppUtils.exitOnDoubleBack(this);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onLongClick(View button) {
		switch (button.getId()) {
		// Removing the floating button puts the docked one back, unless the friends page is
		// showing.
		case R.id.floatCameraBtn:// 关闭悬浮照相机按钮
			if (floatCameraButton != null) {
				floatCameraButton.detachFrom(getWindowManager());
				floatCameraButton = null;
			}
			if (viewPager.getCurrentItem() != 0) {
				cameraButton.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.homeCameraBtn:
			toggleFloatCamera();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Background apps are killed on low memory, in addition to the base behavior.
		AppUtils.killBackgroundApps(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// This flag is static, so any code can read whether the home screen is in front; onReceive
		// also clears it on the home key.
		isForeground = false;
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
		isForeground = true;
		if (presenceManager == null) {
			presenceManager = new ChatNotifier(this);
		}
		presenceManager.clearAll();

		// Notifications 1002 and 1001 are cleared on every resume, and the profile fragment is
		// told to refresh with code 1.
		NotificationHelper.cancel(1002);
		NotificationHelper.cancel(1001);
		this.sendToFragment(myFragment, 1, null);

		// 定时刷新
		scheduleTask(new HomeActivity2RefreshTask(
				this, "refresh_circle_list"), 6000L, 6000L);
	}

	/**
	 * Given to the base class in onCreate through setDataLoader.
	 */
	private DataLoader actionReceiver = new HomeActivity2AvatarCallback(this);

}
