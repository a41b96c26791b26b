/*
 * Runs the home screen: a two-page pager of chat and circle fragments under a foldable header,
 * with a camera button, a friend menu, first-use tips and album-to-crop avatar picking. The
 * broadcast actions passed to the base constructor are the ones onBroadcast branches on, fragments
 * call back through handleEvent, and delayed handler messages land in onUiMessage. A login-success
 * broadcast drives saveLoginHistory, which on a first login seeds welcome messages and records the
 * user in a capped login history. The static isForeground flag follows onResume, onPause and the
 * home key, and onResume also refreshes notifications, the scheduled circle refresh and the header
 * avatar.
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
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.FragmentListAdapter;
import com.pribelor.magics.animation.ViewValueAnimation;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.callback.MessageReceiver;
import com.pribelor.magics.capture.CameraPhotoSafeHandler;
import com.pribelor.magics.dao.ChatNotifier;
import com.pribelor.magics.dao.GroupSettingsManager;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.entity.UserInfoCache;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.view.FloatingButton;
import com.pribelor.magics.view.FoldViewGroup;
import com.pribelor.magics.view.Home3NavigationView;
import com.pribelor.magics.view.LViewPager;
import com.easemob.chat.EMMessage;
import com.dratatec.basic.BaseFragmentActivity;
import com.dratatec.basic.DataLoader;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.dialog.DialogUtil;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.NotificationHelper;
import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.views.anim.VisibilityAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 新的首页
 */
public class HomeActivity3 extends BaseFragmentActivity implements View.OnLongClickListener {

	/**
	 * Set true in onResume and false in onPause or when system dialogs close with reason homekey;
	 * static, so it can be read without an instance.
	 */
	public static boolean isForeground = false;
	HomeChatFragment friendsFragment;
	HomeCircleFragment circleFragment;
	FoldViewGroup foldViewGroup;
	View cameraBtn;
	/**
	 * Overlay camera button attached to the window manager rather than the layout; null while not
	 * attached. toggleFloatCamera creates it, and a long press on it or onDestroy detaches it and
	 * clears it.
	 */
	FloatingButton floatCameraView = null;
	/**
	 * Path of the album image picked under request 131, kept as the fallback source when the crop
	 * result for request 132 carries no bitmap.
	 */
	private String cameraImagePath;
	/**
	 * Set when the friend-apply dialog is shown, so a second apply broadcast does not open another
	 * dialog over it.
	 */
	boolean friendRequestShowing;
	Home3NavigationView navigationView;
	private LViewPager viewPager;
	private ChatNotifier messageManager;
	private ImageLoader imageLoader;

	/**
	 * Friend menu panel; its visibility decides whether the add button opens or closes the menu
	 * and what Back does.
	 */
	private View friendNode;

