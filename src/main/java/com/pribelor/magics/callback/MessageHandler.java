/*
 * Turns incoming EMMessage payloads into local database rows, system notifications, sounds and
 * broadcasts. handleMessage reads the sender and an integer type from the message attributes,
 * removes the message from its SDK conversation, and dispatches to one handler per type: circle
 * posts, praises, friend requests, one-to-one chat, group chat, circle deletion, profile changes
 * and user purges. Each storing handler first drops messages whose msgId is already stored, copies
 * attributes into an entity bean and saves it through a lazily created static ChatMessageDao. Only
 * after a successful save does it show notifications, play a sound, prefetch thumbnails on Wi‑Fi
 * and send a NEW_MESSAGE_ACTION_* broadcast for the UI. The MediaPlayer is per-instance state
 * reused across sounds, while the DAO and ChatNotifier are static and shared by every instance.
 */
package com.pribelor.magics.callback;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.pribelor.magics.dao.ChatMessageDao;
import com.pribelor.magics.dao.ChatNotifier;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.dao.GroupSettingsManager;
import com.pribelor.magics.dao.NotificationInfo;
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
import com.pribelor.magics.utils.CryptoException;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.utils.TripleDesCipher;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.dratatec.basic.BasicService;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.db.TableHelper;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.Logger;
import com.dratatec.basic.util.NotificationHelper;
import com.dratatec.basic.util.StringUtils;

import java.util.List;

public class MessageHandler {
    /**
     * Shared by every MessageHandler and built on the first getMessageDao call from that call's
     * Context; later calls reuse it whatever Context they pass.
     */
    private static ChatMessageDao messageDao;
    /**
     * Single ChatNotifier reused by handleChatMessage, so sender and message counts for chat
     * notifications come from one object across messages.
     */
    private static ChatNotifier chatNotifier;

    /**
     * Created on the first sound in playNotificationSound and reset for each later one, so this
     * handler never starts a second sound while one is still playing.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Lazily creates the shared DAO on first use; every handler reaches the database through this
     * method rather than the field.
     */
    public static ChatMessageDao getMessageDao(Context context){
        if(messageDao == null){
            messageDao = new ChatMessageDao(context);
        }
        return messageDao;
    }

    /**
     * Appends the uid to a fixed prefix, so uid "42" yields "LIVE_NOTICE_LOCAL_FILE_NAME_42", one
     * key per user.
     */
    public static String liveNoticeFileName(String uid){
        return "LIVE_NOTICE_LOCAL_FILE_NAME_" + uid;
    }

    /**
     * Prefers the alias the local user gave a friend over the name carried in the message. Friend
     * ids are stored encrypted, so the member id is encrypted with TripleDesCipher before
     * querying; if encryption fails the lookup is skipped. Example: alias "Boss" returns "Boss",
     * while an empty alias, a null alias or no friend row returns defName, which may itself be
     * null.
     */
    private String resolveFromName(String member, String defName){
        String fromName = null;
        String changeMember = null;
        try {
            changeMember = TripleDesCipher.encrypt(member);
        } catch (CryptoException e) {
            e.printStackTrace();
        }
        if(changeMember != null){
            // Only the first row's alias is read, and the cursor is closed whether or not a row
            // was found.
            Cursor test = SessionManager.getInstance(PribeLorApplication.getInstance())
                    .rawQuery("select alias from " + FriendBean.getTableNameToUser(PribeLorApplication.getInstance()) + " where id = ?",
                            new String[]{ changeMember });
            if (test != null) {
                if (test.moveToFirst()) {
                    fromName = test.getString(0);
                }
                test.close();
            }
        }
        // An empty alias counts as absent, so a blank alias never hides the name the message
        // carries.
        return fromName != null && !"".equals(fromName) ? fromName : defName;
    }

