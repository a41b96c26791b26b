/*
 * Fragment that shows the home chat list and a long-press menu for one entry. Each refresh reads
 * chat history from the database newest first. It then replaces sender names with friend aliases,
 * appends a "+" entry with fromId -11, sorts with ChatOrderComparator and refills the adapter.
 * Refreshes come from onResume, event code 1 and the new-message or friend-update broadcasts. A
 * short click routes by fromId and unread state. A long press stores selectedPosition and shows
 * the menu, whose name, move-top and delete actions read that position before hideMenu resets it.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.HomeChatAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.dao.ChatMessageDao;
import com.pribelor.magics.entity.ChatHistoryBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.utils.TripleDesCipher;
import com.pribelor.magics.view.FoldViewGroup;
import com.dratatec.basic.BaseFragment;
import com.dratatec.basic.anim.AnimationFactory;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.intent.IntentUtil;
import com.dratatec.basic.util.NotificationHelper;
import com.dratatec.basic.util.StringUtils;
import com.dratatec.basic.views.LGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页的聊天列表Fragment
 * 
 */
public class HomeChatFragment extends BaseFragment implements View.OnLongClickListener
{
	LGridView chatGrid;
	/**
	 * Package-visible because ChatMenuAnimationListener sets it to GONE after the hide animation.
	 */
	View menuView;
	private HomeChatAdapter chatAdapter;
	private ChatMessageDao chatHelper;
	/**
	 * Index of the entry the menu acts on. showMenu sets it, and hideMenu resets it to -1.
	 */
	private int selectedPosition;
	private FoldViewGroup foldView;

	/**
	 * Must be called before initViews for the grid to be bound to the fold group.
	 */
	public void setFoldView(FoldViewGroup foldView)
    {
	    this.foldView = foldView;
    }

	@Override
	protected void initViews()
	{
		// These action names must match the ones checked in onReceive.
		registerActions(new String[] { "NEW_MESSAGE_ACTION_TYPE_2", "friends_update_action" });

		setRefreshInterval(500);

		menuView = findView(R.id.selectedMenuNode);
		bindClickById(R.id.maskBar);
		bindClickById(R.id.deleteBtn);
		bindClickById(R.id.cancelBtn);

		chatGrid = (LGridView) findView(R.id.chatList);
		// The fragment is passed as both the click and the long-click listener, so chat nodes
		// reach onViewClick and onLongClick.
		chatAdapter = new HomeChatAdapter(context, new ArrayList<ChatHistoryBean>(), this, this, chatGrid);

		// HomeActivity2 hands no fold group to its pages.
		if (foldView != null) foldView.bindListView(0, chatGrid);
		chatGrid.setAdapter(chatAdapter);

		refreshList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Created before the view is inflated. onChatClick uses it to check unread messages.
		chatHelper = new ChatMessageDao(context);
		return onCreateView(inflater, container, R.layout.layout_home_chat);
	}

	@Override
	public Object onEvent(int eventCode, Object params)
	{
		if (eventCode == 1)
		{
			refreshList();
		}
		return null;
	}

	/**
	 * Both actions reload the whole list. The chat-message action also cancels notification 1002
	 * first.
	 */
	@Override
	protected synchronized void onReceive(Context context, Intent intent)
	{
		if ("NEW_MESSAGE_ACTION_TYPE_2".equals(intent.getAction()))
		{// chat msg
			NotificationHelper.cancel(1002);
			refreshList();
		}
		else if ("friends_update_action".equals(intent.getAction()))
		{// friends
			refreshList();
		}
	}

