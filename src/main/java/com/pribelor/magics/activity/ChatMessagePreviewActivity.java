package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.ChatPagerAdapter;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.capture.CameraPhotoHandler;
import com.pribelor.magics.dao.ChatMessageDao;
import com.pribelor.magics.entity.ChatHistoryBean;
import com.pribelor.magics.entity.ChatMessageBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.utils.DepthPageTransformer;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.utils.TripleDesCipher;
import com.pribelor.magics.view.ChatButtonController;
import com.pribelor.magics.view.DropUpLayoutView;
import com.pribelor.magics.view.LViewPager;
import com.pribelor.magics.view.SizeListener;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息预览
 */
public class ChatMessagePreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	ChatHistoryBean chatHistory;
	ChatPagerAdapter adapter;
	private ChatButtonController chatRootView;
	LViewPager viewPager;
	private DropUpLayoutView dropUpLayout;
	private SizeListener dropUpListener = new ChatPreviewDialogListener(this);	
	
	public ChatMessagePreviewActivity() {
		super("MESSAGE_IMAGE_DOWNLOAD_SUCCESS");
		addProtocol(new CameraPhotoHandler(this));
	}
	
	private void initViews() {
		dropUpLayout = (DropUpLayoutView) getView(R.id.dropUpLayoutView);
		dropUpLayout.setOnStateListener(dropUpListener);
		chatRootView = new ChatButtonController(getView(R.id.heyChatRootNode), new ChatImageEditListener(this));
		viewPager = (LViewPager)getView(R.id.jPager);
		viewPager.setPageTransformer(true, new DepthPageTransformer());
		// Keeps two pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(this);
		
		ChatMessageDao chatMessageDao = new ChatMessageDao(this);
		// If the friend lookup fails, the name and avatar from the intent are kept and the preview
		// still opens.
		try {
			FriendBean friend = DbHelper.query(this, FriendBean.getTableNameToUser(this),
					FriendBean.class, "id = ?", 
					new String[] { TripleDesCipher.encrypt(chatHistory.getFromId()) });
			if (friend != null) {
				chatHistory.setFromName(friend.getFriendName());
				chatHistory.setFromAvatar(friend.getAvatar());
			}	
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		List<ChatMessageBean> array = chatMessageDao.getUnreadMessages(chatHistory.getFromId());
		// The first page is marked read here because onPageSelected does not fire for the page
		// shown when the adapter is set.
		if (array != null && array.size() > 0) {
			ChatMessageBean message = array.get(0);
			if (message.getReadState() == 0) {
				markAsRead(message);
			}
			adapter = new ChatPagerAdapter(this, array, this, 
					chatHistory.getFromName(), chatHistory.getFromAvatar());
			viewPager.setAdapter(adapter);
		}else {
			// 没有消息，将未读计数清零
			chatHistory.setUnread(0);
			// Opening an empty preview clears the unread badge and then closes the preview.
			DbHelper.save(this, ChatHistoryBean.getTableNameToUser(this), chatHistory);
			finishAnim(R.anim.fade_in, R.anim.push_left_out);
		}	
	}

	private void handleImageClick(ImageView photoView, View progress) {
		ChatMessageBean message = adapter.getMessage(viewPager.getCurrentItem());
		// Taps on messages from this fixed sender id do nothing.
		if (message == null || message.getFromId().equals("320667")) {
			return;
		}
		
		// A message without an image URL opens a reply in the chat list and closes the preview.
		if (StringUtils.isEmpty(message.getUrl())) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("fromId", message.getFromId());
			params.put("fromName", message.getFromName());
			params.put("isReply", true);
			intent(ChatListActivity.class, params);
			finish();
		}else if ("http://img.photos.example/hmessage/msg_default.webp".equals(message.getUrl())) {
			saveProtocolData("toId", chatHistory.getFromId());
			startProtocolTask(901);
		}else {
			String imageName = Constant.IMAGE_CACHE_PATH + "/" +
					FileNameUtil.getFileName(message.getUrl());
			
			// 图片已在缓存中，但当前页尚未加载
			if (new File(imageName).exists() 
					&& !adapter.isLoaded(message.getUrl(), viewPager.getCurrentItem())) {
				chatRootView.showTip();
			}else {
				if (!adapter.isLoaded(message.getUrl(), viewPager.getCurrentItem())) {
					adapter.loadBubbleImage(viewPager.getCurrentItem(),
							photoView, progress, message);
				}
				showShort(getString(R.string.image_loading_text));				
			}
		}
	}

	private void markAsRead(ChatMessageBean message) {
		message.setReadState(1);
		DbHelper.save(this, ChatMessageBean.getTableNameToUser(this), message);
		// 未读计数计算
		chatHistory.setUnread(Math.max(0, chatHistory.getUnread() - 1));
		DbHelper.save(this, ChatHistoryBean.getTableNameToUser(this), chatHistory);
	}
	
	@Override
	protected synchronized void receiver(Context context, Intent intent) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {	
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Read state becomes 1, so each message lowers the unread count at most once.
		ChatMessageBean message = adapter.getMessage(position);
		if (message.getReadState() == 0) {
			markAsRead(message);
		}
	}
	
	@Override
	protected void handleMessage(int what, Object obj) {
		super.handleMessage(what, obj);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.setFullScreen(this);
		setContentView(R.layout.activity_chat_message_preview);
		chatHistory = (ChatHistoryBean) getIntent().getSerializableExtra(
				"intent_cmd");
		// Finishing here skips initViews, so adapter and chatRootView stay null.
		if (chatHistory == null) {
			showShort(getString(R.string.data_loading_error_text));
			finish();
		}else {
			initViews();
			// 延迟1秒执行
			securityHandler.sendMessageDelayed(
					securityHandler.obtainMessage(1), 1000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null checks are needed because onCreate may finish before initViews, and an empty
		// history never creates the adapter.
		if (chatRootView != null) {
			chatRootView.disable();
		}
		if (adapter != null) {
			adapter.destroy();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finishAnim(R.anim.fade_in, R.anim.push_left_out);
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
	protected void onResume() {
		super.onResume();
		// Returning to the screen always starts with the drop-up panel closed and full screen
		// reapplied.
		if (dropUpLayout.isOpen()) {
			dropUpLayout.close();
		}
		AppUtils.setFullScreen(this);
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);		
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finishAnim(R.anim.fade_in, R.anim.push_left_out);
			break;
			
		case R.id.cameraBtn:
			saveProtocolData("toId", chatHistory.getFromId());
			startProtocolTask(901);
			break;
			
		case R.id.imageNode:
			// The image and progress views are looked up inside the clicked page node.
			handleImageClick((ImageView)v.findViewById(R.id.image1), v.findViewById(R.id.progress));
			break;
		default:
			break;
		}
	}
}
