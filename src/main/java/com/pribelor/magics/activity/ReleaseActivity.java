/*
 * Shares an edited image, with optional audio and caption texts, to friend groups (the circle), a
 * chosen live channel or single friends. onCreate reads the image and texts from the launch intent
 * and builds the group list, then the header row or the live picker sets the mode. submit() starts
 * a SendMessageTask with this screen as its UploadCallback. onSuccess then writes the matching
 * circle or chat records, and onFailure restores the send button. The live choice takes
 * precedence, then the select-all mode, then the friend map.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.FriendCheckListener;
import com.pribelor.magics.adapter.FriendSelectAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.entity.ChatMessageBean;
import com.pribelor.magics.entity.CircleMessageBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.net.SendMessageTask;
import com.pribelor.magics.net.UploadCallback;
import com.pribelor.magics.utils.CryptoException;
import com.pribelor.magics.utils.StringUtils2;
import com.pribelor.magics.utils.TripleDesCipher;
import com.dratatec.basic.BasicActivity;
import com.dratatec.basic.BasicService;
import com.dratatec.basic.anim.AnimationFactory;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.views.FractionListener;
import com.dratatec.basic.views.LNotBoringActionBarView2;
import com.dratatec.basic.views.TouchEventListener;
import com.dratatec.basic.views.anim.ListItemAnimator;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 分享界面
 */

public class ReleaseActivity extends BasicActivity implements UploadCallback {

	/**
	 * Image path from the "path" extra; if it is null or the file is missing, onCreate closes the
	 * screen before any view is built.
	 */
	private String filePath;
	private String text;
	private String textTop;
	private String arText;
	/**
	 * Width at index 0 and height at index 1, copied into every outgoing message and into the
	 * upload task.
	 */
	private int[] imageSize;
	/**
	 * Comma-joined group ids with a trailing comma, such as "12,34,", or "-1" when the user had no
	 * groups at start-up.
	 */
	private String friendGroups;// 好友组
	/**
	 * Set only from the live picker's result and sent as the target list when liveSelected is
	 * true.
	 */
	private String listImGroup;// 直播组

	/**
	 * Keys go through TripleDesCipher.decrypt in submit to become recipient ids, and the values'
	 * getId() goes through it again in sendToFriends.
	 */
	Map<String, FriendBean> selectedFriends = new HashMap<String, FriendBean>();
	LinearLayout selectedFriendsLayout;
	View selectedPanel;
	ListView friendsListView;
	FriendSelectAdapter adapter;
	com.pribelor.magics.dao.FriendDao friendsLoader;
	EditText searchEditText = null;
	LinearLayout searchView = null;
	View doneButton;
	com.dratatec.basic.util.ImageLoader loader;
	ImageView headImage;
	private ImageView checkBox;
	/**
	 * True while the select-all header is checked, which routes the send to friend groups instead
	 * of single friends.
	 */
	private boolean selectMode;
	private boolean liveSelected;
	/**
	 * Stays "" unless a live channel was picked, and is passed to the upload task in either case.
	 */
	private String channelId = "";
	private String channelName;
	private ListItemAnimator selectionHelper;

	// 音频文件路径
	private String audioFilePath;

	/**
	 * Receives "friends_update_action", which the friend sync started in onCreate sends when it
	 * ends. friendsLoader is still null when onCreate closed the screen early.
	 */
	public ReleaseActivity() {
		super("friends_update_action");
	}

