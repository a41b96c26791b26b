/*
 * Downloads the user's friend list and merges it into the local per-user friend table, keeping the
 * sender names and avatars in chat and circle history in step. asynchronous records the load time
 * in preferences, parses the response and reads the existing rows. It then either rebuilds the
 * whole table, when _obj[0] is empty, or adds only friends not yet stored. loadChatSenders
 * supplies the history senders that are compared. Result 0 means success, 1 means HTTP 400 and 2
 * means any other failure.
 */
package com.pribelor.magics.dao;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.BasicMessageBean;
import com.pribelor.magics.entity.ChatHistoryBean;
import com.pribelor.magics.entity.CircleHistoryBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.utils.PinyinHelper;
import com.pribelor.magics.utils.TripleDesCipher;
import com.dratatec.basic.BaseTask;
import com.dratatec.basic.bean.BasicInternetRetBean;
import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.net.InternetClient;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FriendsSyncTask extends BaseTask {

	FriendsSyncTask(Object... obj) {
		super(obj);
	}

	/**
	 * Maps each fromId in the chat history table to a BasicMessageBean with its name and avatar.
	 * When a sender has many rows, the last row read wins. Returns null when the cursor is null,
	 * the table is empty or the query throws, which callers check before comparing.
	 */
	private Map<String, BasicMessageBean> loadChatSenders(Context context) {
		Map<String, BasicMessageBean> messageBeans = null;
		try {
			Cursor cursor = SessionManager.getInstance(context).rawQuery("select fromName, fromAvatar, fromId from "
					+ ChatHistoryBean.getTableNameToUser(context), null);
			if (cursor != null) {
				Map<String, BasicMessageBean> senders = null;
				if (cursor.moveToFirst()) {
					senders = new HashMap<String, BasicMessageBean>();
					int fromIdColumn = cursor.getColumnIndex("fromId");
					int fromNameColumn = cursor.getColumnIndex("fromName");
					int fromAvatarColumn = cursor.getColumnIndex("fromAvatar");
					do {
						senders.put(cursor.getString(fromIdColumn), new BasicMessageBean(cursor.getString(fromIdColumn),
								cursor.getString(fromNameColumn), cursor.getString(fromAvatarColumn)));
					} while (cursor.moveToNext());
				}
				cursor.close();
				messageBeans = senders;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messageBeans;
	}

	@Override
	public int asynchronous(Context context) {
		String urlCode = ServiceCodes.getMyFriendCode(PribeLorApplication.getUser(context).getAccessToken(), String.valueOf(_obj[0]));
		BasicInternetRetBean retBean = new InternetClient().request(urlCode);
		if (retBean.getCode() == 0) {
			SharedPrefsHelper helper = new SharedPrefsHelper(context);
			try {
				// The timestamp is stored before the response is parsed, so it advances even when
				// parsing fails and 2 is returned.
				helper.put("client_info_cache_file", FriendDao.getFriendsLoadTimeKey(), String.valueOf(System.currentTimeMillis()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			String response = retBean.getSuccess();
			try {
				String tbChatNameToUserName = ChatHistoryBean.getTableNameToUser(context);
				String tbCircleNameToUserName = CircleHistoryBean.getTableNameToUser(context);
				Map<String, BasicMessageBean> messageBeansMap = loadChatSenders(context);
				List<String> sql = new ArrayList<String>();
				List<String[]> args = new ArrayList<String[]>();
        Type type = new FriendListType(this).getType();
				List<FriendBean> friendBeans = AppUtils.getGson().fromJson(response, type);
				int iniSize = friendBeans.size();
				if (iniSize > 0) {
					Map<String, Integer> frequencyMap = new HashMap<String, Integer>();
					Map<String, Integer> stateMap = new HashMap<String, Integer>();
					SessionManager manager = SessionManager.getInstance(context);
					// Existing frequency and state are read so that a full rebuild can carry them
					// over, because the table is cleared before the new rows go in.
					Cursor cursor = manager.rawQuery("select id, frequency, state from " + FriendBean.getTableNameToUser(context), null);
					try {
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						// An empty _obj[0] selects the full rebuild, in which every local row is
						// replaced by the server list. Otherwise only server friends missing
						// locally are inserted, and existing rows stay as they are.
						if (StringUtils.isEmpty(String.valueOf(_obj[0]))) {
							int idColumn = cursor.getColumnIndex("id");
							int frequencyColumn = cursor.getColumnIndex("frequency");
							int stateColumn = cursor.getColumnIndex("state");
							do {
								// Both maps are filled from the same row, so every key in
								// frequencyMap also has a state.
								frequencyMap.put(cursor.getString(idColumn), cursor.getInt(frequencyColumn));
								stateMap.put(cursor.getString(idColumn), cursor.getInt(stateColumn));
							} while (cursor.moveToNext());
							cursor.close();
							for (FriendBean bean : friendBeans) {
								if (messageBeansMap != null) {
									// Friend ids are compared directly with the local id column
									// but are decrypted before matching the fromId keys from
									// history.
									String fromId = TripleDesCipher.decrypt(bean.getId());
									// When either the avatar or the name differs, a sender gets
									// two updates, one for the chat table and one for the circle
									// table. For example, a changed avatar alone adds two
									// statements, each with [name, avatar, fromId].
									if (messageBeansMap.containsKey(fromId)
											&& ((!bean.getAvatar().equals(messageBeansMap.get(fromId).getFromAvatar())
                        ) || (!bean.getFriendName().equals(messageBeansMap.get(fromId).getFromName())))) {
										sql.add("update " + tbChatNameToUserName + " set fromName = ?, fromAvatar = ? where fromId = ?");
										args.add(new String[] {bean.getFriendName(), bean.getAvatar(), fromId});
										sql.add("update " + tbCircleNameToUserName + " set fromName = ?, fromAvatar = ? where fromId = ?");
										args.add(new String[] {bean.getFriendName(), bean.getAvatar(), fromId});
									}
								}
								if (frequencyMap.containsKey(bean.getId())) {
									bean.setFrequency(frequencyMap.get(bean.getId()));
									bean.setState(stateMap.get(bean.getId()));
								}
								bean.setPinyin(PinyinHelper.toPinyin(bean.getFriendName(), 1));
							}
							// sql and args are index-aligned, so statement i runs with args[i].
							if (sql.size() > 0) {
								SQLiteDatabase db = manager.getWritableDatabase();
								DbHelper.execBatch(db, sql.toArray(new String[sql.size()]), args.toArray(new String[args.size()][]));
							}
							// Clearing comes after the history updates and before insertAll below,
							// so the table ends up holding exactly the fetched list.
							manager.delete(FriendBean.getTableNameToUser(context), null, null);
						} else {
							int idColumn = cursor.getColumnIndex("id");
							Set<String> ids = new HashSet<String>();
							do {
								ids.add(cursor.getString(idColumn));
							} while (cursor.moveToNext());
							cursor.close();
							// Walking backwards keeps the indices of unvisited items valid while
							// friends already stored locally are removed.
							for (int i = iniSize - 1; i >= 0; i--) {
								if (ids.contains(friendBeans.get(i).getId())) {
									friendBeans.remove(i);
								}
							}
							if (friendBeans.size() > 0) {
								for (FriendBean bean : friendBeans) {
									bean.setPinyin(PinyinHelper.toPinyin(bean.getFriendName(), 1));
								}
							}
						}
					} else {
						// With no local rows there is nothing to carry over. History is updated
						// here only when the avatar differs, and every fetched friend is inserted
						// below.
						for (FriendBean friendBean : friendBeans) {
							if (messageBeansMap != null) {
								String fromId = TripleDesCipher.decrypt(friendBean.getId());
								if (messageBeansMap.containsKey(fromId) && !friendBean.getAvatar()
										.equals(messageBeansMap.get(fromId).getFromAvatar())) {
									sql.add("update " + tbChatNameToUserName + " set fromName = ?, fromAvatar = ? where fromId = ?");
									args.add(new String[] {friendBean.getFriendName(), friendBean.getAvatar(), fromId});
									sql.add("update " + tbCircleNameToUserName + " set fromName = ?, fromAvatar = ? where fromId = ?");
									args.add(new String[] {friendBean.getFriendName(), friendBean.getAvatar(), fromId});
								}
							}
							friendBean.setPinyin(PinyinHelper.toPinyin(friendBean.getFriendName(), 1));
						}
					}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					if (friendBeans.size() > 0) {
						SQLiteDatabase db = manager.getWritableDatabase();
						DbHelper.insertAll(db, FriendBean.getTableNameToUser(context), friendBeans.toArray(new DbEntity[friendBeans.size()]));
					}
				}
				// An empty server list also returns 0 and leaves the table untouched.
				return 0;
			} catch (Exception e) {
				// A parse or database error falls through to return 2.
				e.printStackTrace();
			}
		} else if (retBean.getResponseCode() == 400) {
			return 1;
		}
		return 2;
	}

	@Override
	public void exit(Context context, int resultCode) {
		// Result 2 sends no broadcast, so listeners hear only of a success or a 400.
		if (resultCode == 0 || resultCode == 1) {
			Intent intent = new Intent("friends_update_action");
			intent.putExtra("state", resultCode);
			context.sendBroadcast(intent);
		}
	}

}