	@Override
	protected void onViewClick(View v)
	{
		switch (v.getId())
		{
		case R.id.maskBar:
		case R.id.cancelBtn:
			// 点击MASK或者取消按钮，直接隐藏菜单
			hideMenu();
			break;
		case R.id.chatNode:
			onChatClick(StringUtils.parseInt(String.valueOf(v.getTag()), -1));
			break;
		case R.id.nameTv:
			// openUserProfile reads selectedPosition before hideMenu resets it to -1.
			openUserProfile(chatAdapter.getItem(selectedPosition));
			hideMenu();
			break;
		case R.id.moveTopBtn:
			moveChatToTop();
			hideMenu();
			break;
		case R.id.deleteBtn:
			// The entry is read before hideMenu, because the reset to -1 would make this lookup
			// miss.
			ChatHistoryBean history = chatAdapter.getItem(selectedPosition);
			hideMenu();
			if (history != null)
			{
				// Raises event 20 with the peer's fromId. No row is removed in this method.
				sendEvent(20, history.getFromId());
			}
			else
			{
				showToast(getString(R.string.data_loading_error_text));
			}
			break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		refreshList();
	}

	@Override
	public void onDestroy()
	{
		if (chatAdapter != null)
		{
			chatAdapter.release();
		}
		super.onDestroy();
	}

	/**
	 * Query failures give an empty list and skip the alias step. Alias failures are caught and
	 * leave the names unchanged. The "+" entry is appended in every case.
	 */
	private List<ChatHistoryBean> loadChatHistory()
	{
		List<ChatHistoryBean> tempList = null;
		try
		{
			tempList = DbHelper.queryAll(context, ChatHistoryBean.getTableNameToUser(context), ChatHistoryBean.class,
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
		else
		{

			try
			{
				SessionManager sm = SessionManager.getInstance(PribeLorApplication.getInstance());

				// Only friends whose alias is non-empty are read, so names without an alias keep
				// their stored fromName.
				String sql = "select id, alias from " + FriendBean.getTableNameToUser(PribeLorApplication.getInstance()) + " where length(alias) > 0";
				final Cursor cursor = sm.rawQuery(sql, null);
				try
				{
				if (cursor != null && cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					Map<String, String> map = new HashMap<String, String>();
					final int idINDEX = cursor.getColumnIndex("id");
					final int aliasINDEX = cursor.getColumnIndex("alias");
					do
					{
						// Friend ids are decrypted with TripleDesCipher before they become map
						// keys, so they can match the plain fromId of a chat entry.
						map.put(TripleDesCipher.decrypt(cursor.getString(idINDEX)), cursor.getString(aliasINDEX));
					}
					while (cursor.moveToNext());

					cursor.close();
					for (ChatHistoryBean item : tempList)
					{
						if (map.containsKey(item.getFromId()))
						{
							item.setFromName(map.get("" + item.getFromId()));
						}
					}
				}
				}
				finally
				{
					if (cursor != null) cursor.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// fromId -11 marks this entry. onChatClick opens InviteFriendActivity for it, and showMenu
		// refuses to open the menu on it.
		ChatHistoryBean item = new ChatHistoryBean();
		item.setFromId("-11");
		item.setFromName("+");
		item.setFromAvatar("null");
		tempList.add(item);

		return tempList;
	}

	private void refreshList()
	{
		if (chatAdapter == null)
		{
			return;
		}
		/********************* 读取本地数据 **************************/
		List<ChatHistoryBean> tempList = loadChatHistory();
		// 未读优先，按时间排序
		Collections.sort(tempList, new ChatOrderComparator(this));
		chatAdapter.clear();
		chatAdapter.setItems(tempList);
		chatAdapter.notifyDataSetChanged();

	}

	/**
	 * -12 opens the praise list and -11 opens the invite screen. An unread count above 0 goes to
	 * the preview only when the DAO still reports unread messages; otherwise it opens the chat
	 * list directly. Read chats go through openChat.
	 */
	private void onChatClick(int position)
	{
		ChatHistoryBean item = chatAdapter.getItem(position);
		if (item == null)
		{
			return;
		}
		if ("-12".equals(item.getFromId()))
		{
			// 点赞我的小秘书消息
			IntentUtil.startActivity(context, MyPraiseListActivity.class);
		}
		else if ("-11".equals(item.getFromId()))
		{
			// +好友
			IntentUtil.startActivity(context, InviteFriendActivity.class);
		}
		else
		{
			// 跳转到聊天界面
			if (item.getUnread() > 0)
			{
				if (chatHelper.hasUnreadMessages(item.getFromId()))
				{
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("intent_cmd", item);
					IntentUtil.startActivity(context, ChatMessagePreviewActivity.class, params, R.anim.push_left_in, R.anim.fade_out);
				}
				else
				{
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("fromId", item.getFromId());
					params.put("fromName", item.getFromName());
					openActivity(ChatListActivity.class, params);
				}
			}
			else
			{
				openChat(position);
			}
		}
	}

	/**
	 * Events 12 and 14 undo the 11 and 13 sent by showMenu. The mask hides at once, while the menu
	 * stays visible until the 200 ms hide animation ends and ChatMenuAnimationListener sets it to
	 * GONE.
	 */
	private void hideMenu()
	{
		selectedPosition = -1;
		sendEvent(12, null);
		sendEvent(14, null);
		if (menuView.getVisibility() == View.VISIBLE)
		{
			Animation anim = AnimationFactory.createHideAnimation(200);
			anim.setAnimationListener(new ChatMenuAnimationListener(this));
			menuView.startAnimation(anim);
			findView(R.id.maskBar).setVisibility(View.GONE);
		}
	}

	private void showMenu(int position)
	{
		ChatHistoryBean item = chatAdapter.getItem(position);
		// A null item or the "+" entry leaves the menu closed and selectedPosition unchanged.
		if (item != null && !"-11".equals(item.getFromId()))
		{
			selectedPosition = position;
			sendEvent(11, null);
			sendEvent(13, null);
			// Listeners are bound and the animation runs only when the menu is opening. A long
			// press while it is already open only moves the selection.
			if (menuView.getVisibility() != View.VISIBLE)
			{
				bindClickById(R.id.nameTv);
				bindClickById(R.id.moveTopBtn);
				View maskView = findView(R.id.maskBar);
				maskView.setOnClickListener(this);
				maskView.setVisibility(View.VISIBLE);
				ViewAnimator.animate(maskView, 0.0F, 1.0F, new DelayedAnimation(200L));
				menuView.setVisibility(View.VISIBLE);
				menuView.startAnimation(AnimationFactory.createShowAnimation(260));
			}
		}
	}

	private void openUserProfile(ChatHistoryBean item)
	{
		if (item == null)
		{
			showToast(getString(R.string.data_loading_error_text));
		}
		else
		{
			// The profile gets a FriendBean built from the chat entry's fields. The alias is null,
			// and a gender that is not a number parses to 0.
			FriendBean user = new FriendBean();
			user.setAlias(null);
			user.setAvatar(item.getFromAvatar());
			user.setGender(StringUtils.parseInt(item.getGender(), 0));
			user.setName(item.getFromName());
			user.setHuid(item.getHuid());
			user.setId(item.getFromId());

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user", user);
			openActivity(OthersPersonCenterActivity.class, params);
		}
	}

	private void openChat(int position)
	{
		ChatHistoryBean item = chatAdapter.getItem(position);

		if (item != null)
		{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("fromId", item.getFromId());
			params.put("fromName", item.getFromName());
			IntentUtil.startActivity(context, ChatListActivity.class, params);
		}
	}

	/**
	 * Requires an entry with _id above -1. The moveTop timestamp is written to the database, and
	 * the adapter is reordered only if that update succeeds. For example, if the entry at index 3
	 * is selected, it is removed and reinserted at 0, and entries 0 to 2 shift to 1 to 3.
	 */
	private void moveChatToTop()
	{
		ChatHistoryBean item = chatAdapter.getItem(selectedPosition);
		if (item == null || item.get_id() <= -1)
		{
			showToast(getString(R.string.data_loading_error_text));
		}
		else
		{
			item.setMoveTop(System.currentTimeMillis());
			if (DbHelper.update(context, ChatHistoryBean.getTableNameToUser(context), item))
			{
				try
				{
					chatAdapter.removeItem(selectedPosition);
					chatAdapter.getItems().add(0, item);
					chatAdapter.notifyDataSetChanged();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onLongClick(View v)
	{
		// Returns true for every view, which marks the long press as consumed.
		int id = v.getId();
		switch (id)
		{
		case R.id.chatNode:
			showMenu(StringUtils.parseInt(String.valueOf(v.getTag()), -1));
			break;
		}
		return true;
	}
}