	public HomeActivity3() {
		super("message:ease_mob_login_success_action",
				"APPLY:NEW_FRIENDS_APPLY_MESSAGE_ACTION",
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS, "NEW_MESSAGE_ACTION_TYPE_8");
		registerSafeHandler(new CameraPhotoSafeHandler(this));
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new HomeActivity3PageListener(this);
	private DataLoader actionReceiver = new HomeActivity3AvatarCallback(this);

	/**
	 * Builds an outgoing text-type chat message whose attributes carry a fixed sender identity,
	 * the current user as recipient, a 720x1280 size and the given url and type. A fresh UUID per
	 * call keeps each id attribute distinct. getCurrentUser must return a user, because its id is
	 * read.
	 */
	private EMMessage createImageMessage(String url, int type) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.Chat);
		UserInfoBean user = PribeLorApplication.getCurrentUser();
		message.setAttribute("id", UUID.randomUUID().toString());
		message.setAttribute("from", "320667");
		message.setAttribute("fromName", "官方团队");
		message.setAttribute("fromAvatar", ServiceCodes.server("http://img.app.example/avatar/avatar_team.png"));
		message.setAttribute("huid", "130586234");
		message.setAttribute("gender", "-1");
		message.setAttribute("gif_meta_data", "");
		message.setAttribute("to", user.getUserId());
		message.setAttribute("praised", "");
		message.setAttribute("praise_num", "0");
		message.setAttribute("width", 720);
		message.setAttribute("height", 1280);
		message.setAttribute("attrTag", "");
		message.setAttribute("url", url);
		message.setAttribute("msg", "");
		message.setAttribute("textTop", "0.50");
		message.setAttribute("type", type);
		return message;
	}

	private void initViews() {
		bindClick(R.id.headFriendsBtn);
		bindClick(R.id.headHomeBtn);
		bindClick(R.id.headCircleBtn);
		bindClick(R.id.headMyBtn);
		bindClick(R.id.btnUser);
		bindClick(R.id.btnFriends);
		bindClick(R.id.tabChat);
		bindClick(R.id.tabCircle);

		bindClick(R.id.addBtn);
		bindClick(R.id.myFriendNode);
		bindClick(R.id.addFriendNode);
		bindClick(R.id.friendMaskBar);
		friendNode = findView(R.id.friendNode);

		cameraBtn = bindClick(R.id.homeCameraBtn);
		cameraBtn.setOnLongClickListener(this);
		bindClick(R.id.findFriends);


		viewPager = (LViewPager) findView(R.id.vPager);
		// With two fragments, a limit of 2 keeps both pages alive when switching.
		viewPager.setOffscreenPageLimit(2);
		foldViewGroup = (FoldViewGroup) findView(R.id.foldViewGroup);
		List<Fragment> fragments = new ArrayList<Fragment>();

      	friendsFragment = new HomeChatFragment();
      	friendsFragment.setFoldView(foldViewGroup);
      	fragments.add(friendsFragment);
		circleFragment = new HomeCircleFragment();
		circleFragment.setFoldView(foldViewGroup);
      	fragments.add(circleFragment);

      	FragmentListAdapter fragmentAdapter = new FragmentListAdapter(this.getSupportFragmentManager(), fragments);
      	viewPager.setAdapter(fragmentAdapter);
      	viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(pageChangeListener);


		navigationView = (Home3NavigationView) findView(R.id.navigationView);
		foldViewGroup.setOnNavigationScrollListener(new HomeActivity3ScrollListener(this));

		// The launching intent's targetType picks one follow-up: type3 opens friend applications,
		// type0 a live message preview with channel extras, type2 a chat list with sender extras,
		// and type1 posts UI message 1 after 800 ms to switch pages. Any other value, or none,
		// does nothing.
		String targetType = getIntent().getStringExtra("targetType");
		if ("type3".equals(targetType)) {
			openActivity(MyFriendApplyActivity.class);
		} else if ("type0".equals(targetType)) {
			Map<String, Object> extras = new HashMap<String, Object>();
			extras.put("channelId", getIntent().getStringExtra("channelId"));
			extras.put("channelName", getIntent().getStringExtra("channelName"));
			openActivityWithExtrasAnimated(LiveMessagePreviewActivity.class, extras, R.anim.push_left_in, R.anim.fade2_out_08);
		} else if ("type2".equals(targetType)) {
			Map<String, Object> extras = new HashMap<String, Object>();
			extras.put("fromId", getIntent().getStringExtra("fromId"));
			extras.put("fromName", getIntent().getStringExtra("fromName"));
			openActivityWithExtras(ChatListActivity.class, extras);
		} else if ("type1".equals(targetType)) {
			handler.sendEmptyMessageDelayed(1, 800L);
		}

		// The chat tip keeps showing on each start until dismissChatTip stores
		// chat_first_start_key.
		if (!hasPreference("chat_first_start_key")) {
			showChatTip();
		}
	}

	/**
	 * When the bottom camera button is visible it is hidden and, if no overlay exists yet, a
	 * floating button is created at the same window position, attached to the window manager and
	 * animated toward x 0 and half the screen height, e.g. 960 on a 1920-pixel screen. When the
	 * bottom button is hidden it is just shown again, and any overlay stays attached.
	 */
	private void toggleFloatCamera() {
		if (cameraBtn.getVisibility() == View.VISIBLE) {
			// 隐藏底部相机按钮，显示漂浮的相机按钮
			WindowManager windowManager = getWindowManager();
			if (floatCameraView == null) {
				floatCameraView = new FloatingButton(this);
				floatCameraView.setId(R.id.floatCameraBtn);
				floatCameraView.setOnClickListener(this);
				floatCameraView.setOnLongClickListener(this);

				int sourceLocation[] = new int[2];
				cameraBtn.getLocationInWindow(sourceLocation);
				floatCameraView.setPosition(sourceLocation[0], sourceLocation[1]);

                int[] location = new int[2];
                View title = findView(R.id.level1);
                title.getLocationOnScreen(location);
                // The minimum top is the screen y of the title's bottom edge, e.g. top 50 plus
                // height 120 gives 170.
                floatCameraView.setMinTop(location[1] + title.getHeight());
				floatCameraView.attachTo(windowManager);
                floatCameraView.setAnimView(findView(R.id.animView));
                floatCameraView.animateTo(sourceLocation[0], sourceLocation[1], 0, AppUtils.getScreenHeight(this) / 2);
			}
			cameraBtn.setVisibility(View.GONE);
		} else {
			cameraBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on the login-success broadcast. The history store is read with the current user's huId,
	 * and only a null result leads into the work below, so an account that is already recorded is
	 * skipped.
	 */
	final void saveLoginHistory() {
		String user = new SharedPrefsHelper(this).getString("LOGIN_USER_HISTORY_FILE_NAME",
				PribeLorApplication.getUser(this).getHuId());
		if (user == null) {
			// Welcome messages are seeded only when the user's friend table is empty, the
			// password-reset flag is not 1 and the network is up.
			if (DbHelper.queryCount(
					HomeActivity3.this,
                    FriendBean.getTableNameToUser(HomeActivity3.this)) <= 0
                    && PribeLorApplication.getCurrentUser().getIsPasswordReset() != 1
                    && AppUtils.isNetworkAvailable(this)) {
				// Two home tips with type 2 come first, then three moment tips with type 0; all
				// five go to MessageReceiver.handleNewMessages together.
				EMMessage messages[] = new EMMessage[5];
				messages[0] = createImageMessage(ServiceCodes.server("http://img.app.example/hmessage/tips_home_2.webp"), 2);
				messages[1] = createImageMessage(ServiceCodes.server("http://img.app.example/hmessage/tips_home_1.webp"), 2);
				messages[2] = createImageMessage(ServiceCodes.server("http://img.app.example/hmessage/tips_moment_3.webp"), 0);
				messages[3] = createImageMessage(ServiceCodes.server("http://img.app.example/hmessage/tips_moment_2.webp"), 0);
				messages[4] = createImageMessage(ServiceCodes.server("http://img.app.example/hmessage/tips_moment_1.webp"), 0);
				MessageReceiver messageReceiver = new MessageReceiver();
				messageReceiver.handleNewMessages(HomeActivity3.this, messages, false);
			}

			SharedPrefsHelper shares = new SharedPrefsHelper(HomeActivity3.this);
			Map<String, ?> userHistorys = shares.getAll("LOGIN_USER_HISTORY_FILE_NAME");
			// Once there are more than 10 entries, the entry sorted last by
			// HomeActivity3CacheComparator is dropped. Only one entry is removed per call,
			// before the current user is added.
			if (userHistorys != null && userHistorys.size() > 10) {
				// Each stored value is a UserInfoCache in JSON, keyed by huId. Example: 11 entries
				// are sorted and the last is removed, leaving 10, and then the current user is
				// written back, making 11.
				List<UserInfoCache> caches = new ArrayList<UserInfoCache>();
				for (String huId : userHistorys.keySet()) {
					String userInfo = (String) userHistorys.get(huId);
					caches.add(
							AppUtils.getGson().fromJson(userInfo, UserInfoCache.class));
				}
				Collections.sort(caches, new HomeActivity3CacheComparator(this));
				shares.remove("LOGIN_USER_HISTORY_FILE_NAME", caches.get(caches.size() - 1).getHuId());
			}
			// Written to the same history store the lookup above reads, keyed by huId, so the next
			// login of this account finds it and skips this method's body.
			if (PribeLorApplication.getUser(HomeActivity3.this) != null) {
				UserInfoCache cache = new UserInfoCache();
				cache.setHuId(PribeLorApplication.getUser(HomeActivity3.this).getHuId());
				cache.setName(PribeLorApplication.getUser(HomeActivity3.this).getUserName());
				cache.setIcon(PribeLorApplication.getUser(HomeActivity3.this).getUserIcon());
				cache.setPass(PribeLorApplication.getUser(HomeActivity3.this).getPassword());
				cache.setCreateTime(System.currentTimeMillis());
				savePreferenceToFile("LOGIN_USER_HISTORY_FILE_NAME",
						PribeLorApplication.getUser(HomeActivity3.this).getHuId(),
						AppUtils.getGson().toJson(cache));
			}
		}
	}

	/**
	 * Fades the tip in from alpha 0 to 1 with a 220 ms delayed animation; bindClick routes a tap
	 * on it to dismissCircleTip.
	 */
	final void showCircleTip() {
		View chatTipView = bindClick(R.id.circleTipView);
		chatTipView.setVisibility(View.VISIBLE);
		ViewAnimator.alpha(chatTipView, 0, 1, new DelayedAnimation(220L));
	}
	/**
	 * Storing circle_first_start_key marks the circle tip as seen.
	 */
	private void dismissCircleTip() {
		savePreference("circle_first_start_key", "1");
		View chatTipView = findView(R.id.circleTipView);
		chatTipView.setVisibility(View.GONE);
	}

	private void showChatTip() {
		View chatTipView = bindClick(R.id.chatTipView);
		chatTipView.setVisibility(View.VISIBLE);
		ViewAnimator.alpha(chatTipView, 0, 1, new DelayedAnimation(220L));
	}
	private void dismissChatTip() {
		savePreference("chat_first_start_key", "1");
		View chatTipView = findView(R.id.chatTipView);
		chatTipView.setVisibility(View.GONE);
	}

	/**
	 * Opens a system picker for openable images; the result comes back in onActivityResult as
	 * request 131. If the picker cannot start, a toast is shown instead.
	 */
	private void openAlbum() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT); //设定选择类型为文件
			intent.addCategory(Intent.CATEGORY_OPENABLE); //只查询能够被用户选择的文件
			intent.setType("image/*");
			startActivityForResult(intent, 131);
		} catch (Exception e) {
			showToast(getString(R.string.open_album_error_text));
			e.printStackTrace();
		}
	}

	/**
	 * Fades in only when the button is not already visible, so a repeated event 12 does not
	 * restart the fade.
	 */
	private void showCameraButton() {
		if (cameraBtn.getVisibility() != View.VISIBLE) {
			cameraBtn.setVisibility(View.VISIBLE);
			ViewAnimator.alpha(cameraBtn, 0, 1,
					new DelayedAnimation(100L));
		}
	}

	/**
	 * Fades from 1 to 0 with HomeActivity3HideViewTask at 100 ms; does nothing when the button is
	 * not visible.
	 */
	private void hideCameraButton() {
		if (cameraBtn.getVisibility() == View.VISIBLE) {
			ViewAnimator.alpha(cameraBtn, 1, 0,
					new HomeActivity3HideViewTask(this,
	                        100L));
		}
	}

    /**
     * Sets friendRequestShowing before showing, so onBroadcast suppresses further apply dialogs.
     * The buttons go to HomeActivity3FriendApplyListener.
     */
    private void showFriendApplyDialog(final String name) {
		friendRequestShowing = true;
		DialogUtil.showDialog(HomeActivity3.this,
                "好友申请",
                "用户 [" + name + "] 申请加您为好友",
                "查看", "取消",
                new HomeActivity3FriendApplyListener(this));
    }

	/**
	 * Asks for confirmation before deleting one conversation; on confirm,
	 * HomeActivity3DeleteChatTask runs with fromId.
	 */
	private void showDeleteChatDialog(final String fromId) {
		DialogUtil.showConfirmDialog(HomeActivity3.this, getString(R.string.operation_tips_text),
				"删除聊天记录后将不可恢复！", new HomeActivity3DeleteChatTask(this, fromId));
	}

	/**
	 * Event codes sent from fragments: 1 and 2 store the target id and chat mode as transfer data,
	 * then dispatch action 901, the same action the camera buttons use. 20 asks to delete a chat,
	 * 21 opens the album, 11 and 12 hide or show the camera button, 13 locks and folds the header,
	 * and 14 unlocks it. Other codes are ignored, and the result is always null.
	 */
	@Override
	public Object handleEvent(int event, Object data) {
		switch (event) {
			case 1:
			case 2:
				putTransferData("toId", String.valueOf(data));
				putTransferData("functionState", "chat");
				dispatchAction(901);
				break;
			case 20:
				showDeleteChatDialog(String.valueOf(data));
				break;
			case 21:
				openAlbum();
				break;
			case 11:
				hideCameraButton();
				break;
			case 12:
				showCameraButton();
				break;
			case 13:
				if (foldViewGroup != null) {
					foldViewGroup.lockFold();
					foldViewGroup.animateToFold();
				}
				break;
			case 14:
				if (foldViewGroup != null) {
					foldViewGroup.unlockFold();
				}
				break;
		}
		return null;
	}

	@Override
	protected void onIdle(int what) {
	}

	/**
	 * Synchronized, so broadcasts are handled one at a time here. Login success records history
	 * and posts UI message 90 after 5 s. A friend apply shows a dialog when isDialog (default
	 * true) is set and none is already showing. Action type 8 forwards event 1 to the chat
	 * fragment. The base handler runs after every action.
	 */
	@Override
	protected synchronized void onBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if ("message:ease_mob_login_success_action".equals(action)) {
			saveLoginHistory();
            handler.sendEmptyMessageDelayed(90, 5000L);
		} else if ("APPLY:NEW_FRIENDS_APPLY_MESSAGE_ACTION".equals(action)) {
			boolean isDialog = intent.getBooleanExtra("isDialog", true);
			if (isDialog && !friendRequestShowing) {
				String name = intent.getStringExtra("name");
				showFriendApplyDialog(name);
			}
		} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
			String reason = intent.getStringExtra("reason");
			if ("homekey".equals(reason)) {
				isForeground = false;
			}
		} else if ("NEW_MESSAGE_ACTION_TYPE_8".equals(action)) {
			sendFragmentEvent(friendsFragment, 1, null);
		}
		super.onBroadcast(context, intent);
	}

	@Override
	protected void onViewClick(android.view.View view) {
		// The base handler runs before the switch. Both camera buttons dispatch action 901, and
		// tabChat and tabCircle skip setCurrentItem when that page is already current.
		super.onViewClick(view);
		switch (view.getId()) {
		case R.id.findFriends:
			openActivity(InviteFriendActivity.class);
			break;
		case R.id.chatTipView:
			dismissChatTip();
			break;
		case R.id.circleTipView:
			dismissCircleTip();
			break;
		case R.id.friendMaskBar:
			hideFriendMenu(findView(R.id.addBtn));
			break;
		case R.id.addFriendNode:
			openActivityAnimated(InviteFriendActivity.class,
                    R.anim.push_right_in, R.anim.fade_out);
			break;
		case R.id.myFriendNode:
			openActivityAnimated(MyFriendsActivity.class,
                    R.anim.push_right_in, R.anim.fade_out);
			break;
		case R.id.myHeadImage:
			openActivityAnimated(MyHomeActivity.class,
                    R.anim.push_right_in, R.anim.fade_out);
			break;
		case R.id.addBtn:
			toggleFriendMenu(view);
			break;
		case R.id.headFriendsBtn:
			viewPager.setCurrentItem(0);
			break;
		case R.id.headHomeBtn:
			viewPager.setCurrentItem(1);
			break;
		case R.id.headCircleBtn:
			viewPager.setCurrentItem(2);
			break;
		case R.id.headMyBtn:
			viewPager.setCurrentItem(3);
			break;
		case R.id.homeCameraBtn:
		case R.id.floatCameraBtn:
			dispatchAction(901);
			break;
		case R.id.tabChat:
			if (viewPager.getCurrentItem() != 0) {
				viewPager.setCurrentItem(0);
			}
			break;
		case R.id.tabCircle:
			if (viewPager.getCurrentItem() != 1) {
				viewPager.setCurrentItem(1);
			}
			break;
		case R.id.btnUser:
			openActivity(MyCircleActivity.class);
			break;
		}
	}

	/**
	 * Closes the friend menu: the add button rotates back to 0, and the mask and panel go to GONE.
	 * It returns at once while the panel still has an animation, so a tap during a transition is
	 * dropped, and it does nothing when the panel is not visible.
	 */
	private void hideFriendMenu(View addBtn) {
		final View friendMaskBar = findView(R.id.friendMaskBar);
		if (friendNode.getAnimation() != null) {
			return;
		}
		if (friendNode.getVisibility() == View.VISIBLE) {
			addBtn.startAnimation(new ViewValueAnimation(addBtn, 0, 200));
			final VisibilityAnimator animator = new VisibilityAnimator();
			animator.startAnimation(friendMaskBar, View.GONE, 0);
			animator.startAnimation(friendNode, View.GONE, 3);
		}
	}

	/**
	 * Opens the menu when the panel is hidden: the add button turns to 45, the mask and panel
	 * become visible, and the add-friend button swings from -30 to 0 with a bounce. Otherwise it
	 * closes through hideFriendMenu. The same in-flight animation guard applies.
	 */
	private void toggleFriendMenu(final View addBtn) {
		final View friendMaskBar = findView(R.id.friendMaskBar);
		final View addFriendBtn = findView(R.id.addFriendBtn);
		if (friendNode.getAnimation() != null) {
			return;
		}
		if (friendNode.getVisibility() != View.VISIBLE) {
			addBtn.startAnimation(new ViewValueAnimation(addBtn, 45, 200));
			final VisibilityAnimator animator = new VisibilityAnimator();
			animator.startAnimation(friendMaskBar, View.VISIBLE, 0);
			animator.startAnimation(friendNode, View.VISIBLE, 3);

			ViewAnimator.rotate(addFriendBtn, -30, 0,
					1, 0.5f,
					1, 0.5f,
					new DelayedAnimation(false,
							220, 260, 0,
	           			    new BounceInterpolator()));
		} else {
			hideFriendMenu(addBtn);
		}
	}

	/**
	 * Handles delayed handler messages: 1, from a type1 launch, moves to page 1 without smooth
	 * scrolling, and only while the activity is active. 11 and 12 report save success or failure,
	 * and success also broadcasts a user-info update. 91, posted 3 s after onCreate, runs action
	 * 92, and 21 hides the friend panel. The base handler always runs afterwards.
	 */
	@Override
	protected void onUiMessage(int what, Object data) {
		switch (what) {
			case 1:
				if (isActive) {
					viewPager.setCurrentItem(1, false);
				}
				break;
			case 11:
				sendBroadcast(new Intent("MESSAGE:USER_INFO_UPDATE_SUCCESS_ACTION"));
				showToast(getString(R.string.save_success));
				handleEvent(99, null);
				break;
			case 12:
				showToast(getString(R.string.save_error));
				handleEvent(99, null);
				break;
			case 91:
				executeAction(92);
				break;
			case 21:
				findView(R.id.friendNode).setVisibility(View.GONE);
				break;
		}
		super.onUiMessage(what, data);
	}

	/**
	 * Two-step avatar flow: 131 is the album pick, which records the file path and starts a
	 * 200x200 crop that returns as 132. For 132, a successful result takes the bitmap from extra
	 * data, then from filePath; any other outcome decodes the recorded path scaled to 200.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK && requestCode == 131) {
			if (intent != null) {
				cameraImagePath = AppUtils.getFilePath(this, intent.getData());
				AppUtils.cropImage(this,
						intent.getData(),
                        200, 200, 132);
			} else {
				showToast(getString(R.string.image_load_error));
			}
		} else if (requestCode == 132) {
			Bitmap bitmap = null;
			if (resultCode == RESULT_OK && intent != null && intent.getExtras() != null) {
				bitmap = intent.getExtras().getParcelable("data");
				if (bitmap == null) {
					bitmap = intent.getExtras().getParcelable("filePath");
				}
			} else {
				BitmapUtils bitmapUtils = new BitmapUtils();
				bitmap = bitmapUtils.decodeFileScaled(cameraImagePath, 200);
			}
			onImageCaptured(bitmap);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * A bitmap is written to the image cache directory and its path is posted as UI message 3; a
	 * null bitmap shows a load error instead.
	 */
	private void onImageCaptured(Bitmap bitmap) {
		if (bitmap != null) {
			String path = BitmapUtils.saveBitmapToFile(Constant.IMAGE_CACHE_PATH, bitmap);

			handleEvent(98, null);
			postUiMessage(3, path);
		} else {
			showToast(getString(R.string.image_load_error));
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The content view must be set before initViews looks up views, and imageLoader must exist
    	// before onResume uses it. Any MainActivity is finished, the click sleep time is 500 ms,
    	// group settings load for the current user, and UI message 91 is posted for 3 s later.
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_home3);

		AppUtils.finishActivities(MainActivity.class);

    	startClickSleepTime(500);
    	setReceiverEnabled(true);
    	setDataLoader(actionReceiver);
		GroupSettingsManager.loadSettings(PribeLorApplication.getCurrentUser().getUserId());

        imageLoader = new ImageLoader(this, 1, 1);
        imageLoader.setPlaceholder(getResources().getDrawable(R.drawable.default_gray_head_ic));
        initViews();

        handler.sendEmptyMessageDelayed(91, 3000L);
    }

	@Override
	protected void onDestroy() {
		// The floating button lives on the window manager, so it is detached here. A failure is
		// printed, and the reference is still cleared. The image loader is released before the
		// base teardown.
		if (floatCameraView != null) {
			try {
				floatCameraView.detachFrom(getWindowManager());
			} catch (Exception e) {
				e.printStackTrace();
			}
			floatCameraView = null;
		}
		if (imageLoader != null) {
			imageLoader.release();
		}
		super.onDestroy();
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && viewPager != null) {
			try {
				if (friendNode != null && friendNode.getVisibility() == View.VISIBLE) {
					hideFriendMenu(findView(R.id.addBtn));
				} else if (viewPager.getCurrentItem() != 0) {
					viewPager.setCurrentItem(0);
				} else {
					AppUtils.exitOnDoubleBack(HomeActivity3.this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()) {
		case R.id.floatCameraBtn:
			if (floatCameraView != null) {
				floatCameraView.detachFrom(getWindowManager());
				floatCameraView = null;
			}
			cameraBtn.setVisibility(View.VISIBLE);
			break;
		case R.id.homeCameraBtn:
			toggleFloatCamera();
			break;
		}
		return true;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		AppUtils.killBackgroundApps(HomeActivity3.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		isForeground = false;
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
		isForeground = true;

		if (messageManager == null) {
			messageManager = new ChatNotifier(this);
		}
		messageManager.clearAll();

		NotificationHelper.cancel(1002);
		NotificationHelper.cancel(1001);

		scheduleTask(new HomeActivity3RefreshTask(this, "refresh_circle_list"),
                6000L, 6000L);
		if (friendsFragment != null) {
			friendsFragment.setFoldView(foldViewGroup);
		}
		if (circleFragment != null) {
			circleFragment.setFoldView(foldViewGroup);
		}
		ImageView userHead = (ImageView) findView(R.id.myHeadImage);
		userHead.setOnClickListener(this);

		// The cache key is the icon's file name plus _0; the width is 34 dp in pixels, e.g. 102 on
		// a 3.0-density screen.
		String pic = FileNameUtil.getFileName(PribeLorApplication.getCurrentUser()
				.getUserIcon());
		ImageRequest request = new ImageRequest(
				pic + "_0", PribeLorApplication.getCurrentUser().getUserIcon(),
                userHead, pic, 0);
		request.width = (int) AppUtils.dipToPx(this, 34);
		imageLoader.load(request);
	}
}
