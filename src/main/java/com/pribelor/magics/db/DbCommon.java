/*
 * Runs a few database operations over the current user's tables through DbHelper, using the
 * application context kept by a synchronized, lazily created singleton. It updates the praise
 * state of circle messages and deletes the chat rows between two users in both directions. It also
 * builds the chat history list: rows come newest first, senders get their friend alias where one
 * exists, and one fixed entry is added at the end.
 */
package com.pribelor.magics.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.ChatHistoryBean;
import com.pribelor.magics.entity.ChatMessageBean;
import com.pribelor.magics.entity.CircleMessageBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.utils.IdEncoder;
import com.dratatec.basic.db.DbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一些通用的数据库操作
 * 
 * 
 */
public class DbCommon {

	/**
	 * Application context from PribeLorApplication. It is passed to DbHelper and to the table-name
	 * lookups.
	 */
	private Context context;

	private static DbCommon mDbCommon;

	public static DbCommon getInstance() {
		// Locks on the class so that concurrent first calls share one instance.
		synchronized (DbCommon.class) {
			if (mDbCommon == null) {
				mDbCommon = new DbCommon();
			}
			return mDbCommon;
		}
	}

	private DbCommon() {
		context = PribeLorApplication.getInstance();
	}

	/**
	 * 更新点赞数量
	 * 
	 * @param praised
	 * @param num
	 * @param id
	 */
	public void updatePraisedNum(String praised, int num, String id) {
		// Sets praised and praise_num on every row of the user's circle message table whose fromId
		// equals id. The array values bind to the placeholders in order.
		DbHelper.getInstance(context).execSQL(
				"update " + CircleMessageBean.getTableNameToUser(context)
						+ " set praised = ?,praise_num = ? where fromId = ?",
				new Object[] { praised, num, id });
	}

	/**
	 * 删除聊天记录
	 * 
	 * @param otherUserId
	 * @param userId
	 */
	public void deleteChatRecord(String otherUserId, String userId) {
		// Removes the history and message rows sent by userId to otherUserId, then the rows sent by
		// otherUserId to userId.
		DbHelper db = DbHelper.getInstance(context);
		db.delete("delete from " + ChatHistoryBean.getTableNameToUser() + " where fromId = ? and toId = ?", new String[] { userId, otherUserId });
		db.delete("delete from " + ChatMessageBean.getTableNameToUser() + " where fromId = ? and toId = ?", new String[] { userId, otherUserId });
		db.delete("delete from " + ChatHistoryBean.getTableNameToUser() + " where toId = ? and fromId = ?", new String[] { userId, otherUserId });
		db.delete("delete from " + ChatMessageBean.getTableNameToUser() + " where toId = ? and fromId = ?", new String[] { userId, otherUserId });
	}

	/**
	 * 获取聊天历史记录
	 * 
	 * @return
	 */
	public List<ChatHistoryBean> getChatHistory() {
		List<ChatHistoryBean> chatHistory = null;
		try {
			// Loads every history row, newest createTime first. A failure is only logged and
			// leaves an empty list, so the alias step and the trailing entry still run.
			chatHistory = DbHelper.findAll(context,
					ChatHistoryBean.getTableNameToUser(context), ChatHistoryBean.class, "createTime desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (chatHistory == null) {
			chatHistory = new ArrayList<>();
		}

		Cursor cursor = null;
		try {
			// Selects only friends whose alias is non-empty.
			String filter = "select id, alias from "
					+ FriendBean.getTableNameToUser(context)
					+ " where length(alias) > 0";
			DbHelper db = DbHelper.getInstance(PribeLorApplication
					.getInstance());
			cursor = db.rawQuery(filter, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				Map<String, String> aliasMap = new HashMap<String, String>();
				int idIndex = cursor.getColumnIndex("id");
				int aliasIndex = cursor.getColumnIndex("alias");
				do {
					// Keys are the decoded friend ids, which are compared with each history row's
					// fromId below.
					aliasMap.put(IdEncoder.decode(cursor.getString(idIndex)),
							cursor.getString(aliasIndex));
				} while (cursor.moveToNext());

				// Closed here on success. The finally block then skips it because isClosed is
				// already true.
				cursor.close();

				for (ChatHistoryBean chatHistoryBean : chatHistory) {
					// Rows whose sender has no alias keep their stored name.
					if (aliasMap.containsKey(chatHistoryBean.getFromId()))
						chatHistoryBean.setFromName(aliasMap.get(""
								+ chatHistoryBean.getFromId()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		// Added after all real rows, so it is always the last element, even when the list is
		// otherwise empty.
		ChatHistoryBean history = new ChatHistoryBean();
		history.setFromId("-11");
		history.setFromName("+");
		history.setFromAvatar("null");
		chatHistory.add(history);
		return chatHistory;
	}

	/**
	 * 获取数据库实例
	 * 
	 * @return
	 */
	protected SQLiteDatabase getWritableDatabase() {
		// Gives subclasses direct access to DbHelper's writable database.
		return DbHelper
				.getInstance(context).getWritableDatabase();
	}

}