	/**
	 * Binds the list, the selected-friends panel and the preview image, which is decoded from
	 * filePath scaled to the screen width.
	 */
	private void initViews() {
		doneButton = this.setOnClickListener(R.id.doneBtn);
		friendsListView = (ListView) getView(R.id.friendsListView);
		selectedPanel = getView(R.id.selectedNode);
		selectedFriendsLayout = (LinearLayout) getView(R.id.selFriendsList);
		LNotBoringActionBarView2 nbav = (LNotBoringActionBarView2) getView(R.id.friendsNode);
		nbav.setOnStateListener(stateListener);
		nbav.setOnInterceptTouchEventListener(interceptListener);
		// A header height of 0 is set before init() so the action-bar view starts with no header.
		nbav.setHeaderHeight(0);
		nbav.init();
		headImage = (ImageView) getView(R.id.headImage);
		com.dratatec.basic.image.BitmapUtils bu = new com.dratatec.basic.image.BitmapUtils();
		headImage.setImageBitmap(bu.decodeFileFixed(filePath, AppUtils.getScreenWidth(this)));
		loader = new com.dratatec.basic.util.ImageLoader(this, 3, 1);

		searchView = (LinearLayout) View.inflate(this, R.layout.release_search_view, null);
		searchEditText = (EditText) searchView.findViewById(R.id.searchEditText);
		// The search field drives list filtering through searchWatcher and focusListener.
		searchEditText.addTextChangedListener(searchWatcher);
		searchEditText.setOnFocusChangeListener(focusListener);
	}

	/**
	 * Builds one chat record per selected friend and saves them all in one background task. A
	 * friend whose id fails decryption is logged and skipped, and the others still go out. Every
	 * record shares the server path as its id and the thumbnail URL as its image.
	 */
	private void sendToFriends(String serverpath, String thumbnailurl, String soundName) {
		UserInfoBean loginUser = PribeLorApplication.getUser(ReleaseActivity.this);
		List<ChatMessageBean> messages = new ArrayList<ChatMessageBean>();
		Collection<FriendBean> fbs = selectedFriends.values();
		// With no friend selected, no task is started.
		if (fbs.size() > 0) {
			for (FriendBean fb : fbs) {
				ChatMessageBean cmb = new ChatMessageBean();
				try {
					cmb.setToId(TripleDesCipher.decrypt(fb.getId()));// msg.to_id
				} catch (CryptoException e) {
					e.printStackTrace();
					continue;
				}
				cmb.setFromAvatar(loginUser.getUserIcon());// msg.from_avatar
				cmb.setFromName(loginUser.getUserName());// msg.from_name
				cmb.setFromId(loginUser.getId());// msg.from_id
				cmb.setId(serverpath);// msg.id
				cmb.setUrl(thumbnailurl);// 小图
				cmb.setSource_sound_name(soundName);// 源文件
				cmb.setLbsLongitude("" + PribeLorApplication.getInstance().getLocalLongitude());
				cmb.setLbsLatitude("" + PribeLorApplication.getInstance().getLocalLatitude());
				cmb.setLbsDistrict(PribeLorApplication.getInstance().getLocalDistrict());
				cmb.setLbsCity(PribeLorApplication.getInstance().getLocalCity());
				cmb.setText(text);
				cmb.setTextTop(textTop);
				cmb.setArText(arText);
				cmb.setWidth(imageSize[0]);
				cmb.setHeight(imageSize[1]);
				// Each record takes the current time as its creation time.
				cmb.setCreateTime(System.currentTimeMillis() + "");
				messages.add(cmb);
			}
			// A random UUID keys the task, so repeated sends never share a key.
			BasicService.startTask(this, UUID.randomUUID().toString(), new ReleaseSaveMessagesTask(this, messages));
		}
	}

	/**
	 * 创建头部
	 */
	final View createHeadView() {
		// The head row holds two click targets: fNode toggles select-all and lNode opens the live
		// picker.
		View view = getLayoutInflater().inflate(R.layout.friends_selected_list_head_view, friendsListView,
				false);
		// 登录用户选好友Node
		View headView = view.findViewById(R.id.fNode);
		// 发布到直播
		view.findViewById(R.id.lNode).setOnClickListener(this);
		// 全选
		headView.setTag("-1");
		checkBox = (ImageView) view.findViewById(R.id.checkBox);
		checkBox.setBackgroundResource(R.drawable.check_off);
		headView.setOnClickListener(this);
		return view;
	}

