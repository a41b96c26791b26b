package com.pribelor.magics.cache;

import android.content.Context;

import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.UserCenter;
import com.pribelor.magics.utils.TripleDesCipher;
import com.google.gson.reflect.TypeToken;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.util.StringUtils;

import java.util.List;

/**
 * Feed of a user's center page, kept per user.
 */
public class UserCenterCache extends ListCache<UserCenter> {
	private final Context context;
	private String userId;

	public UserCenterCache(Context context) {
		super(context, "user_center_cache", new TypeToken<List<UserCenter>>() {
		}.getType());
		this.context = context;
	}

	@Override
	public void setUserId(String userId) {
		super.setUserId(userId);
		this.userId = userId;
	}

	/**
	 * The stored friend row of this user, or null when the user is no friend. Friend rows hold
	 * the encrypted id.
	 */
	public FriendBean readFriend() throws Exception {
		String id = userId;
		if (StringUtils.isInteger(id)) {
			id = TripleDesCipher.encrypt(id);
		}
		return DbHelper.queryFirst(context, FriendBean.getTableNameToUser(context), FriendBean.class, "id = ?", id);
	}
}
