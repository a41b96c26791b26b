/*
 * Turns batches of incoming Easemob EMMessage objects into rows in the app's local database, plus
 * system notifications, broadcasts and a notification sound. handleNewMessages reads each
 * message's "from" and "type" attributes, removes the message from the SDK conversation, and
 * dispatches on the type to a handler for circle posts, one-to-one chats, friend requests, praise,
 * profile changes, friend removal, recalls or group chats. Most handlers first skip messages
 * already stored, then build an entity bean from the message attributes and save it through a
 * shared ChatMessageDao or DbHelper. On a successful save they broadcast intents and may show a
 * notification or start an image download on Wi-Fi. The DAO and notifier caches are static and
 * shared by all instances, while the MediaPlayer belongs to each instance and is reused between
 * sounds.
 */
package com.pribelor.magics.callback;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.ChatListActivity;
import com.pribelor.magics.activity.GroupChatListActivity;
import com.pribelor.magics.activity.HomeActivity3;
import com.pribelor.magics.activity.MainActivity;
import com.pribelor.magics.activity.MyPraiseListActivity;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.ChatHistoryBean;
import com.pribelor.magics.entity.ChatMessageBean;
import com.pribelor.magics.entity.ChatNotificationBean;
import com.pribelor.magics.entity.CircleHistoryBean;
import com.pribelor.magics.entity.CircleMessageBean;
import com.pribelor.magics.entity.FriendApplyBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.GroupChatHistoryBean;
import com.pribelor.magics.entity.HotUserBean;
import com.pribelor.magics.entity.PraiseMessageBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.dao.ChatMessageDao;
import com.pribelor.magics.dao.ChatNotifier;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.dao.GroupSettingsManager;
import com.pribelor.magics.dao.NotificationInfo;
import com.pribelor.magics.utils.CryptoException;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.utils.TripleDesCipher;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.dratatec.basic.BasicService;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.TableHelper;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.Logger;
import com.dratatec.basic.util.NotificationHelper;
import com.dratatec.basic.util.StringUtils;

import java.util.List;

/**
 * Every handler takes its Context per call rather than storing one; updateLatestCircleMessage and
 * handleNewMessages are the only public instance methods, and the two static getters expose the
 * shared caches.
 */
public class MessageReceiver {

    /**
     * Created on the first getMessageCache call with that caller's Context, then shared by every
     * instance and every later call; nothing here ever resets it.
     */
    private static ChatMessageDao messageCache;
    /**
     * Built lazily by getNotificationCache and used only by handleChatMessage to merge background
     * chat messages into one running notification summary.
     */
    private static ChatNotifier notificationCache;

    /**
     * Once the DAO exists, later Context arguments are ignored and the first one stays in use.
     */
    public static ChatMessageDao getMessageCache(Context context) {
        if (messageCache == null) {
            messageCache = new ChatMessageDao(context);
        }
        return messageCache;
    }

    /**
     * The friend table stores ids in TripleDesCipher-encrypted form, so the plain id is encrypted
     * before the lookup. If encryption throws, no row matches, or the stored alias is null or
     * empty, fallbackName is returned unchanged, and that may itself be null when the message
     * carried no fromName.
     */
    private String resolveDisplayName(String userId, String fallbackName) {
        String encryptUserId = null;
        try {
            encryptUserId = TripleDesCipher.encrypt(userId);
        } catch (CryptoException e) {
            e.printStackTrace();
        }
        if (encryptUserId == null) return fallbackName;
        // Only the first row's alias is read, and the cursor is closed whether or not a row was
        // found.
        Cursor c = DbHelper.getInstance(PribeLorApplication.getInstance()).query("select alias from " + FriendBean.getTableNameToUser(PribeLorApplication.getInstance()) + " where id = ?", new String[]{encryptUserId});
        String alias = null;
        if (c != null) {
            if (c.moveToFirst()) alias = c.getString(0);
            c.close();
        }
        if (alias != null && !"".equals(alias)) {
            return alias;
        }
        return fallbackName;
    }

    /**
     * Deletes every circle history row and circle message row from this sender, then the friend
     * row matched on the encrypted id, then broadcasts friends_update_action with state 0. If
     * encryption throws, the two circle deletes have already happened, but the friend row stays
     * and no broadcast is sent.
     */
    private void removeFriendData(Context context, String fromId) {
        getMessageCache(context).delete(CircleHistoryBean.getTableNameToUser(), "fromId = ?", new String[]{fromId});
        getMessageCache(context).delete(CircleMessageBean.getTableNameToUser(), "fromId = ?", new String[]{fromId});
        try {
            getMessageCache(context).delete(FriendBean.getTableNameToUser(), "id = ?", new String[]{TripleDesCipher.encrypt(fromId)});
            Intent intent = new Intent("friends_update_action");
            intent.putExtra("state", 0);
            context.sendBroadcast(intent);
        } catch (CryptoException e) {
            e.printStackTrace();
        }
    }

    private void handleRecall(Context context, String fromId, EMMessage emMessage) {
        // The recalled post is named by the message's "id" attribute. A missing attribute gives
        // "", which updateLatestCircleMessage treats as nothing to do.
        String msgId = emMessage.getStringAttribute("id", "");
        updateLatestCircleMessage(context, fromId, msgId);
    }