	/**
	 * 发布到朋友圈
	 */
	private void sendToCircle(String serverpath, String thumbnailurl, String soundName) {

		// Writes one circle record per friend group and stores only the first one locally. The
		// records go to the server only when the privacy setting allows it.
		UserInfoBean loginUser = PribeLorApplication.getUser(ReleaseActivity.this);
		List<CircleMessageBean> circles = new ArrayList<CircleMessageBean>();
		// String.split drops the trailing empty entry, so "12,34," yields two groups; "-1" yields
		// one record aimed at "-1".
		String[] fgs = friendGroups.split(",");
		for (String fg : fgs) {
			CircleMessageBean cmb = new CircleMessageBean();
			cmb.setFromAvatar(loginUser.getUserIcon());// msg.from_avatar
			cmb.setFromName(loginUser.getUserName());// msg.from_name
			cmb.setTextTop(textTop);
			cmb.setText(text);
			cmb.setArText(arText);
			cmb.setUrl(thumbnailurl);// 小图
			cmb.setSource_sound_name(soundName);// 源文件
			cmb.setFromId(loginUser.getId());// msg.from_id
			cmb.setToId(fg);// msg.to_id
			cmb.setLbsLongitude("" + PribeLorApplication.getInstance().getLocalLongitude());
			cmb.setLbsLatitude("" + PribeLorApplication.getInstance().getLocalLatitude());
			cmb.setLbsDistrict(PribeLorApplication.getInstance().getLocalDistrict());
			cmb.setLbsCity(PribeLorApplication.getInstance().getLocalCity());
			cmb.setId(serverpath);// msg.id
			cmb.setCreateTime(System.currentTimeMillis() + "");
			cmb.setWidth(imageSize[0]);
			cmb.setHeight(imageSize[1]);

			circles.add(cmb);
		}

		CircleMessageBean cmb = circles.get(0);
		if (cmb != null) {
			PribeLorApplication app = PribeLorApplication.getInstance();
			com.pribelor.magics.dao.ChatMessageDao dao = new com.pribelor.magics.dao.ChatMessageDao(app);

			// The local copy is given the full service image URL made from the short thumbnail
			// path. The broadcast lets other screens pick up the new circle entry.
			CircleMessageBean c = new CircleMessageBean(cmb);
			String shortImg = cmb.getUrl();

			c.setUrl(ServiceCodes.getServiceImageUrl(shortImg));
			c.setSource_sound_name(cmb.getSource_sound_name());
			dao.saveCircleMessage(c, true);
			sendBroadcast(new Intent("NEW_MESSAGE_ACTION_TYPE_1"));
		}

		// A cached per-user region value takes priority, and the user's moment privacy is the
		// fallback; "-1" keeps the records local.
		String boo = queryCache(Constant.getCircleRegionLocalKey(PribeLorApplication.getCurrentUser().getId()));
		if (boo == null) {
			boo = PribeLorApplication.getCurrentUser().getMomentPrivacy() + "";
		}
		if (!"-1".equals(boo))
			MessageSender.sendCircleMessages(this, (CircleMessageBean[]) circles
					.toArray(new CircleMessageBean[circles.size()]));

	}

	/**
	 * 选择全部
	 */
	private void enterSelectMode() {
		// Search is disabled while every friend counts as selected. The selected-friends panel
		// fades out over 120 ms.
		checkBox.setImageResource(R.drawable.check_on);
		selectMode = true;
		searchEditText.setEnabled(false);
		// The item animator is created once and then reused with the current adapter, and it only
		// runs if the list has rows.
		if (adapter.getCount() > 0) {
			if (selectionHelper == null)
				selectionHelper = new ListItemAnimator(friendsListView, adapter, null);
			else
				selectionHelper.setAdapter(adapter);
			selectionHelper.start();
		}

		Animation anim = AnimationFactory.createHideAnimation(120);
		anim.setAnimationListener(new ReleaseAnimationEndListener(this));
		selectedPanel.startAnimation(anim);
	}

