/*
 * Runs a group chat screen: it loads one group's message history into a list, sends text, sticker
 * and image messages, and shows a tapped message full-screen with its text and positioned AR
 * stickers. New messages are added to the list with send state 0 before any network reply, then
 * handed to MessageSender or an upload task. onCreate reads the group id and posts code 10 after
 * 300 ms, which starts task 11; task 11's result replaces the list. Task 19's result fills the
 * title. Broadcasts named in the constructor redraw the list, reload it, or toggle the no-network
 * and reconnect banners. The pendingMessage field is shared between the image send paths and the
 * upload callbacks.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.GroupChatAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.ar.ArBean;
import com.pribelor.magics.callback.AccountSession;
import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.capture.CameraPhotoHandler;
import com.pribelor.magics.dao.ChatMessageDao;
import com.pribelor.magics.entity.ChatMessageBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.GifArBean;
import com.pribelor.magics.entity.GroupChatHistoryBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.net.SendMessageTask;
import com.pribelor.magics.net.UploadCallback;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.utils.StringUtils2;
import com.pribelor.magics.view.MyListView;
import com.pribelor.magics.view.SwipeTouchListener;
import com.nineoldandroids.view.ViewHelper;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BasicActivity;
import com.dratatec.basic.BasicService;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.http.ContentTypes;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.util.StringUtils;
import com.dratatec.basic.views.LMovieImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 聊天列表界面
 * 
 */
