/*
 * Manages the stored friend list and related caches: it searches friend rows, bumps a friend's
 * contact frequency, and queues background tasks on BasicService for circle updates, friend
 * syncing, deletions and hot users. Preference keys carry the cached user's id, so each account
 * keeps its own timestamps. Friend rows hold encrypted ids, so numeric ids are encrypted before
 * lookups and decrypted before being handed to tasks.
 */
package com.pribelor.magics.dao;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.HotUserBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.TripleDesCipher;
import com.dratatec.basic.BasicService;
import com.dratatec.basic.bean.BasicInternetRetBean;
import com.dratatec.basic.dao.BaseDao;
import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.http.HttpRequester;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.StringUtils;

import java.lang.reflect.Type;
import java.util.List;

public class FriendDao extends BaseDao {

    public FriendDao(Context context) {
        super(context);
    }

    /**
     * Falls back to the suffix default when no user is cached. Example: cached user id 42 gives
     * friends_load_time_key_42.
     */
    public static String getFriendsLoadTimeKey() {
        return "friends_load_time_key_" + ( PribeLorApplication.getCachedUser() != null ? PribeLorApplication.getCachedUser().getId() : "default");
    }

    /**
     * Key of the time the hot-user list was last requested, per user like getFriendsLoadTimeKey.
     */
    public static String getHotUserRequestTimeKey() {
        return "hot_user_request_time_key_" + ( PribeLorApplication.getCachedUser() != null ? PribeLorApplication.getCachedUser().getId() : "default");
    }

    /**
     * Stores time under the per-user key in the client_info_cache_file preferences file, so it is
     * kept separately for each account.
     */
    public static void setHotUserRequestTime(Context context, String time) {
        new SharedPrefsHelper(context).putString("client_info_cache_file", getHotUserRequestTimeKey(), time);
    }

    /**
     * Empties the stored hot-user list, which FindUserListActivity shows until a new one arrives.
     */
    public static void clearHotUserCache(Context context) {
        SessionManager.getInstance(context).delete(DbEntity.getTableName(HotUserBean.class), null, null);
    }

    /**
     * Queues the circle update of every stored friend. Friend rows hold encrypted ids, the update
     * takes the plain id.
     */
    public static void initCache(Context context) {
        // A failure for one friend is printed and the loop moves on to the next. The second
        // argument handed on is the friend's gender as a string.
        List<FriendBean> friends = DbHelper.queryTable(context, FriendBean.getTableNameToUser(context), FriendBean.class);
        for (FriendBean friend : friends) {
            try {
                String id = friend.getId();
                if (!StringUtils.isInteger(id)) {
                    id = TripleDesCipher.decrypt(id);
                }
                updateFriendCircle(id, String.valueOf(friend.getGender()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one to the stored friend's frequency and writes the row back, so frequency 4 becomes 5.
     * An id with no stored friend changes nothing, and errors are printed.
     */
    public static void updateFrequency(Context context, String id) {
        try {
            String tid = id;
            if (StringUtils.isInteger(id)) {
                tid = TripleDesCipher.encrypt(id);
            }
            FriendBean bean = DbHelper.queryFirst(context,
                    FriendBean.getTableNameToUser(context), FriendBean.class, "id = ?",
                    new String[]{tid});
            if (bean != null) {
                bean.setFrequency(bean.getFrequency() + 1);
                DbHelper.update(
                        context,
                        FriendBean.getTableNameToUser(context),
                        bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The task name includes userId, so each id is queued under its own name. If either argument
     * is null, nothing is queued.
     */
    public static void updateFriendCircle(String userId, String friendId) {
        if (userId != null && friendId != null) {
            BasicService.addTask(PribeLorApplication.getInstance(), "update_friend_circle_" + userId, new CircleMessagesTask(userId, friendId));
        }
    }

    /**
     * Fetches the user's IM groups as a JSON string array. It replaces the saved list only when
     * none is stored or the server returns more entries: 2 local and 3 remote cause an update, 3
     * and 3 do not. A non-zero code, an empty body or malformed JSON leaves the saved user
     * unchanged.
     */
    public static boolean syncFriendImGroups(Context context) {
        String url = ServiceCodes.getUpdateFriendCircleCode(
                PribeLorApplication.getUser(context).getUserId(),
                PribeLorApplication.getUser(context)
                        .getAccessToken());
        BasicInternetRetBean retBean = new HttpRequester().request(url);
        if (retBean.getCode() == 0) {
            if(!StringUtils.isEmpty(retBean.getSuccess())) {
                UserInfoBean user = PribeLorApplication.getUser(context);
                List<String> groups = null;
                Type type = new StringListType().getType();
                try {
                    groups = AppUtils.getGson().fromJson(retBean.getSuccess(), type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the friendImGroups is not been assigned, or the local groups is fewer than network's ones.
                if (groups != null && (user.getFriendImGroups() == null || user.getFriendImGroups().size() < groups.size())) {
                    user.setFriendImGroups(groups);
                    PribeLorApplication.saveUserInfoToLocal(context, user);
                }
                return false;
            }
        }
        return false;
    }


    /**
     * Each scheduling method queues one task under a fixed name. Only scheduleFriendUpdateTask
     * returns BasicService's result, and it hands update to FriendsSyncTask unchanged.
     */
    public static void scheduleFriendCircleUpdate(Context context) {
        BasicService.addTask(context, "update_friend_circle", new CacheInitTask());
    }

    public static boolean scheduleFriendUpdateTask(final Context context, String update) {
        return BasicService.addTask(context, "friend_update_task", new FriendsSyncTask(update));
    }

    public static void scheduleDeleteInfo(final Context context) {
        BasicService.addTask(context, "update_friend_delete_info", new DeleteFriendsTask());
    }

    public static void scheduleHotFriends(final Context context) {
        BasicService.addTask(context, "update_hot_friend", new HotUsersTask());
    }

    public <T extends DbEntity> List<T> query(Class<T> clazz, String... path) {
        List<T> items = null;
        try {
            // With a non-empty first path value, returns state-0 friends whose alias contains it,
            // or whose name contains it when alias is empty. Otherwise it returns all state-0
            // friends. Example: li matches alias Lisa, or name Ali when the alias is empty.
            if (path != null && path.length > 0 && path[0].length() >= 1) {
                items = DbHelper.queryTableWhere(context, FriendBean.getTableNameToUser(context),
                        clazz,
                        "state = ? and (CASE WHEN (length(alias) <= 0) THEN name LIKE ? WHEN (length(alias) > 0) THEN alias like ? END)",
                        new String[]{"0", "%" + path[0] + "%", "%" + path[0] + "%"}, null);
            } else {
                items = DbHelper.queryTableWhere(context, FriendBean.getTableNameToUser(context),
                        clazz, "state = ?", new String[]{"0"}, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * A null or empty name returns every friend row whatever its state, unlike query, which keeps
     * only state 0. Otherwise only name is matched and alias is ignored.
     */
    public List<FriendBean> findFriendsByName(String name) {
        List<FriendBean> friends = null;
        try {
            if (name == null || name.length() == 0) {
                String sql = "select * from " + FriendBean.getTableNameToUser(context);
                friends = DbHelper.readCursor(SessionManager.getInstance(context)
                        .getReadableDatabase().rawQuery(sql, null), FriendBean.class);
            } else {
                friends = DbHelper.queryTableWhere(context, FriendBean.getTableNameToUser(context),
                        FriendBean.class, "name like ?", new String[]{"%" + name + "%"}, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friends;
    }
}