	/**
	 * 退出选择
	 */
	private void exitSelectMode() {
		checkBox.setImageResource(R.drawable.check_off);
		selectMode = false;
		// Rebuilds the friend list from the current search text and recycles the old adapter
		// before replacing it.
		List<FriendBean> users = friendsLoader.findFriendsByName(searchEditText.getText().toString());
		if (users != null) {
			if (adapter != null)
				adapter.recycle();
			
			adapter = new FriendSelectAdapter(this, users, this,
					friendSelectListener);
			friendsListView.setAdapter(adapter);
			// Message 3 reaches handleMessage 300 ms later and refreshes the new adapter after the
			// list has attached it.
			securityHandler.sendEmptyMessageDelayed(3, 300);
		}
		searchEditText.setEnabled(true);
		searchEditText.requestFocus();

		AnimationSet animationSet = AnimationFactory.createShowAnimation(120);
		selectedPanel.setVisibility(View.VISIBLE);
		selectedPanel.startAnimation(animationSet);
	}

	/**
	 * 发送 0 朋友圈, 1 直播, 2 好友
	 */
	private void submit() {
		String listImIds = "";
		int targetType = 0;
		// Example: with no live channel, not in select mode, and two friends whose ids decrypt to
		// "7" and "9", listImIds becomes "7,9," with targetType 2.
		if (liveSelected) {
			listImIds = listImGroup;
			targetType = 1;
		} else if (selectMode) {
			// If there were no groups at start-up, they are read again, since the friend sync
			// started in onCreate may have filled them. If there are still none, "-1" is sent.
			if ("-1".equals(friendGroups)) {
				List<String> l = PribeLorApplication.getUser(this).getFriendImGroups();
				if (l != null && l.size() > 0) {
					friendGroups = "";
					for (String id : l) {
						friendGroups += (id + ",");
					}
				}
			}
			listImIds = friendGroups;
		} else {
			Iterator<String> it = selectedFriends.keySet().iterator();
			while (it.hasNext()) {
				String id = it.next();
				try {
					// targetType becomes 2 only after at least one id decrypts; ids that fail are
					// left out.
					listImIds += TripleDesCipher.decrypt(id) + ",";
					targetType = 2;
				} catch (CryptoException e) {
					e.printStackTrace();
				}
			}
		}
		// An empty target list does nothing, so the button and mask stay as they are.
		if (!listImIds.equals("")) {
			// The send button fades out and a mask with a progress bar covers the screen until
			// onSuccess or onFailure.
			ViewAnimator.animateAlpha(doneButton, 1, 0, new ReleaseHideViewTask(this, 120));
			getView(R.id.mask).setVisibility(View.VISIBLE);
			View progressBar = getView(R.id.progressBar1);
			progressBar.setVisibility(View.VISIBLE);
			ViewAnimator.animateAlpha(progressBar, 0, 1, new DelayedAnimation(150));

			// When an audio path was passed in, the overload that also uploads the audio file is
			// used.
			if (audioFilePath != null) {
				new SendMessageTask(ReleaseActivity.this, filePath, audioFilePath, text, "", listImIds, imageSize[0] + "",
						imageSize[1] + "", targetType, channelId, textTop, arText)
						.execute();
			} else {
				new SendMessageTask(ReleaseActivity.this, filePath, text, "", listImIds, imageSize[0] + "", imageSize[1]
						+ "", targetType, channelId, textTop, arText)
						.execute();
			}

		}
	}

	/**
	 * The mask is removed at once, while the progress bar fades out over 150 ms.
	 */
	private void hideMask() {
		getView(R.id.mask).setVisibility(View.GONE);
		View progressBar = getView(R.id.progressBar1);
		ViewAnimator.animateAlpha(progressBar, 1, 0, new HideViewTask6(this, 150, progressBar));
	}

	@Override
	public void onFailure() {
		hideMask();
		doneButton.setVisibility(View.VISIBLE);
		ViewAnimator.animateAlpha(doneButton, 0, 1, new DelayedAnimation(120));
		showShort(getString(R.string.send_error_text));
	}