public class GroupChatListActivity extends BasicActivity implements
		View.OnLongClickListener, View.OnTouchListener, SwipeTouchListener {

	private MyListView chatListView;
	private GroupChatAdapter adapter;
	/**
	 * Static so other code can tell whether this screen is alive; onCreate sets it to true and
	 * onDestroy sets it to false.
	 */
	public static boolean isActive;
	/**
	 * Written by sendImageMessage and resendMessageAt, and again by the sendCallbackFor wrapper
	 * just before the shared upload listener runs.
	 */
	GroupChatHistoryBean pendingMessage;
	/**
	 * sendTextMessage(null) copies this into the text of the message it builds.
	 */
	String inputText;
	private ImageLoader imageLoader;
	ChatMessageDao groupChatDao;
	private EditText chatEditText;
	private GestureDetector gestureDetector;

	public GroupChatListActivity() {
		// Each action string here must match one compared in receiver(), which dispatches on these
		// exact values.
		super("MESSAGE:SEND_MESSAGE_STATE_ACTION",// 发送消息状态
				"NEW_MESSAGE_ACTION_TYPE_12",// 新消息
				"message:ease_mob_login_success_action",// 登录成功状态监听器
				"android.net.conn.CONNECTIVITY_CHANGE",// 网络状态变化
				"ON_CONNECTION_CONNECTED_ACTION",// 环信网络已经连接上
				"ON_CONNECTION_DISCONNECTED_ACTION"// 环信服务器断开
		);
		// startProtocolTask(901) in onViewClick for the camera button depends on this handler
		// having been added.
		this.addProtocol(new CameraPhotoHandler(this));
	}

	private UploadCallback sendCallback = new GroupChatSoundUploadListener(
			this);

	/**
	 * Wraps the shared listener with a per-message one. Another image send can replace
	 * pendingMessage while this upload runs, so on success the wrapper points pendingMessage back
	 * at its own message before delegating. Failure is passed straight through and leaves
	 * pendingMessage unchanged.
	 */
	private UploadCallback sendCallbackFor(final GroupChatHistoryBean message) {
		return new UploadCallback() {

			@Override
			public void onFailure() {
				sendCallback.onFailure();
			}

			@Override
			public void onSuccess(String id, String url, String size) {
				pendingMessage = message;
				sendCallback.onSuccess(id, url, size);
			}
		};
	}

	private TextView.OnEditorActionListener editorActionListener = new GroupChatEditorActionListener(
			this);

	/**
	 * Hides the soft keyboard first so it does not stay open over the selector. The chosen item
	 * comes back in onActivityResult under request code 1095.
	 */
	private void openArSelector() {
		if (AppUtils.isKeyboardShown(this)) {
			AppUtils.hideKeyboardForBinder(this, chatEditText.getWindowToken());
		}
		Intent intent = new Intent(this, ArSelectedActivity.class);
		startActivityForResult(intent, 1095);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out);
	}

	/**
	 * p comes from a view tag and is -1 when the tag does not parse. A FriendBean is rebuilt from
	 * the sender fields stored on the chat item, with no alias. If there is no item at p, an error
	 * toast is shown instead.
	 */
	private void openSenderProfile(int p) {
		ChatMessageBean bean = adapter.getItem(p);
		if (bean != null) {
			FriendBean user = new FriendBean();
			user.setAlias(null);
			user.setAvatar(bean.getFromAvatar());
			// An unparsable gender becomes 0.
			user.setGender(StringUtils.parseInt(bean.getGender(), 0));
			user.setName(bean.getFromName());
			user.setHuid(bean.getHuid());
			user.setId(bean.getFromId());
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("user", user);
			this.intent(OthersPersonCenterActivity.class, args);
		} else {
			showShort(getString(R.string.data_loading_error_text));
		}
	}

	/**
	 * Read from the intent in onCreate; a null value makes onCreate finish. It is used as both the
	 * recipient id and the channel id of sent messages.
	 */
	String groupId;
	/**
	 * When true, code 12 opens the keyboard 500 ms after the list has loaded.
	 */
	private boolean isReply;
	private String groupName;

	public static String currentGroupId;

	/**
	 * Installed by onCreate through setAsynchronous before startAsyncTask(19) is first called.
	 */
	private AsyncCallback asyncHandler = new GroupChatMemberCountTask(
			this);

	/**
	 * The activity itself acts as the click, long-click, touch and intercept listener. The adapter
	 * starts with an empty list and is filled later by refreshMessages.
	 */
	private void initViews() {
		View cameraBtn = getView(R.id.cameraBtn);
		cameraBtn.setOnClickListener(this);
		cameraBtn.setOnLongClickListener(this);
		setOnClickListener(R.id.rootNode);
		setOnClickListener(R.id.groupMembersBtn);
		setOnClickListener(R.id.arBtn);

		imageNode = getView(R.id.imageNode);
		textView = (TextView) getView(R.id.text1);
		progressView = getView(R.id.progress1);
		chatEditText = (EditText) getView(R.id.chatText);
		chatEditText.setOnEditorActionListener(editorActionListener);
		photoImage = (ImageView) getView(R.id.photoImage);
		chatListView = (MyListView) getView(R.id.lListView);
		// Touches on the list reach onMotionEvent, which hides the keyboard on touch down.
		chatListView.setOnInterceptTouchEventListener(this);
		adapter = new GroupChatAdapter(this,
				new java.util.ArrayList<GroupChatHistoryBean>(), this, this);
		chatListView.setAdapter(adapter);
	}

	@SuppressWarnings("deprecation")
	private void renderArStickers(int p, GroupChatHistoryBean item) {
		RelativeLayout movieRoot = (RelativeLayout) this.getView(R.id.movieRoot);
		movieRoot.removeAllViews();

		if (StringUtils.isEmpty(item.getArText())) {
			return;
		}
		Type type = new GifArListType2(this).getType();
		List<GifArBean> beans = null;
		try {
			beans = AppUtils.getGson().fromJson(item.getArText(), type);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (beans == null || beans.size() <= 0) {
			return;
		}

		int width = AppUtils.getRealWidth(this);
		int height = AppUtils.getRealHeight(this);
		int j = 0;
		for (GifArBean ar : beans) {
			// j starts at 1 and makes each sticker's load key unique within message p, for example
			// "a.gif_3ar1" and then "a.gif_3ar2".
			j++;
			LMovieImageView movie = new LMovieImageView(this);
			movieRoot.addView(movie);
			// set position
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) movie
					.getLayoutParams();
			rp.width = (int) (ar.getWidth() * width);
			rp.height = (int) (ar.getHeight() * height);
			rp.leftMargin = (int) (width * ar.getLeft());
			rp.topMargin = (int) (height * ar.getTop());
			movie.setLayoutParams(rp);

			// rotate
			movie.setRotation(ar.getRotZ());
			// scale
			float scale = StringUtils.parseFloat(ar.getScale(), 1);
			movie.setScaleX(scale);
			movie.setScaleY(scale);

			final String fName = FileNameUtil.getFileName(ar.getUrl());

			GifDisplayCallback callback = new GifDisplayCallback(
					this, fName + "_" + p + "ar" + j, ar.getUrl(), movie,
					fName, p);
			callback.isGif = true;
			callback.baseDir = Constant.AR_CACHE_DIR;
			// The decode width matches the layout width computed above.
			callback.width = (int) (ar.getWidth() * width);
			callback.fallbackUrl = ServiceCodes.getServiceOriginalImageUrl(ar
					.getUrl());

			imageLoader.load(callback);
		}
	}

	/**
	 * Opens the editor on the raw path of the returned URI. A missing result or missing URI shows
	 * a load error.
	 */
	private void handleImagePicked(Intent data) {
		if (data != null && data.getData() != null) {
			openPhotoEditor(data.getData().getPath(), null, false);
		} else {
			showShort(getString(R.string.load_image_error_text));
		}
	}

	/**
	 * The position comes from the button's tag. An item that is already praised is ignored, so
	 * repeat taps count only once. The count is raised locally, stored in the database and redrawn
	 * before the POST goes out with the access token and message id. PraiseSendTask receives the
	 * response together with the same chat object.
	 */
	private void onPraiseClick(ImageView btn) {
		int p = StringUtils.parseInt(String.valueOf(btn.getTag()), -1);
		GroupChatHistoryBean chat = adapter.getItem(p);
		if (chat.getPraised() > 0) {
			return;
		}
		chat.setPraised(1);
		chat.setPraise_num(chat.getPraise_num() + 1);
		//更新数据
		DbHelper.update(PribeLorApplication
				.getInstance(), GroupChatHistoryBean.getTableNameToUser(),chat);

		adapter.notifyDataSetChanged();

		Map<String, String> data = new HashMap<String, String>();
		data.put("access_token", PribeLorApplication.getCurrentUser()
				.getAccessToken());
		data.put("hmsg_id", "" + chat.getId());

		// The content type is set globally and applies to the JSON body posted next.
		ContentTypes.setContentType("application/json");
		HttpClient2.post(ServiceCodes
				.getPraiseCode(), this, AppUtils.getGson().toJson(
				data), new PraiseSendTask(this, chat));
	}

	/**
	 * A null result from the AR selector shows an error; otherwise the item's image URL is sent as
	 * a sticker.
	 */
	private void handleArResult(ArBean bean) {
		if (bean == null) {
			showShort(getString(R.string.ar_load_error_text));
			return;
		}
		sendSmiley(bean.getImage());
	}

	/**
	 * Runs the same network and session checks as sendSmiley, but resends the existing bean in
	 * place after resetting both states to 0, instead of adding a new row.
	 */
	private void resendSmileMessage(GroupChatHistoryBean message) {
		if (!AppUtils.isNetworkAvailable(this)) {
			showShort(getString(R.string.network_error_checking_text));
			return;
		}

		if (!AccountSession.getInstance().isConnected()) {
			showShort(getString(R.string.reconn_text_wait));
			return;
		}

		message.setState(0);
		message.setSendState(0);
		adapter.notifyDataSetChanged();
		chatListView.setSelection(adapter.getCount());

		MessageSender.sendGroupChatMessages(this, message);
		// The random UUID gives each send its own task key, so repeated sends do not share a key.
		BasicService.startTask(this, "text_message_"
				+ UUID.randomUUID().toString(), new GroupChatSendTextTask(
				this, "魔贴表情", groupId));
	}

	/**
	 * The width and height are read from the file cached in AR_CACHE_DIR under the URL's file
	 * name. The message text is the fixed string set below.
	 */
	private void sendSmiley(String smileUrl) {
		if (!AppUtils.isNetworkAvailable(this)) {
			showShort(getString(R.string.network_error_checking_text));
			return;
		}

		if (!AccountSession.getInstance().isConnected()) {
			showShort(getString(R.string.reconn_text_wait));
			return;
		}

		UserInfoBean ub = PribeLorApplication
				.getUser(GroupChatListActivity.this);
		final GroupChatHistoryBean message = new GroupChatHistoryBean();
		message.setFromAvatar(ub.getUserIcon());
		message.setFromName(ub.getUserName());
		message.setGender(ub.getGender());
		message.setHuid(ub.getHuId());
		message.setFromId(ub.getId());
		message.setSmileurl(smileUrl);
		message.setToId(groupId);
		int[] wh = BitmapUtils
				.getImageSize(Constant.AR_CACHE_DIR + "/"
						+ FileNameUtil.getFileName(smileUrl));
		message.setWidth(wh[0]);
		message.setHeight(wh[1]);
		message.setCreateTime("" + System.currentTimeMillis());
		message.setState(0);
		message.setText("/表情");
		message.setSendState(0);
		adapter.addItem(message);
		adapter.notifyDataSetChanged();
		chatListView.setSelection(adapter.getCount());
		MessageSender.sendGroupChatMessages(this, message);
		BasicService.startTask(this, "text_message_"
				+ UUID.randomUUID().toString(), new GroupChatSendTextWithSenderTask(
				this, "魔贴表情", groupId));
	}

	/**
	 * A null path, which means the editor produced no file, shows an error and sends nothing.
	 * Otherwise the message, including the current location, is shown in the list before
	 * SendMessageTask uploads the file. The upload reports back through sendCallbackFor.
	 */
	private void sendImageMessage(String path, String text, String textTop, String arText) {
		if (path == null) {
			showShort(this.getString(R.string.image_create_error_text));
			return;
		}

		int[] wh = BitmapUtils.getImageSize(path);

		UserInfoBean ub = PribeLorApplication.getUser(this);
		pendingMessage = new GroupChatHistoryBean();
		pendingMessage.setFromAvatar(ub.getUserIcon());
		pendingMessage.setFromName(ub.getUserName());
		pendingMessage.setGender(ub.getGender());
		pendingMessage.setHuid(ub.getHuId());
		pendingMessage.setText(text);
		pendingMessage.setTextTop(textTop);
		pendingMessage.setFromId(ub.getId());
		pendingMessage.setToId(groupId);// 群组
		pendingMessage.setChannelId(groupId);
		pendingMessage.setChannelName(groupName);
		pendingMessage.setSmileurl("");
		pendingMessage.setGroupStyle("1");
		// Longitude and latitude are stored as strings built by concatenation.
		pendingMessage.setLbsLongitude(""
				+ PribeLorApplication
						.getInstance()
						.getLocalLongitude());
		pendingMessage.setLbsLatitude(""
				+ PribeLorApplication
						.getInstance()
						.getLocalLatitude());
		pendingMessage.setLbsDistrict(PribeLorApplication
				.getInstance().getLocalDistrict());
		pendingMessage.setLbsCity(PribeLorApplication
				.getInstance().getLocalCity());
		pendingMessage.setUrl(path);
		pendingMessage.setArText(arText);
		pendingMessage.setWidth(wh[0]);
		pendingMessage.setHeight(wh[1]);
		pendingMessage.setCreateTime("" + System.currentTimeMillis());
		pendingMessage.setSendState(0);
		adapter.addItem(pendingMessage);
		adapter.notifyDataSetChanged();
		chatListView.setSelection(adapter.getCount());
		new SendMessageTask(sendCallbackFor(pendingMessage), path, text, "", groupId, "" + wh[0],
				"" + wh[1], 2, "", textTop, arText).execute();
	}

	/**
	 * The AR text is passed only when isReply is true. The edited image returns under request code
	 * 1008 and is sent by sendImageMessage.
	 */
	private void openPhotoEditor(String filePath, String arText, boolean isReply) {
		Intent intent = new Intent(GroupChatListActivity.this,
				PhotoEditActivity.class);
		intent.putExtra("path", filePath);
		intent.putExtra("functionState", "editor");
		intent.putExtra("isReplyKey", isReply);
		if (isReply) {
			intent.putExtra("gifArText", arText);
		}
		startActivityForResult(intent, 1008);
	}

	/**
	 * A null or empty result leaves the current items on screen instead of clearing them.
	 * Otherwise the list is replaced and scrolled to the last row.
	 */
	private void refreshMessages(List<GroupChatHistoryBean> groupChatHistorys) {
		if (groupChatHistorys != null && groupChatHistorys.size() > 0) {
			adapter.clearItems();
			adapter.addItems(groupChatHistorys);
			adapter.notifyDataSetChanged();
			chatListView.setSelection(adapter.getCount());
		}
	}

	/**
	 * If no activity can take the intent, a toast is shown instead of a crash. The picked image
	 * returns under request code 1031.
	 */
	private void openGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, 1031);
		} catch (Exception e) {
			showShort(getString(R.string.open_camera_error_text));
			e.printStackTrace();
		}
	}

	/**
	 * The load key is the file name plus the position. While that key is loading, only a toast is
	 * shown. A cached file opens the editor in reply mode with the message's AR text; otherwise a
	 * download at screen width starts.
	 */
	private void loadImageMessage(int position) {
		GroupChatHistoryBean message = adapter.getItem(position);

		if (message == null || StringUtils.isEmpty(message.getUrl())) {
			return;
		}

		String fName = FileNameUtil.getFileName(message.getUrl());
		final String filePath = Constant.IMAGE_CACHE_PATH + "/" + fName;
		File file = new File(filePath);
		String key = fName + "_" + position;
		if (adapter.isLoading(key)) {
			showShort(getString(R.string.image_loading_text));
		} else if (file.exists()) {
			openPhotoEditor(filePath, message.getArText(), true);
		} else {
			ImageRequest request = new ImageRequest(key,
					message.getUrl(), photoImage, fName, position)
					.setWidth(AppUtils.getScreenWidth(this));
			imageLoader.load(request);
		}
	}

	private void resendTextMessage(GroupChatHistoryBean message) {
		if (message != null) {
			sendTextMessage(message);
		} else {
			showShort(getString(R.string.message_invalid_text));
		}
	}

	View imageNode, progressView;
	ImageView photoImage;
	TextView textView;
	private GroupGestureListener gestureListener = new GroupGestureListener(
			this);;

	/**
	 * The no-network banner is hidden only when an active network reports connected. The reconnect
	 * banner is shown here but never hidden here; the connected and login broadcasts hide it.
	 */
	private void updateNetworkState() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info != null) {
			if (info.isConnected()) {
				getView(R.id.notNetwork).setVisibility(View.GONE);
				if (!AccountSession.getInstance().isConnected()) {
					getView(R.id.reconn).setVisibility(View.VISIBLE);
				}
			} else {
				getView(R.id.notNetwork).setVisibility(View.VISIBLE);
			}
		} else {
			getView(R.id.notNetwork).setVisibility(View.VISIBLE);
		}
	}

	private void resendMessageAt(final int position) {
		GroupChatHistoryBean message = adapter.getItem(position);
		if (message == null) {
			return;
		}

		if (message.getSendState() == 2) {
			return;
		}

		if (StringUtils.isEmpty(message.getUrl())) {
			if(message.get_id()>0){
				groupChatDao.delete(GroupChatHistoryBean.getTableNameToUser(this), "_id = ?", 
						new String[]{""+message.get_id()});
			}else{
				groupChatDao.delete(GroupChatHistoryBean.getTableNameToUser(this), "uuid = ?", 
						new String[]{message.getUuid()});
			}
			adapter.removeItem(position);
			adapter.notifyDataSetChanged();
			showShort(getString(R.string.message_invalid_text));
			// 已删除的无效消息不再重发
			return;
		}
		message.setSendState(0);
		adapter.notifyDataSetChanged();

		if (message.getUrl().startsWith("http://")) {
			MessageSender.sendGroupChatMessages(this, message);
		} else {
			pendingMessage = message;
			new SendMessageTask(sendCallbackFor(message), message.getUrl(), message
					.getText(), "", groupId, "" + message.getWidth(), ""
					+ message.getHeight(), 2, "", message.getTextTop(), message.getArText())
					.execute();
		}
	}

	/**
	 * Passing null builds a new message from inputText with textTop "0.50", which puts the text at
	 * mid-screen in showMessageDetail. A non-null message is resent as it is. Either way, both
	 * states are reset to 0 and the list scrolls to the end before sending.
	 */
	void sendTextMessage(GroupChatHistoryBean message) {
		if (!AppUtils.isNetworkAvailable(this)) {
			showShort(getString(R.string.network_error_checking_text));
			return;
		}

		if (!AccountSession.getInstance().isConnected()) {
			showShort(getString(R.string.reconn_text_wait));
			return;
		}

		UserInfoBean ub = PribeLorApplication
				.getUser(GroupChatListActivity.this);
		if (message == null) {
			message = new GroupChatHistoryBean();
			message.setFromAvatar(ub.getUserIcon());
			message.setFromName(ub.getUserName());
			message.setGender(ub.getGender());
			message.setHuid(ub.getHuId());
			message.setText(inputText);
			message.setTextTop("0.50");
			message.setFromId(ub.getId());
			message.setToId(groupId);// 群组好友
			message.setChannelId(groupId);
			message.setChannelName(groupName);
			message.setSmileurl("");
			message.setCreateTime("" + System.currentTimeMillis());
			adapter.addItem(message);
		}

		message.setState(0);
		message.setSendState(0);
		adapter.notifyDataSetChanged();
		chatListView.setSelection(adapter.getCount());
		MessageSender.sendGroupChatMessages(this, message);
		BasicService.startTask(this, "text_message_"
				+ UUID.randomUUID().toString(),
				new GroupChatSendTextAltTask(this, message.getText(), groupId));
	}

	/**
	 * 消息详情显示
	 * 
	 * @param p 消息位置
	 */
	final void showMessageDetail(int p) {
		// The tapped position comes from a view tag; an invalid position yields no item and
		// nothing is shown.
		GroupChatHistoryBean message = adapter.getItem(p);
		if (message == null) {
			return;
		}

		BitmapUtils bu = new BitmapUtils();
		// show text
		if (!StringUtils.isEmpty(message.getText())) {
			textView.setText(message.getText());
			textView.setVisibility(View.VISIBLE);
			int screenHeight = AppUtils.getScreenHeight(this);
			// calc top
			float h = StringUtils.parseFloat(message
					.getTextTop(), 0.5F);
			// textTop is a fraction of the screen height, with 0.5 as the default; for example,
			// 0.5 on a 1920 px screen moves the text down 960 px.
			int top = (int) (h * screenHeight);
			ViewHelper.setTranslationY(textView, top);
			ViewAnimator.fade(textView, 0, 1,
					new DelayedAnimation(150));
		} else {
			ViewHelper.setTranslationY(textView, 0);
			textView.setVisibility(View.GONE);
		}

		// render ar
		renderArStickers(p, message);
		// 本地图片直接显示
		if (!StringUtils2.isHttpUrl(message.getUrl())) {
			// A non-HTTP URL is treated as a local file and decoded at screen width, so no
			// progress view or download is used.
			imageNode.setVisibility(View.GONE);
			photoImage.setVisibility(View.VISIBLE);
			final String	filePath = message
						.getUrl();
			photoImage.setImageBitmap(bu
					.decodeFileFixed(filePath,
							AppUtils
									.getScreenWidth(this)));
			return;
		}
		if (StringUtils.isEmpty(message.getUrl())) {
			return;
		}
		String olUrl;
		olUrl = message.getUrl().startsWith("http://") ? message
				.getUrl() : ServiceCodes
				.getServiceImageUrl(message.getUrl());
		String loadingKey = FileNameUtil.getFileName(olUrl);
		String fullKey = loadingKey + "_" + p;

		// Only messages without text bail out while their image is loading; messages with text
		// stay on screen so the text can be read.
		if (StringUtils.isEmpty(message.getText())
				&& adapter.isLoading(fullKey)) {
			showShort(getString(R.string.image_loading_text));
			return;
		}
		imageNode.setVisibility(View.VISIBLE);
		photoImage.setVisibility(View.VISIBLE);
		ViewAnimator.fade(photoImage, 0, 1,
				new DelayedAnimation(150));

		// 正在加载图片
		boolean fullLoading = imageLoader.isPending(fullKey);

		// If a request for this key is already pending, only the progress view is shown. Otherwise
		// old tags are cleared from the image view and a new request is sized to the screen below
		// the content top.
		if (fullLoading) {
			progressView.setVisibility(View.VISIBLE);
		} else {
			ImageLoader.clearTags(photoImage);
			progressView.setVisibility(View.VISIBLE);
			int screenWidth = AppUtils.getScreenWidth(this);
			int screenHeight = AppUtils.getScreenHeight(this)
					- AppUtils.getContentTop(this);

			ImageRequest request = new GroupChatAvatarLoader(this, fullKey, olUrl,
					photoImage, loadingKey, p).setWidth(screenWidth).setHeight(
					screenHeight);
			imageLoader.load(request);
		}
	}

	private void hideMessageImage() {
		// The fades run only when the image is visible. The two tasks run after the 150 ms fade to
		// hide the text view and clear the image.
		if (photoImage.getVisibility() == View.VISIBLE) {
			ViewAnimator.fade(textView, 1, 0,
					new HideChatViewTask(this, 150));
			ViewAnimator.fade(photoImage, 1, 0,
					new ClearAvatarTask(this, 150));
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Only RESULT_OK results are handled; cancelled requests are ignored.
		if (arg1 == RESULT_OK) {
			if (arg0 == 2) {
				handleImagePicked(arg2);
			} else if (arg0 == 1008) {
				sendImageMessage(arg2.getStringExtra("path"),
						arg2.getStringExtra("text"),
						arg2.getStringExtra("textTop"),
						arg2.getStringExtra("arText"));
			}// 图库选择图片
			else if (arg0 == 1031) {
				if (arg2 == null || arg2.getData() == null) {
					showShort(this
							.getString(R.string.load_image_error_text));
					return;
				}
				String path = AppUtils.getFilePath(this, arg2
						.getData());
				int[] wh = BitmapUtils.getImageSize(path);
				// Both sides must be strictly larger than 540x960. For example, 1080x1920 passes,
				// but 720x960 fails because 960 is not greater than 960.
				if (wh[0] > 540 && wh[1] > 960) {
					openPhotoEditor(path, null, false);
				} else {
					showShort(this
							.getString(R.string.image_size_too_small_text));
				}
			} else if (arg0 == 1095) {
				handleArResult((ArBean) arg2
						.getSerializableExtra("ar"));
			}
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_group_chat_list);
		isActive = true;
		// The static id is set before the null check; onDestroy clears it again.
		this.currentGroupId = groupId = getIntentToString("groupId");
		groupName = getIntentToString("groupName");
		isReply = getIntent().getBooleanExtra("isReply", false);

		if (groupId == null) {
			showShort(getString(R.string.data_loading_error_text));
			finish();
			return;
		}
		if (!AppUtils.isNetworkAvailable(this)) {
			getView(R.id.notNetwork).setVisibility(View.VISIBLE);
		}

		if (!AccountSession.getInstance().isConnected()) {
			getView(R.id.reconn).setVisibility(View.VISIBLE);
		}

		// Must exist before onTouch forwards any event to it.
		gestureDetector = new GestureDetector(this, gestureListener);
		this.setAsynchronous(asyncHandler);
		// 图片加载器
		imageLoader = new ImageLoader(this, 5, 1);
		groupChatDao = new ChatMessageDao(this);
		initViews();
		// Code 19 in handleMessage shows this task's result in the title; the delayed code 10
		// later starts task 11 to load the messages.
		this.startAsyncTask(19);
		securityHandler.sendMessageDelayed(securityHandler
				.obtainMessage(10), 300);
	}

	@Override
	protected void onDestroy() {
		// Releases the adapter and loader, which are null if onCreate finished early, and resets
		// the static state.
		super.onDestroy();
		// 清除
		if (adapter != null) {
			adapter.release();
		}

		if (imageLoader != null) {
			imageLoader.release();
		}

		currentGroupId = null;
		isActive = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with no key repeat, is consumed; it closes the screen with
		// finishAnim.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finishAnim();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press on the camera button opens the gallery, while a normal click starts
		// protocol task 901.
		switch (v.getId()) {
		case R.id.cameraBtn:
			openGallery();
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public void onMotionEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN
				&& AppUtils.isKeyboardShown(this)) {
			AppUtils
					.hideKeyboardForBinder(this, chatEditText.getWindowToken());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	@Override	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On touch down, the gesture listener is given the touched view's tag so that later
		// gestures apply to that item. Every event, not only touch down, is fed to the detector.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			gestureListener.setTarget(v.getTag());
			break;
		}
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (AppUtils.isKeyboardShown(this)) {
				AppUtils.hideKeyboardForBinder(this, chatEditText
						.getWindowToken());
			} else {
				this.finishAnim();
			}
			break;
		case R.id.arBtn:// 进入选择ar
			openArSelector();
			break;
		case R.id.cameraBtn:
			this.startProtocolTask(901);
			break;
		case R.id.groupMembersBtn:
			if (AccountSession.getInstance().isConnected()) {
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("groupId", groupId);
				this.intent(GroupMembersActivity.class, args);
			} else {
				showShort(getString(R.string.reconn_text_wait));
			}
			break;
		case R.id.theirsChatNode:
		case R.id.myChatNode:
			// A tap on any chat row closes the open image; otherwise it opens the tapped message's
			// detail.
			if (photoImage.getVisibility() == View.VISIBLE) {
				hideMessageImage();
			} else {
				int p1 = StringUtils.parseInt(String.valueOf(v
						.getTag()), -1);
				showMessageDetail(p1);
			}
			break;
		case R.id.theirsHeadImage:// 好友
			int p2 = StringUtils.parseInt(String.valueOf(v
					.getTag()), -1);
			openSenderProfile(p2);
			break;
		case R.id.myImageSendErr:// 重发图片信息
			int p3 = StringUtils.parseInt(String.valueOf(v
					.getTag()), -1);
			GroupChatHistoryBean message = adapter.getItem(p3);
			// A null item at the tagged position shows a toast and removes that row.
			if (message == null) {
				showShort(getString(R.string.message_invalid));
				adapter.removeItem(p3);
				adapter.notifyDataSetChanged();
				return;
			}
			// Send state 3 only shows a toast and does not resend.
			if (message.getSendState() == 3) {
				showShort(getString(R.string.message_delay_auto_send));
				return;
			}
			// The sticker URL decides the path: items without one go through resendMessageAt, and
			// items with one are resent as stickers.
			if (StringUtils.isEmpty(message.getSmileurl())) {
				resendMessageAt(p3);
			} else {
				resendSmileMessage(message);
			}
			break;
		case R.id.myTextSendErr:// 重传
			GroupChatHistoryBean message3 = (GroupChatHistoryBean) v
					.getTag();
			resendTextMessage(message3);
			break;
		case R.id.theirsPraiseBtn:// 点赞好友
		case R.id.myPraiseBtn:// 点赞自己
			ImageView btn = (ImageView) v;
			onPraiseClick(btn);
			break;
		default:
			break;
		}
	}

	@Override
	protected synchronized void receiver(Context context, Intent intent) {
		// Send state changes only redraw the list. New messages reload it through task 11, but
		// only when the extra isGroupChatListUpdate is 1.
		if ("MESSAGE:SEND_MESSAGE_STATE_ACTION".equals(intent.getAction())) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} // 新消息
		else if ("NEW_MESSAGE_ACTION_TYPE_12".equals(intent.getAction())
				&& intent.getIntExtra("isGroupChatListUpdate", 0) == 1) {
			if (adapter != null) {
				this.startAsyncTask(11);
			}
		}
		// 登录成功
		else if ("message:ease_mob_login_success_action".equals(intent.getAction())) {
			getView(R.id.reconn).setVisibility(View.GONE);
			startAsyncTask(19);
		}
		// 网络状态变化监听
		else if ("android.net.conn.CONNECTIVITY_CHANGE"
				.equals(intent.getAction())) {
			updateNetworkState();
		}
		// 服务器断开
		else if ("ON_CONNECTION_DISCONNECTED_ACTION"
				.equals(intent.getAction())) {
			getView(R.id.reconn).setVisibility(View.VISIBLE);
		}
		// 服务器已经连接
		else if ("ON_CONNECTION_CONNECTED_ACTION"
				.equals(intent.getAction())) {
			getView(R.id.reconn).setVisibility(View.GONE);
		}
	}

	@Override
	protected void handleMessage(int code, Object data) {
		// Message chain: 10 starts task 11; 11 replaces the list and posts 12 after 500 ms; 12
		// opens the keyboard in reply mode; 19 writes its data into the title, for example "Title(
		// 5 )". The superclass still receives every code.
		if (code == 6) {
			hideMessageImage();
		} else if (code == 10) {
			startAsyncTask(11);
		} else if (code == 11) {
			this.refreshMessages((List<GroupChatHistoryBean>) data);
			securityHandler.sendEmptyMessageDelayed(12, 500);
		} else if (code == 12) {
			if (this.isReply) {
				AppUtils.showKeyboard(this, chatEditText);
			}
		} else if (code == 19 && data != null) {
			setText(R.id.title, getString(R.string.group_chat_title)
					+ "( " + data + " )");
		}
		super.handleMessage(code, data);
	}
}
