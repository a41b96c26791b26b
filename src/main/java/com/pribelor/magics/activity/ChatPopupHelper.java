/*
 * Panel that lists chat history in a grid and shows a ChatPopup over a chosen entry. setIntent
 * builds the adapter and does the first load. onShow and the new-message action reload the list
 * from the database, append a "+" entry and sort it with ChatPopupComparator. A click on a chat
 * node either opens a screen directly or shows the popup with that position selected. The popup's
 * visibility callbacks come back through ChatPopupListener into notifyChatSelected and
 * openChatList, which read the selected index the popup was given in showPopup.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.HomeChatAdapter;
import com.pribelor.magics.entity.ChatHistoryBean;
import com.pribelor.magics.panel.BasePanel;
import com.pribelor.magics.view.ChatPopup;
import com.pribelor.magics.view.VisibilityCallback;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.intent.IntentUtil;
import com.dratatec.basic.util.NotificationHelper;
import com.dratatec.basic.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatPopupHelper extends BasePanel
{
	private ChatPopup chatPopup;
	private HomeChatAdapter chatAdapter;

	/**
	 * Created with the helper and attached to the popup only when showPopup first builds it.
	 */
	private PopupWindow.OnDismissListener dismissListener = new ChatPopupDismissListener(this);

	// 用来处理聊天窗口显示的监听和事件
	private VisibilityCallback popupListener = new ChatPopupListener(this);

	public ChatPopupHelper(Activity context, Handler handler, ViewGroup root, View.OnClickListener clickListener)
	{
		super(context, handler, root, R.layout.layout_home_chat, clickListener);
	}

	/**
	 * The position is the chat node's tag as parsed in onViewClick, or -1 when the tag is not a
	 * number. A null item stops here.
	 */
	private void onItemClick(View view, int position)
	{

		ChatHistoryBean item = chatAdapter.getItem(position);
		if (item == null)
		{
			return;
		}

		// 跳转到聊天界面
		if ("+".equals(item.getFromName()))
		{
			IntentUtil.startActivity(activity, InviteFriendActivity.class);
		}
		else if (item.getUnread() > 0)
		{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("intent_cmd", item);
			IntentUtil.startActivity(activity, ChatMessagePreviewActivity.class, params, R.anim.push_left_in, R.anim.fade_out);
		}
		else
		{
			View chatPhoto = view.findViewById(R.id.chatPhoto);
			final int width;
			final int height;
			// The popup takes the width and height of this background bitmap. Those values are
			// only used when the popup is first created.
			Bitmap bitmap = BitmapUtils.getBitmapFromResource(activity.getResources(), R.drawable.chat_pop_right_bg_normal);
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			showPopup(activity, chatPhoto, width, height, position);
		}
	}

	/**
	 * Reads the current user's chat table newest first. A query failure or a null result gives an
	 * empty list. A "+" entry is always appended at the end, and onItemClick routes it to
	 * InviteFriendActivity.
	 */
	private List<ChatHistoryBean> loadChats()
	{
		List<ChatHistoryBean> tempList = null;
		try
		{
			tempList = DbHelper.queryAll(activity, ChatHistoryBean.getTableNameToUser(activity), ChatHistoryBean.class,
					"createTime desc");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (tempList == null)
		{
			tempList = new ArrayList<ChatHistoryBean>();
		}
		ChatHistoryBean item = new ChatHistoryBean();
		item.setFromName("+");
		item.setFromAvatar("null");
		tempList.add(item);
		return tempList;
	}

	/**
	 * Runs from ChatPopupListener.onShow. It dismisses the popup at once and posts handler message
	 * 101 carrying the selected chat's fromId.
	 */
	final void notifyChatSelected()
	{
		ChatHistoryBean chat = chatAdapter.getItem(chatPopup.getSelectedIndex());
		if (chat != null)
		{
			if (chatPopup != null)
			{
				chatPopup.dismissNow();
			}
			handler.sendMessage(handler.obtainMessage(101, chat.getFromId()));
		}
	}

	/**
	 * Runs from ChatPopupListener.onHide. It dismisses the popup and opens ChatListActivity with
	 * the selected chat's fromId and fromName.
	 */
	final void openChatList()
	{
		ChatHistoryBean chat = chatAdapter.getItem(chatPopup.getSelectedIndex());
		if (chat != null)
		{
			if (chatPopup != null)
			{
				chatPopup.dismissNow();
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("fromId", chat.getFromId());
			params.put("fromName", chat.getFromName());
			IntentUtil.startActivity(activity, ChatListActivity.class, params);
		}
	}

	/**
	 * Does nothing until setIntent has created the adapter, so an onShow or onData that comes
	 * earlier loads nothing.
	 */
	private void refreshChats()
	{
		if (chatAdapter == null)
		{
			return;
		}
		/********************* 读取本地数据 **************************/
		List<ChatHistoryBean> tempList = loadChats();
		// 未读优先，按时间排序
		Collections.sort(tempList, new ChatPopupComparator(this));
		chatAdapter.clear();
		chatAdapter.setItems(tempList);
		chatAdapter.notifyDataSetChanged();

	}

	@Override
	public void onShow()
	{
		refreshChats();
	}

	/**
	 * The popup is built lazily once and then reused, so w and h only matter on the first call.
	 * The position is stored as the selected index that both popup callbacks read later.
	 */
	public void showPopup(Activity context, View anchor, int w, int h, int position)
	{
		if (chatPopup == null)
		{
			chatPopup = new ChatPopup(context, null, w, h);
			chatPopup.setOnDismissListener(dismissListener);
			chatPopup.setCallback(popupListener);
		}
		chatPopup.setSelectedIndex(position);
		chatPopup.showAbove(getRootView(), anchor);
	}

	@Override
	public void setIntent(Intent intent)
	{
		super.setIntent(intent);		
		GridView chatList = (GridView) findView(R.id.chatList);
		
		// The adapter is rebuilt on every setIntent, with no long-click listener.
		chatAdapter = new HomeChatAdapter(activity, new ArrayList<ChatHistoryBean>(), clickListener, null, (com.dratatec.basic.views.LGridView) chatList);
		// The adapter starts empty, and refreshChats below fills it.
		chatList.setAdapter(chatAdapter);

		refreshChats();
	}

	@Override
	public void onData(String action)
	{
		// Only this action is handled. Notification 1002 is cancelled before the list is reloaded.
		if ("NEW_MESSAGE_ACTION_TYPE_2".equals(action))
		{// chat msg
			NotificationHelper.cancel(1002);
			refreshChats();
		}
	}

	@Override
	public boolean onViewClick(View v)
	{
		switch (v.getId())
		{
		case R.id.chatNode:
			// Returns false for every view, including chat nodes.
			onItemClick(v, StringUtils.parseInt(String.valueOf(v.getTag()), -1));
			break;
		}
		return false;
	}

	@Override
	public void clearIntent()
	{
		// Releases the adapter before the base class clears the intent. The check covers a panel
		// that was never given an intent.
		if (chatAdapter != null)
		{
			chatAdapter.release();
		}
		super.clearIntent();
	}
}