	@Override
	public void onSuccess(String serverpath, String thumbnailurl, String soundName) {
		// An empty thumbnail URL counts as a failed upload. For a live send no local records are
		// written.
		if (!StringUtils2.isEmpty(thumbnailurl)) {
			if (!liveSelected) {
				if (selectMode)
					sendToCircle(serverpath, thumbnailurl, soundName);
				else
					sendToFriends(serverpath, thumbnailurl, soundName);
			}
			// Clears the selection, then closes any open PhotoEditActivity and this screen.
			selectedFriends.clear();
			selectedFriendsLayout.removeAllViews();
			adapter.clearChecks();
			hideMask();
			AppUtils.finishActivities(PhotoEditActivity.class);
			finishAnim();
		} else {
			hideMask();
			showShort(getString(R.string.image_upload_err_text));
			doneButton.setVisibility(View.VISIBLE);
			ViewAnimator.animateAlpha(doneButton, 0, 1, new DelayedAnimation(120));
		}
	}

	/**
	 * These listeners are built during field initialisation, so they hold this activity before
	 * onCreate runs.
	 */
	FractionListener stateListener = new ReleaseInitCallback(this);
	FriendCheckListener friendSelectListener = new FriendSelectionListener(this);
	private View.OnFocusChangeListener focusListener = new FocusGravityListener(this);
	private TouchEventListener interceptListener = new HideKeyboardTouchListener(this);
	private TextWatcher searchWatcher = new FriendFilterWatcher(this);

	@Override
	protected void handleMessage(int what, Object msg) {
		switch (what) {
		case 3:
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 98 is the request code used when the live picker is opened from lNode. All three extras
		// must be present, and a valid result submits at once.
		if (requestCode == 98 && resultCode == RESULT_OK && data != null) {
			channelId = data.getStringExtra("channel_id");
			channelName = data.getStringExtra("channel_name");
			listImGroup = data.getStringExtra("listImGroup");
			if (channelId != null && listImGroup != null && channelName != null) {
				liveSelected = true;
				submit();
			} else {
				showShort("直播数据加载失败，请稍后重试！");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release);

		filePath = getIntentToString("path");
		text = getIntentToString("text");
		textTop = getIntentToString("textTop");
		arText=getIntentToString("arText");
		
		audioFilePath = getIntentToString("audiofilepath");
		// Example: groups ["a","b"] give "a,b,". With no groups, "-1" is stored and a friend sync
		// is scheduled, which later triggers receiver.
		List<String> l = PribeLorApplication.getUser(this).getFriendImGroups();
		if (l != null && l.size() != 0) {
			friendGroups = "";
			for (String id : l) {
				friendGroups += (id + ",");
			}
		} else {
			friendGroups = "-1";
			FriendDao.scheduleFriendUpdateTask(this, null);
		}

		this.imageSize = com.dratatec.basic.image.BitmapUtils.getImageSize(filePath);
		if (null == filePath || !new File(filePath).exists()) {
			showShort("图像读取失败，请稍后重试！");
			finish();
			return;
		}
		startClickSleepTime(350);
		friendsLoader = new com.pribelor.magics.dao.FriendDao(this);
		selectedFriends.clear();
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press closes the screen with its animation; repeats go to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finishAnim();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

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

	@Override
	protected void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.doneBtn:
			submit();
			break;
		case R.id.fNode:
			String tag = v.getTag() + "";
			if ("-1".equals(tag)) {
				if (selectMode)
					exitSelectMode();
				else
					enterSelectMode();
			} else {
				// A tag that cannot be parsed becomes -1 before it is passed to toggleCheck.
				int pos = com.dratatec.basic.util.StringUtils.parseInt(tag, -1);
				adapter.toggleCheck(pos);
			}
			break;
		case R.id.lNode:
			startActivityForResult(new Intent(this, ReleaseToLiveActivity.class), 98);
			overridePendingTransition(R.anim.scale_in_anim, R.anim.fade_out);
			break;
		}
	}

	@Override
	protected synchronized void receiver(Context context, Intent intent) {
		String action = intent.getAction();
		if ("friends_update_action".equals(action) && friendsLoader != null) {
			List<FriendBean> users = friendsLoader.findFriendsByName((String) null);
			if (users == null) {
				users = new ArrayList<FriendBean>();
			} else {
				Collections.sort(users, new FriendFrequencyComparator(this));
			}
			// Before initViews has built an adapter, the reloaded list is dropped.
			if (adapter != null) {
				adapter.clearData();
				adapter.setData(users);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