    private void handlePraise(Context context, String fromId, EMMessage emMessage, boolean isBackgroundMessage) {
        // The first duplicate check looks in the circle message table by SDK msgId. The check
        // below looks in the praise table by sender plus "id" attribute, so a praise redelivered
        // under a new msgId is still dropped.
        if (getMessageCache(context).exists(CircleMessageBean.getTableNameToUser(context), "msgId = ?", emMessage.getMsgId())) return;
        String toId = emMessage.getStringAttribute("to", null);
        // Praise sent from the current user's own id is ignored. getCurrentUser is not
        // null-checked here, so a missing user throws into the per-message catch in
        // handleNewMessages.
        if (fromId.equals(PribeLorApplication.getCurrentUser().getUserId())) {
            return;
        }

        String id = emMessage.getStringAttribute("id", "");
        if (getMessageCache(context).exists(PraiseMessageBean.getTableNameToUser(context), "fromId = ? and id = ?", fromId, id)) return;

        PraiseMessageBean messageBean = new PraiseMessageBean();
        messageBean.setId(id);
        messageBean.setMsgId(emMessage.getMsgId());
        messageBean.setFromId(fromId);
        // A non-empty url from the payload is turned into a full server image url by ServiceCodes.
        // An empty or missing url leaves the bean's url unset, and the image prefetch at the end
        // is then skipped.
        String url = emMessage.getStringAttribute("url", null);
        if (!StringUtils.isEmpty(url)) {
            messageBean.setUrl(ServiceCodes.getServiceImageUrl(url));
        }
        messageBean.setHuid(emMessage.getStringAttribute("huid", ""));
        messageBean.setGender(emMessage.getStringAttribute("gender", "0"));
        messageBean.setFromName(resolveDisplayName(fromId, emMessage.getStringAttribute("fromName", null)));
        messageBean.setFromAvatar(emMessage.getStringAttribute("fromAvatar", null));
        messageBean.setToId(toId);
        messageBean.setText(emMessage.getStringAttribute("msg", null));
        // Dimensions default to 720x1280. If getIntAttribute throws, the attribute is read as a
        // string and parsed with 720 or 1280 as the fallback, so a width stored as the text "640"
        // still yields 640.
        int width = 720;
        int height = 1280;
        try {
            width = emMessage.getIntAttribute("width", 720);
        } catch (Exception e) {
            width = StringUtils.parseInt(emMessage.getStringAttribute("width", "720"), 720);
        }
        try {
            height = emMessage.getIntAttribute("height", 1280);
        } catch (Exception e) {
            height = StringUtils.parseInt(emMessage.getStringAttribute("height", "1280"), 1280);
        }
        messageBean.setWidth(width);
        messageBean.setHeight(height);
        // textTop is kept as a string and defaults to "0.50" when the sender omitted it.
        messageBean.setTextTop(emMessage.getStringAttribute("textTop", "0.50"));
        messageBean.setCreateTime("" + emMessage.getMsgTime());
        // When savePraiseMessage returns false, all follow-up is skipped: no unread flag, no
        // notification and no download.
        if (getMessageCache(context).savePraiseMessage(messageBean)) {
            // While the praise list screen is not in front, "true" is written under the key from
            // MyPraiseListActivity.getPraiseLocalKey in client_info_cache_file.
            if (!MyPraiseListActivity.isForeground) {
                new SharedPrefsHelper(context).put("client_info_cache_file", MyPraiseListActivity.getPraiseLocalKey(), "true");
            }
            // A system notification is shown only for background delivery while HomeActivity3 is
            // not in front. All praise notifications share id 1008, and the MainActivity intent
            // carries targetType "type8" in its extras.
            if (isBackgroundMessage && !HomeActivity3.isForeground) {
                String title = "";
                String text = "";
                title = messageBean.getFromName();
                text = "赞了您！";
                Bitmap largeIcon = null;
                // The launcher icon doubles as the large icon. If the drawable comes back null,
                // the notification gets a null large icon.
                BitmapDrawable bmpDraw = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher);
                if (bmpDraw != null) {
                    largeIcon = bmpDraw.getBitmap();
                }

                Intent notificationIntent = new Intent(context, MainActivity.class);
                String targetType = "type8";
                Bundle bundle = new Bundle();
                bundle.putString("targetType", targetType);
                // FLAG_ACTIVITY_CLEAR_TOP makes Android close any activities stacked above an
                // existing MainActivity in the task instead of adding another copy on top.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.putExtras(bundle);

                NotificationHelper.show(context, title, text, R.drawable.ic_launcher, largeIcon, 1008, notificationIntent);
            }

            // Images are prefetched only over Wi-Fi; on any other connection nothing is downloaded
            // here.
            if (StringUtils.isEmpty(messageBean.getUrl())) return;
            if (AppUtils.isWifiConnected(context)) {
                cacheImage(context, messageBean.getUrl());
            }
        }
    }

    /**
     * Same lazy pattern as getMessageCache: the first Context passed in is the one the notifier
     * keeps.
     */
    public static ChatNotifier getNotificationCache(Context context) {
        if (notificationCache == null) {
            notificationCache = new ChatNotifier(context);
        }
        return notificationCache;
    }

    /**
     * BasicService.download receives the file name that FileNameUtil derives from the url, and an
     * ImageFetchTask built from this receiver, the url and that name.
     */
    private void cacheImage(Context context, String url) {
        final String fileName = FileNameUtil.getFileName(url);
        BasicService.download(context, fileName, new ImageFetchTask(this, url, fileName));
    }

    /**
     * Applies a profile change (newName, newAvatar) sent by another user. Nothing happens when
     * both attributes are empty or missing. For a stored friend, the friend row is updated, and
     * only when that friend has no alias are the new name and avatar copied into the chat history,
     * chat message, circle history and circle message rows from that sender. With an alias set,
     * none of those four tables is touched, avatar included.
     */
    private void handleFriendUpdate(Context context, String fromId, EMMessage emMessage) {

        String historyTableName = ChatHistoryBean.getTableNameToUser(context);
        String messageTableName = ChatMessageBean.getTableNameToUser(context);
        String circleNameHistoryTableName = CircleHistoryBean.getTableNameToUser(context);
        String circleNameMessageTableName = CircleMessageBean.getTableNameToUser(context);

        DbHelper dbHelper = DbHelper.getInstance(context);

        String newName = emMessage.getStringAttribute("newName", "");
        String newAvatar = emMessage.getStringAttribute("newAvatar", "");
        // Example: newName "" with newAvatar "b.png" enters this block. For a friend only the
        // avatar changes; for a non-friend only fromAvatar columns are rewritten.
        if (!"".equals(newName) || !"".equals(newAvatar)) {
            FriendBean friend = null;
            try {
                // Any exception here, including an encryption failure, leaves friend null, and the
                // code then takes the non-friend branch below.
                friend = DbHelper.queryOne(context, FriendBean.getTableNameToUser(context), FriendBean.class,
                        "id = ?", new String[]{TripleDesCipher.encrypt(fromId)});
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (friend != null) {//更新FriendBean表
                if (!StringUtils.isEmpty(newName)) {
                    friend.setName(newName);
                }
                if (!StringUtils.isEmpty(newAvatar)) {
                    friend.setAvatar(newAvatar);
                }
                // The friend row is updated before the four other tables, so they copy the merged
                // values: a name-only change still rewrites fromAvatar with the friend's current
                // avatar.
                DbHelper.update(context, FriendBean.getTableNameToUser(context), friend);

                if (friend.getAlias() == null || "".equals(friend.getAlias())) {
                    dbHelper.execSQL("update " + historyTableName + " set fromName = ?, fromAvatar = ? where fromId = ?",
                            (Object[]) new String[]{friend.getName(), friend.getAvatar(), fromId});
                    dbHelper.execSQL("update " + messageTableName + " set fromName = ?, fromAvatar = ? where fromId = ?",
                            (Object[]) new String[]{friend.getName(), friend.getAvatar(), fromId});
                    dbHelper.execSQL("update " + circleNameHistoryTableName + " set fromName = ?, fromAvatar = ? where fromId = ?",
                            (Object[]) new String[]{friend.getName(), friend.getAvatar(), fromId});
                    dbHelper.execSQL("update " + circleNameMessageTableName + " set fromName = ?, fromAvatar = ? where fromId = ?",
                            (Object[]) new String[]{friend.getName(), friend.getAvatar(), fromId});
                }

            } else if (!StringUtils.isEmpty(newAvatar)) {//如果对方不是好友，则只更新对应Avatar
                // For a non-friend only fromAvatar is rewritten, and only when a new avatar was
                // sent. A name-only change for a non-friend updates no rows but still sends the
                // broadcast below.
                dbHelper.execSQL("update " + historyTableName + " set fromAvatar = ? where fromId = ?",
                        (Object[]) new String[]{newAvatar, fromId});
                dbHelper.execSQL("update " + messageTableName + " set fromAvatar = ? where fromId = ?",
                        (Object[]) new String[]{newAvatar, fromId});
                dbHelper.execSQL("update " + circleNameHistoryTableName + " set fromAvatar = ? where fromId = ?",
                        (Object[]) new String[]{newAvatar, fromId});
                dbHelper.execSQL("update " + circleNameMessageTableName + " set fromAvatar = ? where fromId = ?",
                        (Object[]) new String[]{newAvatar, fromId});
            }

            //好友信息更新，通知界面
            Intent intent = new Intent("friends_update_action");
            // The broadcast goes out for both branches whenever either attribute was non-empty,
            // even if no row changed.
            intent.putExtra("state", 0);
            context.sendBroadcast(intent);
        }
    }

    private void handleFriendRequest(Context context, String fromId, EMMessage emMessage, boolean isBackgroundMessage) {
        // Friend requests are checked for duplicates against the circle message table by SDK
        // msgId, the same check the circle and praise handlers make.
        if (getMessageCache(context).exists(CircleMessageBean.getTableNameToUser(context), "msgId = ?", emMessage.getMsgId())) return;
        String encryptFromId = null;
        try {
            encryptFromId = TripleDesCipher.encrypt(fromId);
        } catch (CryptoException e) {
            e.printStackTrace();
        }
        // A request from someone already in the friend table is dropped. If encryption failed, the
        // friend check is skipped and the request continues.
        if (encryptFromId != null && DbHelper.count(context
                , FriendBean.getTableNameToUser(context)
                , "id = ?", new String[]{encryptFromId}) > 0) return;
        String huid = emMessage.getStringAttribute("huid", "");
        UserInfoBean userInfo = PribeLorApplication.getCurrentUser();
        // A request carrying the current user's own huid is dropped; with no current user this
        // check is skipped.
        if (userInfo != null && userInfo.getHuId().equals(huid)) return;

        FriendApplyBean friendApply = new FriendApplyBean();
        friendApply.setFromId(fromId);
        friendApply.setMsgId(emMessage.getMsgId());
        friendApply.setFromName(emMessage.getStringAttribute("fromName", null));
        friendApply.setFromAvatar(emMessage.getStringAttribute("fromAvatar", null));
        friendApply.setHuid(huid);
        friendApply.setGender(emMessage.getStringAttribute("gender", "0"));
        friendApply.setToId(emMessage.getStringAttribute("to", null));
        friendApply.setText(emMessage.getStringAttribute("msg", null));
        friendApply.setCreateTime("" + emMessage.getMsgTime());
        // The type is stored as the string "3", the same number handleNewMessages dispatched on.
        friendApply.setType("3");

        // isDialog stays true only when the sender has no earlier request row. For a repeat
        // request, the row found by queryOne is deleted before the new one is inserted, and the
        // broadcast reports isDialog false.
        boolean isDialog = true;
        try {
            FriendApplyBean o = DbHelper.queryOne(context, FriendApplyBean.getTableNameToUser(context), FriendApplyBean.class, "fromId = ?", new String[]{fromId});
            if (o != null) {
                isDialog = false;
                DbHelper dbHelper = DbHelper.getInstance(context);
                dbHelper.removeItem(FriendApplyBean.getTableNameToUser(context), "_id = ?", new String[]{o.get_id() + ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The insert goes straight to the writable database. If it fails, the method ends with no
        // count, broadcast or notification.
        boolean ok = DbHelper.insert(DbHelper.getInstance(context).getWritableDatabase()
                , FriendApplyBean.getTableNameToUser(context), new FriendApplyBean[]{friendApply});


        if (ok) {
            // The count covers every request row whose unread column is "1", not just this one.
            // For example, with four such rows the string "4" is stored in the APPLY prefs file.
            int newMessageCount = DbHelper.count(context, FriendApplyBean.getTableNameToUser(context),
                    "unread = ?",
                    new String[]{"1"});
            //更新未读通知数据缓存
            new SharedPrefsHelper(context).put("APPLY:NEW_FRIENDS_APPLY_MESSAGE_FILE", "APPLY:NEW_FRIENDS_APPLY_MESSAGE_KEY", newMessageCount + "");

            Intent friendRequestIntent = new Intent("APPLY:NEW_FRIENDS_APPLY_MESSAGE_ACTION");
            friendRequestIntent.putExtra("isDialog", isDialog);
            friendRequestIntent.putExtra("name", friendApply.getFromName());
            context.sendBroadcast(friendRequestIntent);

            // Unlike praise and circle posts, friend requests raise a notification on every
            // background delivery, without checking HomeActivity3. The notification uses id 1003
            // and targetType "type3".
            if (isBackgroundMessage) {
                String title = "好友申请";
                String text = friendApply.getFromName() + " 申请添加您为好友";
                Bitmap largeIcon = null;
                BitmapDrawable bmpDraw = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher);
                if (bmpDraw == null) largeIcon = null;
                else largeIcon = bmpDraw.getBitmap();

                Intent notificationIntent = new Intent(context, MainActivity.class);
                String targetType = "type3";
                Bundle bundle = new Bundle();
                bundle.putString("targetType", targetType);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.putExtras(bundle);

                NotificationHelper.show(context, title, text, R.drawable.ic_launcher, largeIcon, 1003, notificationIntent);
            }
        }
    }

    /**
     * Plays the default notification ringtone once. It stays silent when the app's push-silent
     * setting is on, when the notification stream volume is 0, or when the shared player is
     * already playing, so a burst of calls produces a single sound rather than overlapping ones.
     */
    private void playNotificationSound(Context context) {
        if (PribeLorApplication.isSysPushMessageSilent(context)) return;
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0) return;
        try {
            // On the very first call player is still null, so this check throws. The catch only
            // logs and lets execution fall through to the creation step below.
            if (player.isPlaying()) return;
        } catch (Exception e) {
            Logger.debug("player.isPlaying() error");
        }
        try {
            // An existing player is reset for reuse; if reset throws, a new MediaPlayer replaces
            // it.
            if (player == null) {
                player = new MediaPlayer();
            } else {
                try {
                    player.reset();
                } catch (Exception e) {
                    player = new MediaPlayer();
                }
            }
            // MediaPlayer needs this order: data source and stream type are set before prepare,
            // and start comes only after prepare returns. Any failure in the sequence is printed
            // and no sound plays.
            player.setDataSource(context, uri);
            player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            player.prepare();
            player.setLooping(false);
            // PlayerCompletionListener receives this receiver and the exact player instance that
            // is about to start.
            player.setOnCompletionListener(new PlayerCompletionListener(this, player));
            player.start();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a circle post from another user. The post is dropped if either its SDK msgId or its
     * own "id" attribute is already in the circle message table, so redelivery under either key is
     * ignored. Unlike chats and praise, posts are not filtered by the current user's id here.
     */
    private void handleCircleMessage(Context context, String fromId, EMMessage emMessage, boolean isBackgroundMessage) {
        if (getMessageCache(context).exists(CircleMessageBean.getTableNameToUser(context), "msgId = ?", emMessage.getMsgId())) return;

        String messageId = emMessage.getStringAttribute("id", "");
        if (getMessageCache(context).exists(CircleMessageBean.getTableNameToUser(context), "id = ?", messageId)) return;

        CircleMessageBean messageBean = new CircleMessageBean();
        messageBean.setId(messageId);
        messageBean.setMsgId(emMessage.getMsgId());
        messageBean.setFromId(fromId);
        String url = emMessage.getStringAttribute("url", null);
        if (!StringUtils.isEmpty(url)) {
            messageBean.setUrl(ServiceCodes.getServiceImageUrl(url));
        }
        messageBean.setHuid(emMessage.getStringAttribute("huid", ""));
        messageBean.setGender(emMessage.getStringAttribute("gender", "0"));
        messageBean.setFromName(resolveDisplayName(fromId, emMessage.getStringAttribute("fromName", null)));
        messageBean.setFromAvatar(emMessage.getStringAttribute("fromAvatar", null));
        messageBean.setToId(emMessage.getStringAttribute("to", null));
        messageBean.setText(emMessage.getStringAttribute("msg", null));
        // The gif_meta_data attribute is stored as arText, as in the chat and group chat handlers.
        messageBean.setArText(emMessage.getStringAttribute("gif_meta_data", null));
        int width = 720;
        int height = 1280;
        try {
            width = emMessage.getIntAttribute("width", 720);
        } catch (Exception e) {
            width = StringUtils.parseInt(emMessage.getStringAttribute("width", "720"), 720);
        }
        try {
            height = emMessage.getIntAttribute("height", 1280);
        } catch (Exception e) {
            height = StringUtils.parseInt(emMessage.getStringAttribute("height", "1280"), 1280);
        }
        messageBean.setWidth(width);
        messageBean.setHeight(height);
        messageBean.setLbsCity(emMessage.getStringAttribute("lbs_city", ""));
        messageBean.setLbsDistrict(emMessage.getStringAttribute("lbs_district", ""));
        messageBean.setLbsLatitude(emMessage.getStringAttribute("lbs_latitude", ""));
        messageBean.setLbsLongitude(emMessage.getStringAttribute("lbs_longitude", ""));
        messageBean.setTextTop(emMessage.getStringAttribute("textTop", "0.50"));
        messageBean.setCreateTime("" + emMessage.getMsgTime());
        // messageType is fixed at 1 for every post stored by this path.
        messageBean.setMessageType(1);
        if (getMessageCache(context).saveCircleMessage(messageBean, false)) {
            // The notification rule is the same as for praise (background delivery and
            // HomeActivity3 not in front), with id 1001 and targetType "type1".
            if (isBackgroundMessage && !HomeActivity3.isForeground) {
                String title = "";
                String text = "";
                title = messageBean.getFromName();
                text = "有新动态了！";
                Bitmap largeIcon = null;
                BitmapDrawable bmpDraw = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher);
                if (bmpDraw == null) largeIcon = null;
                else largeIcon = bmpDraw.getBitmap();

                Intent notificationIntent = new Intent(context, MainActivity.class);
                String targetType = "type1";
                Bundle bundle = new Bundle();
                bundle.putString("targetType", targetType);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.putExtras(bundle);

                NotificationHelper.show(context, title, text, R.drawable.ic_launcher, largeIcon, 1001, notificationIntent);
            }

            if (StringUtils.isEmpty(messageBean.getUrl())) return;
            if (AppUtils.isWifiConnected(context)) {
                cacheImage(context, messageBean.getUrl());
            }
        }
    }

    /**
     * Stores a one-to-one chat message and then handles the notification, image prefetch and chat
     * list broadcast. Messages whose msgId is already stored, or that come from the current user's
     * own id, are skipped before anything is built.
     */
    private void handleChatMessage(Context context, String fromId, EMMessage emMessage, boolean isBackgroundMessage) {
        if (getMessageCache(context).exists(ChatMessageBean.getTableNameToUser(context), "msgId = ?", emMessage.getMsgId())) return;
        if (fromId.equals(PribeLorApplication.getCurrentUser().getUserId())) {
            return;
        }

        String toId = emMessage.getStringAttribute("to", null);
        ChatMessageBean messageBean = new ChatMessageBean();
        messageBean.setId(emMessage.getStringAttribute("id", ""));
        String url = emMessage.getStringAttribute("url", null);
        if (!StringUtils.isEmpty(url)) {
            messageBean.setUrl(ServiceCodes.getServiceImageUrl(url));
        }
        messageBean.setFromId(fromId);
        messageBean.setMsgId(emMessage.getMsgId());
        messageBean.setHuid(emMessage.getStringAttribute("huid", ""));
        messageBean.setGender(emMessage.getStringAttribute("gender", "0"));
        String fromName = resolveDisplayName(fromId, emMessage.getStringAttribute("fromName", null));
        messageBean.setFromName(fromName);
        messageBean.setFromAvatar(emMessage.getStringAttribute("fromAvatar", null));
        messageBean.setArText(emMessage.getStringAttribute("gif_meta_data", null));
        messageBean.setSmileurl(emMessage.getStringAttribute("smileurl", null));
        int width = 720;
        int height = 1280;
        try {
            width = emMessage.getIntAttribute("width", 720);
        } catch (Exception e) {
            width = StringUtils.parseInt(emMessage.getStringAttribute("width", "720"), 720);
        }
        try {
            height = emMessage.getIntAttribute("height", 1280);
        } catch (Exception e) {
            height = StringUtils.parseInt(emMessage.getStringAttribute("height", "1280"), 1280);
        }
        messageBean.setWidth(width);
        messageBean.setHeight(height);
        messageBean.setLbsCity(emMessage.getStringAttribute("lbs_city", ""));
        messageBean.setLbsDistrict(emMessage.getStringAttribute("lbs_district", ""));
        messageBean.setLbsLatitude(emMessage.getStringAttribute("lbs_latitude", ""));
        messageBean.setLbsLongitude(emMessage.getStringAttribute("lbs_longitude", ""));
        messageBean.setCreateTime("" + emMessage.getMsgTime());
        messageBean.setToId(toId);
        messageBean.setTextTop(emMessage.getStringAttribute("textTop", "0.50"));
        // Text defaults to "" here, where praise and circle posts default to null. The
        // notification below shows "/图片" for empty text.
        messageBean.setText(emMessage.getStringAttribute("msg", ""));

        // Incoming rows always get sendState 2 and state 1. readState is set to 1 only when this
        // sender's chat is the one open in ChatListActivity; otherwise it keeps the bean's
        // default.
        messageBean.setSendState(2);
        messageBean.setState(1);
        if (fromId.equals(ChatListActivity.currentChatUserId)) {
            messageBean.setReadState(1);
        }

        // When attrTag is "a", the following steps all run before the message is saved: the sender
        // is removed from the hot user table and cache, friend and hot-friend refreshes are
        // scheduled using the stored friends load time, and the friend circle is updated for this
        // sender and gender.
        String attrTag = emMessage.getStringAttribute("attrTag", "");
        if ("a".equals(attrTag)) {
            DbHelper.getInstance(context).removeItem(TableHelper.getTableName(HotUserBean.class), "id = ?", new String[]{fromId});
            FriendDao.clearHotUserCache(PribeLorApplication.getInstance());
            FriendDao.scheduleFriendUpdateTask(context, new SharedPrefsHelper(context).get("client_info_cache_file", FriendDao.getFriendsLoadTimeKey()));
            FriendDao.scheduleHotFriends(context);
            FriendDao.updateFriendCircle(messageBean.getFromId(), messageBean.getGender());
        }

        boolean ok = getMessageCache(context).saveChatMessage(messageBean);
        // updateFrequency runs for every message that reaches this point, even if the save just
        // failed.
        FriendDao.updateFrequency(context, fromId);
        if (ok) {
            // A notification is shown only for background delivery while neither HomeActivity3 nor
            // ChatListActivity is active. ChatNotifier.updateNotification merges this message into
            // a running summary, and a null result means no notification is shown.
            if (isBackgroundMessage && !HomeActivity3.isForeground && !ChatListActivity.isActive) {
                String title = "";
                String text = "";
                String targetType = "";
                ChatNotificationBean notificationBean = new ChatNotificationBean(fromId,
                        messageBean.getFromName(),
                        1,
                        ((messageBean.getText() == null || messageBean.getText().length() <= 0) ? "/图片" : messageBean.getText()));
                NotificationInfo notificationInfo = getNotificationCache(context).updateNotification(notificationBean);
                if (notificationInfo != null) {
                    // Example: 3 senders and 5 messages give the app title and a text built as
                    // have_text + 3 + have_new_message_1 + 5 + have_new_message_2, with targetType
                    // "type2_many".
                    if (notificationInfo.senderCount > 1 && notificationInfo.messageCount > 0) {
                        title = context.getString(R.string.app_title);
                        text = context.getString(R.string.have_text) + notificationInfo.senderCount + context.getString(R.string.have_new_message_1) + notificationInfo.messageCount + context.getString(R.string.have_new_message_2);
                        targetType = "type2_many";
                    } else {
                        // Example: one sender with 4 messages gives the title name + "（4" +
                        // have_new_message_2 + "）". With a single message the title is just the
                        // name, and the text is the summary's content.
                        title = messageBean.getFromName() + ((notificationInfo.messageCount > 1) ? ("（" + notificationInfo.messageCount + context.getString(R.string.have_new_message_2) + "）") : "");
                        text = notificationInfo.content;
                        targetType = "type2";
                    }
                    Bitmap largeIcon = null;
                    BitmapDrawable bmpDraw = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher);
                    if (bmpDraw == null) largeIcon = null;
                    else largeIcon = bmpDraw.getBitmap();

                    Intent notificationIntent = new Intent(context, MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("targetType", targetType);
                    // The intent also carries fromId and the alias-resolved fromName, alongside
                    // targetType "type2".
                    bundle.putString("fromId", fromId); // 消息来源
                    bundle.putString("fromName", fromName); // 消息来源
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    notificationIntent.putExtras(bundle);

                    NotificationHelper.show(context, title, text, R.drawable.ic_launcher, largeIcon, 1002, notificationIntent);
                }
            }

            // The prefetch needs a url and Wi-Fi, and it is skipped for the sender whose chat is
            // currently open.
            if (!StringUtils.isEmpty(messageBean.getUrl()) && !fromId.equals(ChatListActivity.currentChatUserId) && AppUtils.isWifiConnected(context)) {
                cacheImage(context, messageBean.getUrl());
            }

            // The broadcast is sent after every successful save. isChatListUpdate 1 is added only
            // when this sender's chat is open.
            Intent chatMessageIntent = new Intent("NEW_MESSAGE_ACTION_TYPE_2");
            if (fromId.equals(ChatListActivity.currentChatUserId)) {
                messageBean.setReadState(1);
                chatMessageIntent.putExtra("isChatListUpdate", 1);
            }
            context.sendBroadcast(chatMessageIntent);
        }
    }

    /**
     * Stores a group chat message, taking the group id from the "to" attribute. Messages already
     * stored by msgId, or sent from the current user's id, are skipped.
     */
    private void handleGroupChatMessage(Context context, String fromId, EMMessage emMessage, boolean isBackgroundMessage) {
        if (getMessageCache(context).exists(GroupChatHistoryBean.getTableNameToUser(context), "msgId = ?", emMessage.getMsgId())) return;
        if (fromId.equals(PribeLorApplication.getCurrentUser().getUserId())) return;

        String toId = emMessage.getStringAttribute("to", null);
        GroupChatHistoryBean groupChatHistoryBean = new GroupChatHistoryBean();
        groupChatHistoryBean.setId(emMessage.getStringAttribute("id", ""));
        String url = emMessage.getStringAttribute("url", null);
        if (!StringUtils.isEmpty(url)) {
            groupChatHistoryBean.setUrl(ServiceCodes.getServiceImageUrl(url));
        }
        groupChatHistoryBean.setFromId(fromId);
        groupChatHistoryBean.setMsgId(emMessage.getMsgId());
        groupChatHistoryBean.setGroupStyle(emMessage.getStringAttribute("groupStyle", ""));
        groupChatHistoryBean.setHuid(emMessage.getStringAttribute("huid", ""));
        groupChatHistoryBean.setGender(emMessage.getStringAttribute("gender", "0"));
        groupChatHistoryBean.setFromName(resolveDisplayName(fromId, emMessage.getStringAttribute("fromName", null)));
        groupChatHistoryBean.setFromAvatar(emMessage.getStringAttribute("fromAvatar", null));
        groupChatHistoryBean.setArText(emMessage.getStringAttribute("gif_meta_data", null));
        groupChatHistoryBean.setSmileurl(emMessage.getStringAttribute("smileurl", null));
        int width = 720;
        int height = 1280;
        try {
            width = emMessage.getIntAttribute("width", 720);
        } catch (Exception e) {
            width = StringUtils.parseInt(emMessage.getStringAttribute("width", "720"), 720);
        }
        try {
            height = emMessage.getIntAttribute("height", 1280);
        } catch (Exception e) {
            height = StringUtils.parseInt(emMessage.getStringAttribute("height", "1280"), 1280);
        }
        groupChatHistoryBean.setWidth(width);
        groupChatHistoryBean.setHeight(height);
        groupChatHistoryBean.setLbsCity(emMessage.getStringAttribute("lbs_city", ""));
        groupChatHistoryBean.setLbsDistrict(emMessage.getStringAttribute("lbs_district", ""));
        groupChatHistoryBean.setLbsLatitude(emMessage.getStringAttribute("lbs_latitude", ""));
        groupChatHistoryBean.setLbsLongitude(emMessage.getStringAttribute("lbs_longitude", ""));
        groupChatHistoryBean.setCreateTime("" + emMessage.getMsgTime());
        groupChatHistoryBean.setToId(toId);
        groupChatHistoryBean.setTextTop(emMessage.getStringAttribute("textTop", "0.50"));
        groupChatHistoryBean.setText(emMessage.getStringAttribute("msg", ""));

        groupChatHistoryBean.setSendState(2);
        groupChatHistoryBean.setState(1);
        // A missing "to" attribute leaves toId null, so this equals call throws into the
        // per-message catch in handleNewMessages and the message is not saved.
        if (toId.equals(GroupChatListActivity.currentGroupId)) {
            groupChatHistoryBean.setReadState(1);
        }

        if (getMessageCache(context).saveGroupChatMessage(groupChatHistoryBean)) {
            // The prefetch needs a url and Wi-Fi, and it compares the sender id with
            // GroupChatListActivity.currentGroupId.
            if (!StringUtils.isEmpty(groupChatHistoryBean.getUrl()) && !fromId.equals(GroupChatListActivity.currentGroupId) && AppUtils.isWifiConnected(context)) {
                cacheImage(context, groupChatHistoryBean.getUrl());
            }

            Intent chatMessageIntent = new Intent("NEW_MESSAGE_ACTION_TYPE_12");
            // isGroupChatListUpdate 1 is added whenever the bean's readState is 1, which the
            // open-group check above sets.
            if (groupChatHistoryBean.getReadState() == 1) {
                chatMessageIntent.putExtra("isGroupChatListUpdate", 1);
            }
            context.sendBroadcast(chatMessageIntent);

            String groupId = groupChatHistoryBean.getToId();
            //是否设置了通知免打扰
            if (GroupSettingsManager.isNotDisturb(groupId)) {
                playNotificationSound(context);
            }
        }
    }

    /**
     * 校正最新动态：当撤回动态之后，要把最新一条消息更新为最新的那个
     */
    public void updateLatestCircleMessage(Context context, String friendId, String messageId) {
        // An empty id, the default passed in by handleRecall, means there is nothing to do. Work
        // is done only when this friend's circle history row carries the recalled id. When it does
        // not, the recalled post is also left in the circle message table by this method.
        if ("".equals(messageId)) return;
        CircleHistoryBean circleHistoryBean = null;
        try {
            circleHistoryBean = DbHelper.queryOne(context, CircleHistoryBean.getTableNameToUser(context),
                    CircleHistoryBean.class, "fromId = ? and id = ?", new String[]{friendId, messageId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (circleHistoryBean != null) {
            DbHelper dbHelper = DbHelper.getInstance(context);
            // The recalled post is deleted before the remaining posts are read, so it cannot come
            // back as the newest one.
            dbHelper.removeItem(CircleMessageBean.getTableNameToUser(context), "fromId = ? and id = ?", new String[]{friendId, messageId});

            try {
                // The friend's remaining posts are read newest first by createTime. The first one
                // becomes the history row's message; if none remain, the history row is removed.
                // Example: with posts at times 100, 200 and 300 and 300 recalled, 200 becomes the
                // latest.
                List<CircleMessageBean> temp = DbHelper.queryList(context, CircleMessageBean.getTableNameToUser(context),
                        CircleMessageBean.class,
                        "fromId = ?",
                        new String[]{friendId},
                        "createTime desc");
                if (temp != null && temp.size() > 0) {
                    circleHistoryBean.setCircleMessageBean(temp.get(0));
                    DbHelper.update(context, CircleHistoryBean.getTableNameToUser(context), circleHistoryBean);
                } else {
                    dbHelper.removeItem(CircleHistoryBean.getTableNameToUser(context), "fromId = ? and id = ?", new String[]{friendId, messageId});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Processes the batch in array order. An exception in one message is printed and the loop
     * moves on to the next. A null or empty array does nothing, not even the broadcasts or the
     * sound.
     */
    public void handleNewMessages(Context context, EMMessage[] emMessages, boolean isBackgroundMessage) {
        if (emMessages != null && emMessages.length > 0) {
            for (EMMessage emMessage : emMessages) {
                String fromId = null;
                try {
                    // If reading "from" as a string throws or gives null, it is read as an int
                    // instead. A message with neither form gets the sender id "-1".
                    fromId = emMessage.getStringAttribute("from", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fromId == null) {
                    fromId = "" + emMessage.getIntAttribute("from", -1);
                }
                try {
                    fromId = fromId.trim();
                    // The message is removed from the SDK conversation keyed by the sender id
                    // before it is handled, so the SDK conversation does not keep it.
                    EMChatManager.getInstance().getConversation(fromId).removeMessage(emMessage.getMsgId());
                    // The type is read as an int, or parsed from its string form if that read
                    // throws. A missing or unknown type (-1) matches no case, so the message is
                    // only removed from the conversation.
                    int msgType = -1;
                    try {
                        msgType = emMessage.getIntAttribute("type", -1);
                    } catch (Exception e) {
                        msgType = StringUtils.parseInt(emMessage.getStringAttribute("type", "-1"), -1);
                        e.printStackTrace();
                    }
                    switch (msgType) {
                        case 0://朋友圈消息
                            handleCircleMessage(context, fromId, emMessage, isBackgroundMessage);
                            break;
                        case 2://聊天消息
                            handleChatMessage(context, fromId, emMessage, isBackgroundMessage);
                            break;
                        case 3://好友申请消息
                            handleFriendRequest(context, fromId, emMessage, isBackgroundMessage);
                            break;
                        case 8://赞了您
                            handlePraise(context, fromId, emMessage, isBackgroundMessage);
                            break;
                        // Type 9 is a profile change from another user; it raises no notification.
                        case 9:
                            handleFriendUpdate(context, fromId, emMessage);
                            break;
                        // Type 10 deletes the sender's circle data and friend row.
                        case 10:
                            removeFriendData(context, fromId);
                            break;
                        // Type 11 is a recall of a circle post.
                        case 11:
                            handleRecall(context, fromId, emMessage);
                            break;
                        // Type 12 is a group chat message.
                        case 12:
                            handleGroupChatMessage(context, fromId, emMessage, isBackgroundMessage);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // These two broadcasts and the sound follow every non-empty batch, whatever types it
            // held and even if every message was skipped.
            Intent circleMessageIntent = new Intent("NEW_MESSAGE_ACTION_TYPE_1");
            context.sendBroadcast(circleMessageIntent);
            Intent recordMessageIntent = new Intent("NEW_MESSAGE_ACTION_TYPE_8");
            context.sendBroadcast(recordMessageIntent);
            playNotificationSound(context);
        }
    }

    /**
     * Created by playNotificationSound and reused by later calls on the same instance. Each
     * MessageReceiver has its own player, unlike the static caches.
     */
    private MediaPlayer player;
}