    /**
     * 赞了您的消息
     * @param context
     * @param fromId
     * @param message
     * @param isBroadPush : 是否推送统知
     * @param isPlay : 是否播放声音
     */
    private void handlePraise(Context context, String fromId, EMMessage message, boolean isBroadPush, boolean isPlay){
        // Duplicate guard: a msgId already present in the circle message table ends processing, so
        // a redelivered message changes nothing.
        if (getMessageDao(context).exists(CircleMessageBean.getTableNameToUser(context),
                "msgId = ?", message.getMsgId())) {
            return;
        }
        String to = message.getStringAttribute("to", null);
        // Praise events sent by the current user come back too and are dropped; getCachedUser()
        // must be non-null here, otherwise the exception ends in handleMessage's catch.
        if(fromId.equals(PribeLorApplication.getCachedUser().getUserId())) //收到自己成功赞了其他人的通知
            return;

        // Second guard keyed on sender plus circle id: one sender's praise of a given item is
        // stored once even when it arrives under different msgIds.
        String idOfCircle = message.getStringAttribute("id", "");
        if (getMessageDao(context).exists(
                PraiseMessageBean.getTableNameToUser(context),
                "fromId = ? and id = ?", fromId, idOfCircle)) {
            return;
        }
        PraiseMessageBean praiseMessageBean = new PraiseMessageBean();
        praiseMessageBean.setId(idOfCircle);
        praiseMessageBean.setMsgId(message.getMsgId());
        praiseMessageBean.setFromId(fromId);
        String url = message.getStringAttribute("url", null);
        // A relative image path is turned into a full server URL by ServiceCodes; with no url the
        // bean's url stays unset, which later skips thumbnail caching.
        if (!StringUtils.isEmpty(url)) {
            praiseMessageBean.setUrl(ServiceCodes.getServiceImageUrl(url));
        }
        praiseMessageBean.setHuid(message.getStringAttribute("huid", ""));
        praiseMessageBean.setGender(message.getStringAttribute("gender", "0"));
        praiseMessageBean.setFromName(resolveFromName(fromId, message.getStringAttribute("fromName", null)));
        praiseMessageBean.setFromAvatar(message.getStringAttribute("fromAvatar", null));
        praiseMessageBean.setToId(to);
        praiseMessageBean.setText(message.getStringAttribute("msg", null));
        int width_i, height_i;
        // Width and height may arrive as numbers or as text. If reading an int throws, the string
        // form is parsed with the same default: width sent as text "640" gives 640, a missing
        // attribute gives 720, and unparseable text is passed to parseInt with 720 as its default
        // (1280 for height).
        try {
            width_i = message.getIntAttribute("width", 720);
        } catch (Exception e) {
            width_i = StringUtils.parseInt(message.getStringAttribute("width", "720"), 720);
        }
        try {
            height_i = message.getIntAttribute("height", 1280);
        } catch (Exception e) {
            height_i = StringUtils.parseInt(message.getStringAttribute("height", "1280"), 1280);
        }
        praiseMessageBean.setWidth(width_i);
        praiseMessageBean.setHeight(height_i);
        // textTop is kept as a string fraction, "0.50" when absent.
        praiseMessageBean.setTextTop(message.getStringAttribute("textTop", "0.50"));
        // The message timestamp is stored as a decimal string.
        praiseMessageBean.setCreateTime("" + message.getMsgTime());
        // Everything below runs only when the DAO reports a save, so a rejected insert produces no
        // flag, notification, sound or broadcast.
        if(getMessageDao(context).savePraiseMessage(praiseMessageBean)){
            // When the praise list is not on screen, a "true" flag under the praise key records
            // that unseen praises exist.
            if(!MyPraiseListActivity.isForeground){
                SharedPrefsHelper prefsHelper = new SharedPrefsHelper(context);
                prefsHelper.putString("client_info_cache_file", MyPraiseListActivity.getPraiseLocalKey(), "true");
            }
            // Notification id 1008 with targetType "type8" lets MainActivity route the tap; it is
            // skipped while HomeActivity3 is in front. FLAG_ACTIVITY_CLEAR_TOP brings an existing
            // MainActivity forward instead of stacking another.
            if(isBroadPush && !HomeActivity3.isForeground){
                BitmapDrawable bmpDraw = (BitmapDrawable) context.getResources().getDrawable(
                        R.drawable.ic_launcher);
                Intent intent = new Intent(context, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("targetType", "type8");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                NotificationHelper.show(context, praiseMessageBean.getFromName(), "赞了您！", R.drawable.ic_launcher,
                        bmpDraw == null ? null : bmpDraw.getBitmap(), 1008, intent);
            }
            // The sound plays only when isPlay is false.
            if(!isPlay)
                playNotificationSound(context);

            // Album praises carry an image; its thumbnail is prefetched only on Wi‑Fi.
            if (!StringUtils.isEmpty(praiseMessageBean.getUrl()) //如果是相册点赞，需要加载圈相册缩略图
                    && AppUtils.isWifiConnected(context)) {
                cacheImage(context, praiseMessageBean.getUrl());
            }
            // Tells open screens that a new type 8 entry exists.
            context.sendBroadcast(new Intent("NEW_MESSAGE_ACTION_TYPE_8"));
        }
    }

    /**
     * Same lazy, shared pattern as getMessageDao.
     */
    public static ChatNotifier getChatNotifier(Context context) {
        if(chatNotifier == null) {
            chatNotifier = new ChatNotifier(context);
        }

        return chatNotifier;
    }

    /**
     * The file name derived from the URL names the download, and the ImageDownloadTask keeps a
     * reference to this handler together with the URL and name.
     */
    private void cacheImage(Context context, String img_url){
        String file_name = FileNameUtil.getFileName(img_url);
        ImageDownloadTask imageDownloadTask = new ImageDownloadTask(this, img_url, file_name);
        BasicService.download(context, file_name, imageDownloadTask);
    }

    /**
     * 处理用户信息更改事件
     * @param context
     * @param fromId
     * @param message
     */
    private void handleProfileUpdate(Context context, String fromId, EMMessage message){
        // These four per-user tables each cache a sender's name and avatar beside the messages.
        String chatHistoryTable = ChatHistoryBean.getTableNameToUser(context);
        String chatMessageTable = ChatMessageBean.getTableNameToUser(context);
        String circleHistoryTable = CircleHistoryBean.getTableNameToUser(context);
        String circleMessageTable = CircleMessageBean.getTableNameToUser(context);
        SessionManager sessionManager = SessionManager.getInstance(context);

        String newName = message.getStringAttribute("newName", "");
        String newAvatar = message.getStringAttribute("newAvatar", "");
        // When both newName and newAvatar are empty, nothing is updated and no broadcast is sent.
        if(!"".equals(newName) || !"".equals(newAvatar)){
            FriendBean friendBean = null;
            try {
                // Friend rows are keyed by the encrypted id; an encryption or query failure leaves
                // friendBean null and falls into the non-friend branch.
                friendBean = DbHelper.queryFirst(context, FriendBean.getTableNameToUser(context), FriendBean.class, "id = ?",
                        new String[]{TripleDesCipher.encrypt(fromId)});
            } catch (Exception e) {e.printStackTrace();}
            if (friendBean != null) { //更新好友缓存
                // Only non-empty values overwrite the friend row, so a name-only change keeps the
                // stored avatar.
                if(!StringUtils.isEmpty(newName)){
                    friendBean.setName(newName);
                }
                if (!StringUtils.isEmpty(newAvatar)) {
                    friendBean.setAvatar(newAvatar);
                }
                DbHelper.update(context, FriendBean.getTableNameToUser(context), friendBean);

                // When the friend has an alias, the message tables keep their stored names, since
                // resolveFromName writes the alias rather than the sender's name into new
                // messages.
                if(friendBean.getAlias() == null || "".equals(friendBean.getAlias())){
                    // nullif turns an empty parameter into NULL and ifnull then keeps the current
                    // column. Example: newName "Ann" with newAvatar "" sets fromName to Ann and
                    // leaves fromAvatar as it was.
                    sessionManager.execSQL("update " + chatHistoryTable + " set fromName = ifnull(nullif(?, ''), fromName), fromAvatar = ifnull(nullif(?, ''), fromAvatar) where fromId = ?",
                            (Object[]) new String[]{newName, newAvatar, fromId});

                    sessionManager.execSQL("update " + chatMessageTable + " set fromName = ifnull(nullif(?, ''), fromName), fromAvatar = ifnull(nullif(?, ''), fromAvatar) where fromId = ?",
                            (Object[]) new String[]{newName, newAvatar, fromId});

                    sessionManager.execSQL("update " + circleHistoryTable + " set fromName = ifnull(nullif(?, ''), fromName), fromAvatar = ifnull(nullif(?, ''), fromAvatar) where fromId = ?",
                            (Object[]) new String[]{newName, newAvatar, fromId});

                    sessionManager.execSQL("update " + circleMessageTable + " set fromName = ifnull(nullif(?, ''), fromName), fromAvatar = ifnull(nullif(?, ''), fromAvatar) where fromId = ?",
                            (Object[]) new String[]{newName, newAvatar, fromId});
                }
            } else { //非好友更新消息
                // Non-friends have no alias, so their cached names and avatars are refreshed in
                // all four tables unconditionally.
                sessionManager.execSQL("update " + chatHistoryTable + " set fromName = ifnull(nullif(?, ''), fromName), fromAvatar = ifnull(nullif(?, ''), fromAvatar) where fromId = ?",
                        (Object[]) new String[]{newName, newAvatar, fromId});

                sessionManager.execSQL("update " + chatMessageTable + " set fromName = ifnull(nullif(?, ''), fromName), fromAvatar = ifnull(nullif(?, ''), fromAvatar) where fromId = ?",
                        (Object[]) new String[]{newName, newAvatar, fromId});

                sessionManager.execSQL("update " + circleHistoryTable + " set fromName = ifnull(nullif(?, ''), fromName), fromAvatar = ifnull(nullif(?, ''), fromAvatar) where fromId = ?",
                        (Object[]) new String[]{newName, newAvatar, fromId});

                sessionManager.execSQL("update " + circleMessageTable + " set fromName = ifnull(nullif(?, ''), fromName), fromAvatar = ifnull(nullif(?, ''), fromAvatar) where fromId = ?",
                        (Object[]) new String[]{newName, newAvatar, fromId});
            }

            // Sent for friends and non-friends alike once any field changed, so friend lists can
            // reload.
            Intent intent = new Intent("friends_update_action");
            intent.putExtra("state", 0);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 处理好有申请添加
     * @param context
     * @param fromId
     * @param message
     * @param isBroadPush : 是否推送统知
     * @param isPlay : 是否播放声音
     */
    private void handleFriendApply(Context context, String fromId, EMMessage message, boolean isBroadPush, boolean isPlay){
        // Duplicate guard on msgId, checked against the circle message table as in the other
        // handlers.
        if (getMessageDao(context).exists(CircleMessageBean.getTableNameToUser(context),
                "msgId = ?", message.getMsgId())) {
            return;
        }
        //已是好友时不处理
        try {
            // Requests from existing friends are ignored; if encryption fails this check is
            // skipped and the request is still stored.
            if(DbHelper.count(context, FriendBean.getTableNameToUser(context), "id = ?",
                    new String[]{TripleDesCipher.encrypt(fromId)}) > 0){
                return;
            }
        } catch (CryptoException e) {e.printStackTrace(); }

        String huId = message.getStringAttribute("huid", "");

        UserInfoBean info = PribeLorApplication.getCachedUser();
        // Requests carrying the current user's own huid are dropped; with no cached user this
        // check is skipped.
        if(info != null && info.getHuId().equals(huId)){
            //返回，不接受自己申请好有消息
            return;
        }
        FriendApplyBean applyBean = new FriendApplyBean();
        applyBean.setFromId(fromId);
        applyBean.setMsgId(message.getMsgId());
        applyBean.setFromName(message.getStringAttribute("fromName", null));
        applyBean.setFromAvatar(message.getStringAttribute("fromAvatar", null));
        applyBean.setHuid(huId);
        applyBean.setGender(message.getStringAttribute("gender", "0"));
        applyBean.setToId(message.getStringAttribute("to", null));
        applyBean.setText(message.getStringAttribute("msg", null));
        applyBean.setCreateTime("" + message.getMsgTime());
        // Stored type "3" matches the message type that routes friend requests here.
        applyBean.setType("3");
        SQLiteDatabase dbw = null;
        // Stays true only for the first stored request from this sender; the broadcast uses it to
        // decide whether to show a dialog.
        boolean isDialog = true;
        try {
            FriendApplyBean friendApplyBean = DbHelper.queryFirst(context,
                    FriendApplyBean.getTableNameToUser(context), FriendApplyBean.class, "fromId = ?",
                    new String[]{fromId});
            // An older request from the same sender is deleted before the insert, keeping at most
            // one stored request per sender. Errors in this lookup or delete are printed and the
            // insert still runs.
            if (friendApplyBean != null) { //非自己最新请求
                isDialog = false;
                //删除已存在的申请表
                SessionManager.getInstance(context).
                        delete(FriendApplyBean.getTableNameToUser(context), "_id = ?",
                                new String[]{friendApplyBean.get_id() + ""});
            }
        } catch (Exception e) {e.printStackTrace(); }

        dbw = SessionManager.getInstance(context).getWritableDatabase();
        // The insert helper takes an array; here it holds the single new request.
        boolean updated = DbHelper.insert(dbw, FriendApplyBean.getTableNameToUser(context), new FriendApplyBean[]{applyBean});
        if(updated) { //保存成功
            // The unread count is recomputed after the insert, e.g. two requests with unread "1"
            // give "2", and stored as a string in its own preference file.
            int new_apply_count = DbHelper.count(context, FriendApplyBean.getTableNameToUser(context),
                    "unread = ?", new String[]{"1"});
            SharedPrefsHelper prefsHelper = new SharedPrefsHelper(context);
            prefsHelper.putString("APPLY:NEW_FRIENDS_APPLY_MESSAGE_FILE", "APPLY:NEW_FRIENDS_APPLY_MESSAGE_KEY", "" + new_apply_count);
            // The broadcast carries isDialog and the sender's name for the UI to react to.
            Intent intent = new Intent("APPLY:NEW_FRIENDS_APPLY_MESSAGE_ACTION");
            intent.putExtra("isDialog", isDialog);
            intent.putExtra("name", applyBean.getFromName());
            context.sendBroadcast(intent);
            // Unlike the other handlers, there is no foreground check: notification 1003 with
            // targetType "type3" appears whenever isBroadPush is true.
            if(isBroadPush){
                BitmapDrawable bmpDraw = (BitmapDrawable) context.getResources().getDrawable(
                        R.drawable.ic_launcher);
                Intent okIntent = new Intent(context, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("targetType", "type3");
                okIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                okIntent.putExtras(bundle);
                String task = "好友申请";
                String description = applyBean.getFromName() + " 申请添加您为好友";
                NotificationHelper.show(context, task, description, R.drawable.ic_launcher,
                        bmpDraw == null ? null : bmpDraw.getBitmap(), 1003, okIntent);

            }
            // As elsewhere, the sound plays only when isPlay is false.
            if(!isPlay) {
                playNotificationSound(context);
            }
        }
    }

    /**
     * 播放提示声音
     *
     * @param context
     */
    private void playNotificationSound(Context context) {
        // Returns early when the app's push-silent setting is on, and below when the device's
        // notification volume is zero.
        boolean b = PribeLorApplication.isSysPushMessageSilent(context);

        if(b){
            return;
        }
        // Uses the device's default notification ringtone.
        Uri RINGTONE = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0)
            return;
        // A sound that is still playing is not restarted. Before the first sound mediaPlayer is
        // null; that exception is caught and logged so setup continues below.
        try {
            if(mediaPlayer.isPlaying()){
                return;
            }
        } catch (Exception e) {
            Logger.debug("player.isPlaying() error");
        }

        try {
            // reset returns an existing player to its idle state so a new data source can be set;
            // if reset throws, a fresh player replaces it.
            if (mediaPlayer == null){
                mediaPlayer = new MediaPlayer();
            } else{
                try {
                    mediaPlayer.reset();
                }catch (Exception e){
                    mediaPlayer = new MediaPlayer();
                }
            }
            // MediaPlayer requires this order: data source and stream type, then prepare, then
            // start; prepare here blocks until the short ringtone is ready.
            mediaPlayer.setDataSource(context, RINGTONE);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mediaPlayer.prepare();
            mediaPlayer.setLooping(false);
            // The completion listener receives this handler and the player it belongs to.
            mediaPlayer.setOnCompletionListener(new MediaCompletionListener(this,mediaPlayer));
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理圈消息
     * @param context
     * @param fromId
     * @param message
     * @param isBroadPush : 是否推送统知
     * @param isPlay : 是否播放声音
     */
    private void handleCircleMessage(Context context, String fromId, EMMessage message, boolean isBroadPush, boolean isPlay){

        // Duplicate guard on msgId.
        if (getMessageDao(context).exists(CircleMessageBean.getTableNameToUser(context),
                "msgId = ?", message.getMsgId())) {
            return;
        }

        String circleId = message.getStringAttribute("id", "");
        // Second guard on the circle id: a post already stored under another msgId is not stored
        // again.
        if(getMessageDao(context).exists(CircleMessageBean.getTableNameToUser(context), "id = ?",
                circleId)){
            return;
        }
        CircleMessageBean circleMessageBean = new CircleMessageBean();
        circleMessageBean.setId(circleId);
        circleMessageBean.setMsgId(message.getMsgId());
        circleMessageBean.setFromId(fromId);
        String url = message.getStringAttribute("url", null);
        if(!StringUtils.isEmpty(url)){
            circleMessageBean.setUrl(ServiceCodes.getServiceImageUrl(url));
        }
        circleMessageBean.setHuid(message.getStringAttribute("huid", ""));
        circleMessageBean.setGender(message.getStringAttribute("gender", "0"));
        circleMessageBean.setFromName(resolveFromName(fromId, message.getStringAttribute("fromName", null)));
        circleMessageBean.setFromAvatar(message.getStringAttribute("fromAvatar", null));
        circleMessageBean.setToId(message.getStringAttribute("to", null));
        circleMessageBean.setText(message.getStringAttribute("msg", null));
        // gif_meta_data is stored as the bean's arText.
        circleMessageBean.setArText(message.getStringAttribute("gif_meta_data", null));
        int width_i, height_i;
        try {
            width_i = message.getIntAttribute("width", 720);
        } catch (Exception e) {
            width_i = StringUtils.parseInt(message.getStringAttribute("width", "720"), 720);
        }
        try {
            height_i = message.getIntAttribute("height", 1280);
        } catch (Exception e) {
            height_i = StringUtils.parseInt(message.getStringAttribute("height", "1280"), 1280);
        }

        circleMessageBean.setWidth(width_i);
        circleMessageBean.setHeight(height_i);
        circleMessageBean.setTextTop(message.getStringAttribute("textTop", "0.50"));
        // Location fields stay strings and default to empty when absent.
        circleMessageBean.setLbsCity(message.getStringAttribute("lbs_city", ""));
        circleMessageBean.setLbsDistrict(message.getStringAttribute("lbs_district", ""));
        circleMessageBean.setLbsLatitude(message.getStringAttribute("lbs_latitude", ""));
        circleMessageBean.setLbsLongitude(message.getStringAttribute("lbs_longitude", ""));
        circleMessageBean.setCreateTime("" + message.getMsgTime());
        circleMessageBean.setMessageType(1);
        circleMessageBean.setSource_sound_name(message.getStringAttribute("source_sound_name", ""));
        // Notification, sound, thumbnail and broadcast below happen only after this save succeeds.
        if(getMessageDao(context).saveCircleMessage(circleMessageBean, false)){
            // Notification id 1001 with targetType "type1", skipped while HomeActivity3 is in
            // front.
            if(isBroadPush && !HomeActivity3.isForeground){
                BitmapDrawable bmpDraw = (BitmapDrawable) context.getResources().getDrawable(
                        R.drawable.ic_launcher);
                Intent intent = new Intent(context, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("targetType", "type1");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                NotificationHelper.show(context, circleMessageBean.getFromName(), "有新动态了！", R.drawable.ic_launcher,
                        bmpDraw == null ? null : bmpDraw.getBitmap(), 1001, intent);
            }
            if(!isPlay) {
                playNotificationSound(context);
            }
            // The post thumbnail is prefetched only when an image exists and Wi‑Fi is connected.
            if(!StringUtils.isEmpty(circleMessageBean.getUrl())//如地存在图片，且当为WIFI环境下时，加载圈消息缩略图
                    && AppUtils.isWifiConnected(context)){
                cacheImage(context, circleMessageBean.getUrl());
            }
            // Tells open screens that circle content changed.
            context.sendBroadcast(new Intent("NEW_MESSAGE_ACTION_TYPE_1"));
    }

    }

    /**
     * 处理聊天消息
     * @param context
     * @param fromId
     * @param message
     * @param isBroadPush : 是否推送统知
     * @param isPlay : 是否播放声音
     */
    private void handleChatMessage(Context context, String fromId, EMMessage message, boolean isBroadPush, boolean isPlay){
        // Duplicate guard on msgId in the chat message table.
        if (getMessageDao(context).exists(ChatMessageBean.getTableNameToUser(context),
                "msgId = ?", message.getMsgId())) {
            return;
        }
        // Read before the self check; it becomes the bean's toId.
        String to = message.getStringAttribute("to", null);
        //收到自己发送给其他人的消息
        if(fromId.equals(PribeLorApplication.getCachedUser().getUserId()))
            return;
        ChatMessageBean chatMessageBean = new ChatMessageBean();
        chatMessageBean.setId(message.getStringAttribute("id", ""));
        String url = message.getStringAttribute("url", null);
        if(!StringUtils.isEmpty(url)){
            chatMessageBean.setUrl(ServiceCodes.getServiceImageUrl(url));
        }
        chatMessageBean.setFromId(fromId);
        chatMessageBean.setMsgId(message.getMsgId());
        chatMessageBean.setHuid(message.getStringAttribute("huid", ""));
        chatMessageBean.setGender(message.getStringAttribute("gender", "0"));
        // The resolved name, alias first, is also reused as the fromName extra in the notification
        // intent.
        String from_name = resolveFromName(fromId, message.getStringAttribute("fromName", null));
        chatMessageBean.setFromName(from_name);
        chatMessageBean.setFromAvatar(message.getStringAttribute("fromAvatar", null));
        chatMessageBean.setArText(message.getStringAttribute("gif_meta_data", null));
        chatMessageBean.setSmileurl(message.getStringAttribute("smileurl", null));
        int width_i, height_i;
        try {
            width_i = message.getIntAttribute("width", 720);
        } catch (Exception e) {
            width_i = StringUtils.parseInt(message.getStringAttribute("width", "720"), 720);
        }
        try {
            height_i = message.getIntAttribute("height", 1280);
        } catch (Exception e) {
            height_i = StringUtils.parseInt(message.getStringAttribute("height", "1280"), 1280);
        }
        chatMessageBean.setWidth(width_i);
        chatMessageBean.setHeight(height_i);
        chatMessageBean.setLbsCity(message.getStringAttribute("lbs_city", ""));
        chatMessageBean.setLbsDistrict(message.getStringAttribute("lbs_district", ""));
        chatMessageBean.setLbsLatitude(message.getStringAttribute("lbs_latitude", ""));
        chatMessageBean.setLbsLongitude(message.getStringAttribute("lbs_longitude", ""));
        chatMessageBean.setCreateTime("" + message.getMsgTime());
        chatMessageBean.setToId(to);
        chatMessageBean.setTextTop(message.getStringAttribute("textTop", "0.50"));
        chatMessageBean.setText(message.getStringAttribute("msg", ""));
        // Received messages get fixed sendState 2 and state 1.
        chatMessageBean.setSendState(2);
        chatMessageBean.setState(1);
        // If the user is currently viewing this sender's chat, the message is saved already read
        // so no unread badge appears.
        boolean isCurrentUserTable = fromId.equals(ChatListActivity.currentChatUserId);//当前展示聊天
        if(isCurrentUserTable){
            chatMessageBean.setReadState(1); //设置为已读，避免已读状态下显示未读信息
        }
        // attrTag "a" triggers a hot-user refresh before the save: the sender leaves the
        // HotUserBean table, the hot-user cache is cleared, the stored request time is written
        // back, a refresh is scheduled, and the friend circle is updated with the sender's id and
        // gender.
        boolean b_for_action = "a".equals(message.getStringAttribute("attrTag", ""));

        if(b_for_action){
            SessionManager.getInstance(context).delete(TableHelper.getTableName(HotUserBean.class),
                    "id = ?", new String[]{fromId});
            FriendDao.clearHotUserCache(PribeLorApplication.getInstance());
            SharedPrefsHelper prefsHelper = new SharedPrefsHelper(context);
            String hot_user_request_time = prefsHelper.getString("client_info_cache_file", FriendDao.getHotUserRequestTimeKey());
            FriendDao.setHotUserRequestTime(context, hot_user_request_time);
            FriendDao.scheduleHotFriends(context);
            FriendDao.updateFriendCircle(chatMessageBean.getFromId(), chatMessageBean.getGender());

        }

        // updateFrequency runs whether or not the save succeeded; everything after depends on the
        // save.
        boolean deles = getMessageDao(context).saveChatMessage(chatMessageBean);
        FriendDao.updateFrequency(context, fromId);
        if(deles){
            // Shown only when isBroadPush is true, HomeActivity3 is not in front and
            // ChatListActivity is not active. Empty text is summarized as "/图片".
            if (isBroadPush && !HomeActivity3.isForeground && !ChatListActivity.isActive) {
                NotificationInfo info = getChatNotifier(context).updateNotification(new ChatNotificationBean(
                        fromId, chatMessageBean.getFromName(), 1,(chatMessageBean.getText() != null && chatMessageBean.getText().length() > 0)?chatMessageBean.getText():"/图片"
                ));

                // A null result from the notifier means no notification is shown.
                if (info != null) {
                    String description;
                    String title;
                    String targetType;
                    // Several senders give a summary: with 3 senders and 5 messages the title is
                    // the app title and the description joins have_text, 3, have_new_message_1, 5
                    // and have_new_message_2.
                    if (info.senderCount > 1 && info.messageCount > 0) {
                        title = context.getString(R.string.app_title);
                        description = context.getString(R.string.have_text) + info.senderCount + context.getString(R.string.have_new_message_1) + info.messageCount + context.getString(R.string.have_new_message_2);
                        targetType = "type2_many";
                    } else {
                        // With one sender the title is the sender's name, and with 4 messages "（4"
                        // plus have_new_message_2 and "）" is appended; the description is the
                        // notifier's content.
                        title = chatMessageBean.getFromName()
                                + (info.messageCount > 1 ? "（" + info.messageCount + context.getString(R.string.have_new_message_2) + "）" : "");
                        description = info.content;
                        targetType = "type2";
                    }
                    BitmapDrawable bmpDraw = (BitmapDrawable) context.getResources().getDrawable(
                            R.drawable.ic_launcher);
                    Intent okIntent = new Intent(context, MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("targetType", targetType);
                    // fromId and fromName let MainActivity open the right conversation for
                    // "type2"; "type2_many" uses the same extras.
                    bundle.putString("fromId", fromId);
                    bundle.putString("fromName", from_name);
                    okIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    okIntent.putExtras(bundle);
                    // All chat notifications use id 1002.
                    NotificationHelper.show(context, title, description, R.drawable.ic_launcher,
                            bmpDraw == null ? null : bmpDraw.getBitmap(), 1002, okIntent);
                }
            }
            if(!isPlay) {
                playNotificationSound(context);
            }
            // The image is prefetched only on Wi‑Fi and only when this sender's chat is not open.
            if(!StringUtils.isEmpty(chatMessageBean.getUrl())//如地存在图片，且当前是非聊天人当为WIFI环境下时，加载聊天消息缩略图
                    && !fromId.equals(ChatListActivity.currentChatUserId)
                    && AppUtils.isWifiConnected(context)){
                cacheImage(context, chatMessageBean.getUrl());
            }

            Intent intentType2 = new Intent("NEW_MESSAGE_ACTION_TYPE_2");
            // setReadState here changes only the in-memory bean after the save; the
            // isChatListUpdate extra tells the open chat to refresh.
            if (fromId.equals(ChatListActivity.currentChatUserId)){
                chatMessageBean.setReadState(1);
                intentType2.putExtra("isChatListUpdate", 1);
            }
            context.sendBroadcast(intentType2);
        }
    }

   private void handleGroupChatMessage(Context context, String fromId, EMMessage message, boolean isBroadPush, boolean isPlay){
       // Duplicate guard on msgId in the group chat table.
       if (getMessageDao(context).exists(GroupChatHistoryBean.getTableNameToUser(context), "msgId = ?", message.getMsgId())) {
            return;
       }
       String to = message.getStringAttribute("to", null);
       //收到自己发送给其他人的消息
       if(fromId.equals(PribeLorApplication.getCachedUser().getUserId()))
           return;
        GroupChatHistoryBean chatMessageBean = new GroupChatHistoryBean();
        chatMessageBean.setId(message.getStringAttribute("id", ""));
        String url = message.getStringAttribute("url", null);
        if(!StringUtils.isEmpty(url)){
            chatMessageBean.setUrl(ServiceCodes.getServiceImageUrl(url));
        }
        chatMessageBean.setFromId(fromId);
        chatMessageBean.setMsgId(message.getMsgId());
        // groupStyle is stored as sent, empty when absent.
        chatMessageBean.setGroupStyle(message.getStringAttribute("groupStyle", ""));
        chatMessageBean.setHuid(message.getStringAttribute("huid", ""));
        chatMessageBean.setGender(message.getStringAttribute("gender", "0"));
        chatMessageBean.setFromName(resolveFromName(fromId, message.getStringAttribute("fromName", null)));
        chatMessageBean.setFromAvatar(message.getStringAttribute("fromAvatar", null));
        chatMessageBean.setArText(message.getStringAttribute("gif_meta_data", null));
        chatMessageBean.setSmileurl(message.getStringAttribute("smileurl", null));
       int width_i, height_i;
       try {
           width_i = message.getIntAttribute("width", 720);
       } catch (Exception e) {
           width_i = StringUtils.parseInt(message.getStringAttribute("width", "720"), 720);
       }
       try {
           height_i = message.getIntAttribute("height", 1280);
       } catch (Exception e) {
           height_i = StringUtils.parseInt(message.getStringAttribute("height", "1280"), 1280);
       }
       chatMessageBean.setWidth(width_i);
       chatMessageBean.setHeight(height_i);
       chatMessageBean.setLbsCity(message.getStringAttribute("lbs_city", ""));
       chatMessageBean.setLbsDistrict(message.getStringAttribute("lbs_district", ""));
       chatMessageBean.setLbsLatitude(message.getStringAttribute("lbs_latitude", ""));
       chatMessageBean.setLbsLongitude(message.getStringAttribute("lbs_longitude", ""));
        chatMessageBean.setCreateTime("" + message.getMsgTime());
        chatMessageBean.setToId(to);
       chatMessageBean.setTextTop(message.getStringAttribute("textTop", "0.50"));
        chatMessageBean.setText(message.getStringAttribute("msg",""));
        chatMessageBean.setSendState(2);
        chatMessageBean.setState(1);
        // Here `to` holds the group id; a message in the currently open group is saved as read. A
        // missing "to" attribute makes this throw, ending in handleMessage's catch.
        boolean isCurrentUserTable = to.equals(GroupChatListActivity.currentGroupId);//当前展示聊天
        if(isCurrentUserTable){
            chatMessageBean.setReadState(1); //设置为已读，避免已读状态下显示未读信息
        }
        boolean deles = getMessageDao(context).saveGroupChatMessage(chatMessageBean);
       if(deles){
           if(!StringUtils.isEmpty(chatMessageBean.getUrl())//如地存在图片，且当前是非聊天人当为WIFI环境下时，加载聊天消息缩略图
                   && !fromId.equals(GroupChatListActivity.currentGroupId)
                   && AppUtils.isWifiConnected(context)){
               cacheImage(context, chatMessageBean.getUrl());
           }
           Intent intentType12 = new Intent("NEW_MESSAGE_ACTION_TYPE_12");
           // The extra tells an open group list that the message arrived already read.
           if(chatMessageBean.getReadState() == 1){
               intentType12.putExtra("isGroupChatListUpdate", 1);
           }
           context.sendBroadcast(intentType12);
           // The group sound depends only on GroupSettingsManager.isNotDisturb(to) returning true,
           // not on isPlay.
           if(GroupSettingsManager.isNotDisturb(to)){
               playNotificationSound(context); //播放声音
           }
        }

   }
    /**
     * 处理消息数据
     * @param context
     * @param message
     * @param isBroadPush : 是否推送统知
     * @param isPlay : 是否播放声音
     */
    public void handleMessage(Context context, EMMessage message, boolean isBroadPush, boolean isPlay) {
        // A null message is ignored.
        if(message == null)
            return;
        String from;
        // The sender id may be sent as text or as a number; if reading text throws, the int form
        // is converted, e.g. 1001 becomes "1001", and a missing value becomes "-1".
        try {
            from = message.getStringAttribute("from", null);
        } catch (Exception e) {
            from = "" + message.getIntAttribute("from", -1);
        }
        try{
            // Trims stray whitespace before the id is used for lookups; a null sender throws here
            // and is caught below.
            from = from.trim();
            EMConversation conversation = EMChatManager.getInstance().getConversation(from);
            // The message is removed from the SDK's local conversation, so it is kept in the app's
            // own tables rather than there.
            conversation.removeMessage(message.getMsgId());
            int type;
            // Same int-or-text fallback as width; -1 when absent, which the switch ignores.
            try {
                type = message.getIntAttribute("type", -1);
            } catch (Exception e) {
                type = StringUtils.parseInt(message.getStringAttribute("type", "-1"), -1);
            }
            // Types not listed below are ignored.
            switch (type){
                case 0 : //0: 新动态消息
                    handleCircleMessage(context, from, message, isBroadPush, isPlay);
                    break;
                case 8 : //8: 赞了您-相册点赞
                    handlePraise(context, from, message, isBroadPush, isPlay);
                    break;
                case 3 : //3: 申请好友
                    handleFriendApply(context, from, message, isBroadPush, isPlay);
                    break;
                case 2 : //2: 聊天消息
                    handleChatMessage(context, from, message, isBroadPush, isPlay);
                    break;
                case 12 : //12: 群聊会话消息
                    handleGroupChatMessage(context, from, message, isBroadPush, isPlay);
                    break;
                case 11 : //11: 删除动态
                    handleCircleDelete(context, from, message);
                    break;
                case 9: //9: 用户信息更改
                    handleProfileUpdate(context, from, message);
                    break;
                case 10:  //10：删除与该用户相关的信息
                    clearUserMessages(context, from);
                    break;
                default :
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除与用户相关的所有消息
     * @param context
     * @param fromId
     */
    private void clearUserMessages(Context context, String fromId) {
        // Removes the sender's circle history and circle messages, then broadcasts so circle
        // screens reload.
        getMessageDao(context).delete(CircleHistoryBean.getTableNameToUser(), "fromId = ?", new String[]{fromId});
        getMessageDao(context).delete(CircleMessageBean.getTableNameToUser(), "fromId = ?", new String[]{fromId});
        Intent intent = new Intent("NEW_MESSAGE_ACTION_TYPE_1");
        context.sendBroadcast(intent);

        try {
            // The friend row is removed by encrypted id; if encryption fails, neither this delete
            // nor the friends update broadcast happens.
            getMessageDao(context).delete(FriendBean.getTableNameToUser(), "id = ?", new String[]{TripleDesCipher.encrypt(fromId)});
            Intent intent1 = new Intent("friends_update_action");
            intent1.putExtra("state", 0);
            context.sendBroadcast(intent1);
        } catch (CryptoException e) {
            e.printStackTrace();
        }
    }

    private void handleCircleDelete(Context context, String fromId, EMMessage message){
        // An absent id gives "", which makes deleteCircleHistory return immediately.
        String circle_id = message.getStringAttribute("id", "");
        deleteCircleHistory(context, fromId, circle_id);
    }

    /**
     * 新删除圈历史记录处理
     * @param context
     * @param from_id
     * @param circle_id
     */
    public void deleteCircleHistory(Context context, String from_id, String circle_id) {
        // An empty circle id means nothing to delete.
        if("".equals(circle_id))return;

        CircleHistoryBean circleHistory = null;
        try {
            // Work continues only when a history row exists for exactly this sender and circle; a
            // query error leaves it null and ends here with no broadcast.
            circleHistory = DbHelper.queryFirst(context,
                    CircleHistoryBean.getTableNameToUser(context),
                    CircleHistoryBean.class, "fromId = ? and id = ?", new String[]{from_id, circle_id});
        } catch (Exception e) {e.printStackTrace();}
        if(circleHistory == null){
            return;
        }

        SessionManager sm = SessionManager.getInstance(context);

        String whereClause = "fromId = ? and id = ?";
        // Removes the deleted post's message rows before looking for a replacement.
        sm.delete(CircleMessageBean.getTableNameToUser(context), whereClause, new String[]{from_id, circle_id});

        try {
            // The sender's remaining messages are ordered by createTime descending; the newest
            // becomes the history row's message and the row is updated. With none left, the
            // history row is deleted.
            List<CircleMessageBean> latest_circle_msg = DbHelper.queryList(context, CircleMessageBean.getTableNameToUser(context),
                    CircleMessageBean.class, "fromId = ?", new String[]{from_id}, "createTime desc");
            if(latest_circle_msg != null && latest_circle_msg.size() > 0) {
                circleHistory.setCircleMessageBean(latest_circle_msg.get(0));
                DbHelper.update(context, CircleHistoryBean.getTableNameToUser(context), circleHistory);
            }else{
                //删除该用户圈历史记录
                sm.delete(CircleHistoryBean.getTableNameToUser(context),
                        whereClause, new String[]{from_id, circle_id});
            }
        } catch (Exception e) {e.printStackTrace();
        }
        // Sent only after an existing history row was handled, so circle screens refresh.
        Intent newMessageIntent = new Intent("NEW_MESSAGE_ACTION_TYPE_1");
        context.sendBroadcast(newMessageIntent);
    }
}
