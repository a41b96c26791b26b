/*
 * Shows one chat conversation with a single partner, stores its messages in a per-user local
 * table, and sends text, image and AR sticker messages to that partner. onCreate reads the partner
 * from the intent, marks the partner's messages read, rebuilds the notification and builds the
 * views. It then posts event 10, which starts async event 11 to query the messages; handleMessage
 * hands the result to refreshMessages, and 500 ms later event 12 may open the keyboard. Pressing a
 * row shows its image and text overlay, a long press opens the photo editor to reply, and
 * releasing hides the overlay after 500 ms. Image uploads report through a per-message wrapper
 * that sets the shared currentMessage field before delegating to sendListener, so that field
 * decides which message an upload result changes.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.ChatMessageAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.ar.ArBean;
import com.pribelor.magics.callback.AccountSession;
import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.capture.CameraPhotoHandler;
import com.pribelor.magics.dao.ChatMessageDao;
import com.pribelor.magics.dao.ChatNotifier;
import com.pribelor.magics.dao.NotificationInfo;
import com.pribelor.magics.entity.ChatHistoryBean;
import com.pribelor.magics.entity.ChatMessageBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.GifArBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.net.SendMessageTask;
import com.pribelor.magics.net.UploadCallback;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.utils.StringUtils2;
import com.pribelor.magics.utils.TripleDesCipher;
import com.pribelor.magics.view.MyListView;
import com.pribelor.magics.view.SwipeTouchListener;
import com.nineoldandroids.view.ViewHelper;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BasicActivity;
import com.dratatec.basic.BasicService;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.util.NotificationHelper;
import com.dratatec.basic.util.StringUtils;
import com.dratatec.basic.views.LMovieImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The activity acts as its own long-click, touch and swipe listener and passes itself twice to the
 * adapter. Row views carry their list position in their tag, and onTouch, showPersonCenter and the
 * resend branch of onViewClick parse that tag back into an adapter index.
 */
@SuppressWarnings("deprecation")
public class ChatListActivity extends BasicActivity implements
        View.OnLongClickListener, View.OnTouchListener, SwipeTouchListener {
    private ChatMessageAdapter adapter;
    private MyListView listView;
    private ImageLoader imageLoader;
    /**
     * The partner's id and display name, both from the intent extras; userName can later be
     * replaced by the friend name found in the local friend table.
     */
    String userId, userName;
    /**
     * Used in this class only to delete invalid image messages in resendImage.
     */
    ChatMessageDao chatDao;
    TextView messageText;
    /**
     * The message that sendListener updates when an upload finishes. It is set by sendImage and
     * resendImage, and by the listenerFor wrapper just before each callback, so it always refers
     * to the most recent upload that reported.
     */
    ChatMessageBean currentMessage;
    ImageView photoImage;
    /**
     * imageNode is the overlay container for a remote image, and progressView is the spinner shown
     * while that image loads.
     */
    View imageNode, progressView;
    private EditText chatEditText;
    /**
     * Holds the text captured by the editor action just before sendTextMessage(null) builds a new
     * message from it.
     */
    String pendingText; // 文字消息缓冲
    /**
     * Static copy of the partner id: set in onCreate and reset to null in onDestroy.
     */
    public static String currentChatUserId;
    
    /**
     * True from the start of onCreate until onDestroy, even when onCreate finishes early because
     * the intent was bad.
     */
    public static boolean isActive; // 聊天窗口是否活动的
    /**
     * When the intent sets isReply, event 12 opens the keyboard once the first load has finished.
     */
    private boolean isReply; // 是否直接回复
    
    /**
     * Fed every event in onTouch, so it must be built in onCreate before any row can be touched.
     */
    private GestureDetector gestureDetector;

    /**
     * The action strings passed to the base class are the same literals that receiver compares
     * against, so renaming one here also means changing the matching branch in receiver.
     */
    public ChatListActivity() {
        super("MESSAGE:SEND_MESSAGE_STATE_ACTION", // 发送聊天消息状态
                "NEW_MESSAGE_ACTION_TYPE_2", // 新的聊天消息
                "message:ease_mob_login_success_action", // 环信登录成功
                ConnectivityManager.CONNECTIVITY_ACTION, // 系统网络状态改变
                "ON_CONNECTION_CONNECTED_ACTION",
                "ON_CONNECTION_DISCONNECTED_ACTION");
        addProtocol(new CameraPhotoHandler(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        // Set before the intent is checked; if the check fails, finish() still leads to onDestroy,
        // which resets the flag.
        isActive = true;
        // The same "fromId" extra fills both the static field and the instance field.
        currentChatUserId = userId = getIntentToString("fromId");
        userName = getIntentToString("fromName");
        isReply = getIntent().getBooleanExtra("isReply", false);
        // Both extras are required. Without them nothing is built (no adapter, loader or views)
        // and the activity finishes, which is why onDestroy checks adapter and imageLoader for
        // null.
        if (userId != null && userName != null) {
            // 標記已讀全部消息
            markMessagesRead();
            if (!AppUtils.isNetworkAvailable(this)) {
                // 網絡檢測
                this.getView(R.id.notNetwork).setVisibility(View.VISIBLE);
            }
            if (!AccountSession.getInstance().isLogined()) {
                // 聊天服務連接檢測
                this.getView(R.id.reconn).setVisibility(View.VISIBLE);
            }
            gestureDetector = new GestureDetector(this, gestureListener);
            showUnreadNotification();
            // Registers the callback that runs events 3 and 11. handleMessage treats the data for
            // event 11 as the list that case 11 returns.
            setAsynchronous(asyncCallback);
            imageLoader = new ImageLoader(this, 5, 1);
            // Must exist before initViews, because the adapter and later resends use it.
            chatDao = new ChatMessageDao(this);
            initViews();
            // Starts the load chain 300 ms after creation: event 10 starts async event 11, event
            // 11 refreshes the list and posts event 12 after 500 ms, and event 12 opens the
            // keyboard only when isReply is set.
            securityHandler.sendMessageDelayed(
                    securityHandler.obtainMessage(10),
                    300);
        } else {
            showShort(getString(R.string.data_loading_error_text));
            finish();
        }
    }

    // ++++++++++++++++++++++++++++++++++++ override methods
    // ++++++++++++++++++++++++++++++++++
    @Override
    protected void handleMessage(int event, Object data) {
        // Event 6 is posted by onTouch when a finger lifts or the touch is cancelled, and it fades
        // out the press overlay.
        if (event == 6) {
            hideContent();
        } else if (event == 10) {
            startAsyncTask(11);
        } else if (event == 11) {
            refreshMessages((List<ChatMessageBean>) data);
            securityHandler.sendEmptyMessageDelayed(12, 500);
        } else if (event == 12) {
            if (isReply) {
                AppUtils.showKeyboard(this, chatEditText);
            }
        } else if (event == 3) {
            // Event 3 follows the async friend lookup, which may have replaced userName, so the
            // title is set again.
            setText(R.id.title, userName);
        }
        // Every event, handled here or not, is also passed to the base class.
        super.handleMessage(event, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are cancelled or fail are ignored for every request code.
        if (resultCode == RESULT_OK) {
            // Treated as a camera capture, whose result URI path goes straight to the photo
            // editor.
            if (requestCode == 2) {
                handleImageResult(data);
            } else if (requestCode == 1008) {
                // Result of openPhotoEditor. The editor returns the image path, caption, caption
                // position and AR layout JSON, and these become a new image message.
                sendImage(data.getStringExtra("path"),
                        data.getStringExtra("text"),
                        data.getStringExtra("textTop"),
                        data.getStringExtra("arText"));
            } else if (requestCode == 1031) {
                // Result of openGallery. The content URI is resolved to a file path and checked
                // for size before editing.
                if (data == null || data.getData() == null) {
                    showShort(getString(R.string.load_image_error_text));
                } else {
                    String path = AppUtils
                            .getFilePath(ChatListActivity.this,
                                    data.getData());
                    int[] size = BitmapUtils.getImageSize(path);
                    // Both sides must be strictly larger: 1080x1920 opens the editor, 1080x720 is
                    // rejected because 720 is not over 960, and exactly 540x960 is also rejected.
                    if (size[0] > 540 && size[1] > 960) {
                        openPhotoEditor(path, null, false);
                    } else {
                        showShort(getString(R.string.image_size_too_small_text));
                    }
                }
            } else if (requestCode == 1095) {
                // Result of openArSelector. The chosen ArBean's image is sent as a sticker, and a
                // null bean shows an error in sendArImage.
                sendArImage((ArBean) data.getSerializableExtra("ar"));
            }
        }
    }

    /**
     * 拍照返回对象处理<br/>
     * 
     * @param data
     */
    private void handleImageResult(Intent data) {
        // A missing intent or URI counts as a failed capture. Otherwise the URI path opens the
        // editor in non-reply mode, so no AR text is passed.
        if (data == null || data.getData() == null) {
            showShort(getString(R.string.load_image_error_text));
        } else {
            openPhotoEditor(data.getData().getPath(), null, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These resources exist only if onCreate got past the intent check.
        if (adapter != null) {
            adapter.release();
        }
        if (imageLoader != null) {
            imageLoader.release();
        }
        // Resetting the static fields here keeps them from naming a conversation that is no longer
        // on screen.
        currentChatUserId = null;
        isActive = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event, with no repeats, runs the exit animation and is consumed.
        // Held-key repeats go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishAnim();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void receiver(Context context, Intent intent) {
        // All broadcast handling is serialized on the activity instance.
        synchronized (this) {
            if ("MESSAGE:SEND_MESSAGE_STATE_ACTION".equals(intent.getAction())) {
                if (adapter != null) {
                    // A send-state change only needs the existing rows redrawn, not a reload from
                    // the database.
                    adapter.notifyDataSetChanged(); // 更新列表
                }
            } else if ("NEW_MESSAGE_ACTION_TYPE_2".equals(intent
                    .getAction())
                    && intent.getIntExtra("isChatListUpdate", 0) == 1) {
                // A new message reloads the whole list, but only when the sender flagged
                // isChatListUpdate as 1 and initViews has already created the adapter.
                if (adapter != null) {
                    startAsyncTask(11); // 更新聊天消息
                }
            } else if ("message:ease_mob_login_success_action"
                    .equals(intent.getAction())) {
                // The reconnect banner is hidden on login success or on a connected broadcast, and
                // shown on a disconnect.
                getView(R.id.reconn).setVisibility(View.GONE);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
                    .getAction())) {
                // 系统网络发生改变
                updateNetworkState();
            } else if ("ON_CONNECTION_DISCONNECTED_ACTION"
                    .equals(intent.getAction())) {
                getView(R.id.reconn).setVisibility(View.VISIBLE);
            } else if ("ON_CONNECTION_CONNECTED_ACTION"
                    .equals(intent.getAction())) {
                getView(R.id.reconn).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the camera button has a long-click action (the gallery). Returning true for every
        // view consumes the long press, so no click follows it.
        switch (v.getId()) {
            case R.id.cameraBtn:
                // 打开sd卡图片选择器
                openGallery();
                break;
            default:
                break;
        }
        return true;
    }

    // ++++++++++++++++++++++++++ private methods ++++++++++++++++++++++
    /**
     * 標記已讀全部消息
     */
    private void markMessagesRead() {
        // Both updates key on fromId equal to the partner, so only messages received from the
        // partner are marked. The two tables use opposite flags: the history row gets unread = 0,
        // and the message rows get readState = 1.
        SessionManager session = SessionManager.getInstance(this);
        session.execSQL("UPDATE "
                + ChatHistoryBean.getTableNameToUser(this)
                + " SET unread = ? WHERE fromId = ?", "0", userId); // 标记已读
        session.execSQL("UPDATE "
                + ChatMessageBean.getTableNameToUser(this)
                + " SET readState = ? WHERE fromId = ?", "1",
                        userId); // 标记已读
    }

    /**
     * 跳转至用户详情<br/>
     */
    void showPersonCenter(final int position) {
        // The position comes from the tapped head image's tag. The profile is built from the
        // message's sender fields, with no alias, and opened in OthersPersonCenterActivity. An
        // unknown position shows a loading error instead.
        ChatMessageBean msg = adapter.getItem(position);
        if (msg != null) {
            FriendBean bean = new FriendBean();
            bean.setAlias(null);
            bean.setAvatar(msg.getFromAvatar());
            bean.setGender(StringUtils.parseInt(msg.getGender(), 0));
            bean.setName(msg.getFromName());
            bean.setHuid(msg.getHuid());
            bean.setId(msg.getFromId());
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("user", bean);
            intent(OthersPersonCenterActivity.class, map);
        } else {
            showShort(getString(R.string.data_loading_error_text));
        }
    }

    /**
     * 顯示Ar動畫<br>
     * 
     * @param index
     * @param message
     */
    private void arMovies(final int index, final ChatMessageBean message) {
        // The overlay root is emptied on every call, so stickers from a previously pressed row
        // never pile up. A message without AR text leaves the root empty.
        RelativeLayout root = (RelativeLayout)getView(R.id.movieRoot);
        root.removeAllViews();
        if (!StringUtils.isEmpty(message.getArText())) {
            List<GifArBean> temp = null;
            Type type = new GifArListType(this).getType();
            // Malformed AR JSON is logged and handled as if there were no stickers.
            try {
                temp = AppUtils.getGson().fromJson(message.getArText(), type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (temp != null && temp.size() > 0) {
                int width = AppUtils.getRealWidth(ChatListActivity.this),
                        height = AppUtils.getRealHeight(ChatListActivity.this),
                        showView = 0;
                for (GifArBean ar : temp) {
                    showView++;
                    LMovieImageView img = new LMovieImageView(ChatListActivity.this);
                    root.addView(img);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    // AR geometry is stored as fractions of the real screen size. For example,
                    // width 0.25, left 0.1 and top 0.2 on a 1080x1920 screen give a 270 px wide
                    // view at left margin 108 and top margin 384.
                    layoutParams.width = (int)(ar.getWidth() * width);
                    layoutParams.height = (int)(ar.getHeight() * height);
                    layoutParams.leftMargin = (int)(width * ar.getLeft());
                    layoutParams.topMargin = (int)(height * ar.getTop());
                    img.setLayoutParams(layoutParams);
                    img.setRotation(ar.getRotZ());
                    // A scale that cannot be parsed falls back to 1, which means no scaling.
                    float scale = StringUtils.parseFloat(ar.getScale(), 1F);
                    img.setScaleX(scale);
                    img.setScaleY(scale);
                    String gifKey = FileNameUtil.getFileName(ar.getUrl());
                    // The load key combines the file name, the row index and the sticker's 1-based
                    // count. For a file name K on row 3, the second sticker uses K_3ar2, so the
                    // same GIF on different rows or in different slots gets its own request.
                    ImageRequest request = new ChatGifLoadTask(ChatListActivity.this, gifKey + "_" + index + "ar" + showView, ar.getUrl(), img, gifKey, index);
                    request.isGif = true;
                    request.baseDir = Constant.AR_CACHE_DIR;
                    request.width = (int)(ar.getWidth() * width);
                    request.fallbackUrl = ServiceCodes.getServiceOriginalImageUrl(ar.getUrl());
                    imageLoader.load(request);
                }
            }
        }
    }

    /**
     * 顯示消息
     * 
     * @param index
     */
    final void showMessage(final int index) {
        // Runs on a press (onShowPress) and shows the row's caption, AR stickers and photo full
        // screen until the finger lifts.
        ChatMessageBean temp = adapter.getItem(index);
        if (temp != null) {
            BitmapUtils bitmapUtils = new BitmapUtils();
            if (!StringUtils.isEmpty(temp.getText())) {
                messageText.setText(temp.getText());
                messageText.setVisibility(View.VISIBLE);
                // The caption position is a fraction of the screen height, with 0.5 as the
                // default. For example, textTop "0.3" on a 1920 px screen moves the text down 576
                // px.
                float textTop = StringUtils.parseFloat(temp.getTextTop(), 0.5F);
                int y = (int) (textTop * AppUtils
                        .getScreenHeight(ChatListActivity.this));
                ViewHelper.setTranslationY(messageText, (float) y);
                ViewAnimator.alpha(messageText, 0F, 1F, new DelayedAnimation(150L));
            } else {
                ViewHelper.setTranslationY(messageText, 0F);
                messageText.setVisibility(View.GONE);
            }
            arMovies(index, temp);
            String imageUrl;
            // A url that isHttpUrl rejects is read as a local file, which is a message not yet
            // uploaded. It is decoded at screen width, and the remote-image container and spinner
            // stay hidden.
            if (!StringUtils2.isHttpUrl(temp.getUrl())) {
                imageNode.setVisibility(View.GONE);
                photoImage.setVisibility(View.VISIBLE);
                photoImage.setImageBitmap(bitmapUtils.decodeFileFixed(
                        temp.getUrl(), AppUtils.getScreenWidth(this)));
            } else {
                if (!StringUtils.isEmpty(temp.getUrl())) {
                    if (temp.getUrl().startsWith("http://")) {
                        imageUrl = temp.getUrl();
                    } else {
                        imageUrl = ServiceCodes.getServiceImageUrl(temp.getUrl());
                    }
                    String key = FileNameUtil.getFileName(imageUrl);
                    // Cache keys are the file name plus "_" plus the row index. When a captionless
                    // row's key is reported cached by the adapter, only a loading toast is shown.
                    if (StringUtils.isEmpty(temp.getText()) && adapter.isCached(key + "_" + index)) {
                        showShort(getString(R.string.image_loading_text)); // 圖片加載中..."
                    } else {
                        imageNode.setVisibility(View.VISIBLE);
                        photoImage.setVisibility(View.VISIBLE);
                        ViewAnimator.alpha(photoImage, 0F, 1F, new DelayedAnimation(150L));
                        // If a request for the same key is still pending, only the spinner is
                        // shown, so a repeated press does not start a second download.
                        if (imageLoader.isPending(key + "_" + index)) {
                            progressView.setVisibility(View.VISIBLE);
                        } else {
                            // The ImageView's old loader tags are cleared before a new request is
                            // bound to it.
                            ImageLoader.clearTags(photoImage);
                            progressView.setVisibility(View.VISIBLE);
                            // The target height is the screen height minus the top of the content
                            // area, so the image is sized to the visible content.
                            int height = AppUtils.getScreenHeight(this) - AppUtils.getContentTop(this);
                            ImageRequest request = new ChatImageLoadTask(this, key + "_" + index, imageUrl, photoImage, key, index).setWidth(AppUtils.getScreenWidth(this)).setHeight(height);
                            imageLoader.load(request);
                        }
                    }
                }
            }
        }
    }

    /**
     * 隱藏內容
     */
    private void hideContent() {
        // Fades out only while the photo is visible. The caption and the photo each fade over 150
        // ms, with the follow-up handled by the task classes passed to the animator.
        if (photoImage.getVisibility() == View.VISIBLE) {
            ViewAnimator.alpha(messageText, 1f, 0f, new ChatListHideViewTask(this, 150L));
            ViewAnimator.alpha(photoImage, 1F, 0F, new ChatListClearImageTask(this, 150L));
        }
    }

    /**
     * 加載圖片
     * 
     * @param index
     */
    private void loadImage(int index) {
        // Runs on a long press and opens the photo editor in reply mode on the cached file,
        // together with the message's AR text.
        ChatMessageBean temp = adapter.getItem(index);
        if (temp != null && !StringUtils.isEmpty(temp.getUrl())) {
            String key = FileNameUtil.getFileName(temp.getUrl());
            // The cache path uses the file name of the raw message url, not the resolved service
            // url that showMessage uses.
            String path = Constant.IMAGE_CACHE_PATH + "/" + key;
            File file = new File(path);
            if (adapter.isCached(key + "_" + index)) {
                showShort(getString(R.string.image_loading_text)); // 圖片加載中..."
                return;
            }
            // When no file exists at that path yet, a download is only queued. The editor opens on
            // a later long press only if the file is present by then.
            if (file.exists()) {
                openPhotoEditor(path, temp.getArText(), true);
            } else {
                ImageRequest request = new ImageRequest(key + "_" + index,
                        temp.getUrl(), photoImage, key, index)
                        .setWidth(AppUtils.getScreenWidth(this));
                imageLoader.load(request);
            }
        }
    }

    /**
     * 更新ListView<br/>
     * 
     * @param list
     */
    private void refreshMessages(List<ChatMessageBean> list) {
        // A null or empty result leaves the current rows as they are. Otherwise the list is fully
        // replaced and scrolled to the end.
        if (list != null && list.size() > 0) {
            adapter.clearMessages();
            adapter.addMessages(list);
            adapter.notifyDataSetChanged();
            listView.setSelection(adapter.getCount());
        }
    }

    /**
     * 打开照片编辑
     * 
     * @param path
     */
    private void openPhotoEditor(String path, String gifArText, boolean justReply) {
        // The editor reports back with request code 1008. The AR text is passed only in reply
        // mode.
        Intent intent = new Intent(this, PhotoEditActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("functionState", "editor");
        intent.putExtra("isReplyKey", justReply);
        if (justReply) {
            intent.putExtra("gifArText", gifArText);
        }
        startActivityForResult(intent, 1008);
    }

    /**
     * 打开Ar選擇器
     */
    private void openArSelector() {
        // The keyboard is hidden first so it is not left open behind the selector, which reports
        // back with request code 1095.
        if (AppUtils.isKeyboardShown(this)) {
            AppUtils.hideKeyboardForBinder(this, chatEditText.getWindowToken());
        }
        Intent intent = new Intent(this, ArSelectedActivity.class);
        startActivityForResult(intent, 1095);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out);
    }

    /**
     * 重發圖片消息<br/>
     * 
     * @param position
     */
    private void resendImage(int position) {
        // Messages whose sendState is 2 are left alone.
        ChatMessageBean bean = adapter.getItem(position);
        if (bean != null && bean.getSendState() != 2) {
            // An image message without a url cannot be resent, so it is deleted: by _id when it
            // has a stored row id above 0, otherwise by uuid. It is then removed from the list.
            if (StringUtils.isEmpty(bean.getUrl())) {
                if (bean.get_id() > 0) {
                    chatDao.delete(
                            ChatMessageBean.getTableNameToUser(this),
                            "_id = ?", "" + bean.get_id());
                } else {
                    chatDao.delete(
                            ChatMessageBean.getTableNameToUser(this),
                            "uuid = ?", bean.getUuid());
                }
                adapter.removeMessage(position);
                adapter.notifyDataSetChanged();
                showShort(getString(R.string.message_invalid_text));
                return;
            }
            // The row is reset to send state 0 and redrawn before any network work starts.
            bean.setSendState(0);
            adapter.notifyDataSetChanged();
            // 如果是遠程圖片直接發送命令
            if (bean.getUrl().startsWith("http://")) {
                MessageSender.sendChatMessages(this, bean);
            } else {
                currentMessage = bean;
                // 本地的先上傳圖片
                SendMessageTask task = new SendMessageTask(listenerFor(bean),
                        bean.getUrl(), bean.getText(), "", userId,
                        bean.getWidth() + "", bean.getHeight() + "", 2, "",
                        bean.getTextTop(), bean.getArText());
                task.execute();
            }
        }
    }

    /**
     * 发送文字信息<br/>
     * 
     * @param bean 如果之前消息列表中有信息, 则重发送, 否则会在消息队列中
     *             插入一条新的消息并发送
     */
    void sendTextMessage(ChatMessageBean bean) {
        // Needs a network and a logged-in chat session. A failed check shows a toast, and a new
        // message is then not added to the list.
        if (!AppUtils.isNetworkAvailable(ChatListActivity.this)) {
            showShort(getString(R.string.network_error_checking_text));
        } else {
            if (!AccountSession.getInstance().isLogined()) {
                showShort(getString(R.string.reconn_text_wait));
            } else {
                UserInfoBean user = PribeLorApplication
                        .getUser(ChatListActivity.this);
                // A null bean means a new message: it is built from the current user and
                // pendingText, with the caption centred at "0.50", and appended to the list. A
                // bean that is passed in is resent in place without being added again.
                if (bean == null) {
                    bean = new ChatMessageBean();
                    bean.setFromAvatar(user.getUserIcon());
                    bean.setFromName(user.getUserName());
                    bean.setGender(user.getGender());
                    bean.setHuid(user.getHuId());
                    bean.setText(this.pendingText);
                    bean.setTextTop("0.50");
                    bean.setFromId(user.getId());
                    bean.setToId(userId);
                    bean.setCreateTime(System.currentTimeMillis() + "");
                    adapter.addMessage(bean);
                }
                // Both state fields are reset to 0 before the send starts.
                bean.setState(0);
                bean.setSendState(0);
                adapter.notifyDataSetChanged();
                listView.setSelection(adapter.getCount());
                MessageSender.sendChatMessages(
                        ChatListActivity.this, bean);
                // After the chat command, a background task receives the plain text and the
                // partner id. Its key gets a random UUID, so every send starts its own task.
                BasicService.startTask(
                        ChatListActivity.this,
                        "text_message_" + UUID.randomUUID().toString(),
                        new SendChatMessageAltTask(ChatListActivity.this,
                                bean.getText(), userId));
            }
        }
    }

    /**
     * 重发文字信息<br/>
     * 
     * @param bean 要重发的消息, 为空时提示消息无效
     */
    private void resendTextMessage(ChatMessageBean bean) {
        if (bean != null) {
            sendTextMessage(bean);
        } else {
            showShort(getString(R.string.message_invalid_text));
        }
    }
    
    /**
     * 重發Ar表情<br/>
     * 
     * @param bean
     */
    private void resendMessage(ChatMessageBean bean) {
        // Callers must pass a bean that is not null. It has the same network and login checks as
        // sendTextMessage, and the message is resent in place.
        if (!AppUtils.isNetworkAvailable(this)) {
            showShort(getString(R.string.network_error_checking_text));
        } else {
            if (!AccountSession.getInstance().isLogined()) {
                showShort(getString(R.string.reconn_text_wait));
            } else {
                bean.setState(0);
                bean.setSendState(0);
                adapter.notifyDataSetChanged();
                listView.setSelection(adapter.getCount());
                MessageSender.sendChatMessages(this,bean);
                // The background task gets a fixed sticker label instead of the message text.
                BasicService.startTask(this, "text_message_" + UUID.randomUUID().toString(),
                                new SendTextMessageTask(this, "魔贴表情", userId));
            }
        }
    }

    /**
     * 发送Ar表情信息<br/>
     */
    private void sendSmile(String sUrl) {
        // Builds a sticker message from the current user and the sticker url, with the literal
        // text "/表情", and appends it to the list.
        if (!AppUtils.isNetworkAvailable(ChatListActivity.this)) {
            showShort(getString(R.string.network_error_checking_text));
        } else {
            if (!AccountSession.getInstance().isLogined()) {
                showShort(getString(R.string.reconn_text_wait));
            } else {

                UserInfoBean user = PribeLorApplication
                        .getUser(ChatListActivity.this);
                ChatMessageBean bean = new ChatMessageBean();
                bean.setFromAvatar(user.getUserIcon());
                bean.setFromName(user.getUserName());
                bean.setGender(user.getGender());
                bean.setHuid(user.getHuId());
                bean.setFromId(user.getId());
                bean.setSmileurl(sUrl);
                bean.setToId(userId);
                // The width and height are read from the sticker's copy in the AR cache directory,
                // found by the file name of its url.
                int[] whsize = BitmapUtils.getImageSize(Constant.AR_CACHE_DIR + "/" + FileNameUtil.getFileName(sUrl));
                bean.setWidth(whsize[0]);
                bean.setHeight(whsize[1]);
                bean.setCreateTime(System.currentTimeMillis() + "");
                bean.setState(0);
                bean.setText("/表情");
                bean.setSendState(0);
                adapter.addMessage(bean);
                adapter.notifyDataSetChanged();
                listView.setSelection(adapter.getCount());
                MessageSender.sendChatMessages(
                        ChatListActivity.this, bean);
                BasicService.startTask(
                        ChatListActivity.this,
                        "text_message_" + UUID.randomUUID().toString(),
                        new SendChatMessageTask(ChatListActivity.this,
                                "魔贴表情", userId));
            }
        }
    }

    /**
     * 更新网络连接状态<br/>
     */
    private void updateNetworkState() {
        // No active network, or one that is not connected, shows the no-network banner. A
        // connected network hides it and shows the reconnect banner if the chat session is not
        // logged in. This method never hides the reconnect banner.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            if (ni.isConnected()) {
                // 網絡檢測
                this.getView(R.id.notNetwork).setVisibility(View.GONE);
                if (!AccountSession.getInstance().isLogined())
                    this.getView(R.id.reconn).setVisibility(
                            View.VISIBLE);
            } else {
                this.getView(R.id.notNetwork)
                        .setVisibility(View.VISIBLE);
            }
        } else {
            // 網絡檢測
            this.getView(R.id.notNetwork).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化Views<br/>
     */
    private void initViews() {
        // 相机按钮: 点击拍照, 长按打开相册
        View cameraBtn = getView(R.id.cameraBtn);
        // A click on the camera button goes to onViewClick, and a long click goes to onLongClick.
        cameraBtn.setOnClickListener(this);
        cameraBtn.setOnLongClickListener(this);
        setOnClickListener(R.id.rootNode);
        setOnClickListener(R.id.arBtn);
        setText(R.id.title, userName);
        imageNode = getView(R.id.imageNode);
        messageText = (TextView) getView(R.id.text1);
        progressView = getView(R.id.progress1);
        chatEditText = (EditText) getView(R.id.chatText);
        chatEditText.setOnEditorActionListener(editorActionListener);
        photoImage = (ImageView) getView(R.id.photoImage);
        listView = (MyListView) getView(R.id.lListView);
        
        // Touches intercepted by the list are reported to onMotionEvent, which hides the keyboard.
        listView.setOnInterceptTouchEventListener(this);
        // The adapter starts with an empty list; its rows come from the event 11 load.
        adapter = new ChatMessageAdapter(this,
                new ArrayList<ChatMessageBean>(), this, this);
        listView.setAdapter(adapter);
        FriendBean temp = null;
        try {
            // The friend table is searched by the encrypted partner id. A failure to query or
            // encrypt is logged and treated as not found.
            temp = DbHelper.queryForObject(this, FriendBean.getTableNameToUser(this),
                            FriendBean.class, "id = ?",
                            TripleDesCipher.encrypt(userId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When a friend row is found, its name replaces userName at once. Otherwise async event 3
        // repeats the lookup, and handleMessage sets the title again afterwards.
        if (temp != null) {
            userName = temp.getFriendName();
        } else {
            startAsyncTask(3);
        }
    }

    /**
     * 打开相册
     */
    private void openGallery() {
        // Asks for any openable image content, with the result handled as request code 1031. If
        // the intent cannot be started, a toast is shown instead.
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
     * 显示通知
     */
    private void showUnreadNotification() {
        // This partner's notifications are cleared first, and a summary is then rebuilt from
        // whatever the notifier still reports.
        ChatNotifier notifier = new ChatNotifier(this);
        notifier.clearNotifications(userId);
        NotificationInfo notificationInfo = notifier.getNotificationInfo();
        if (notificationInfo != null && notificationInfo.senderCount > 0
                && notificationInfo.messageCount > 0) {
            String notifyTitle;
            String notifyText;
            // With several senders, the title is the app name and the text counts senders and
            // messages; for example, 3 senders and 7 messages give have_text + 3 +
            // have_new_message_1 + 7 + have_new_message_2.
            if (notificationInfo.senderCount > 1 && notificationInfo.messageCount > 0) {
                notifyTitle = getString(R.string.app_title);
                notifyText = getString(R.string.have_text)
                        + notificationInfo.senderCount
                        + getString(R.string.have_new_message_1)
                        + notificationInfo.messageCount
                        + getString(R.string.have_new_message_2);
            } else {
                // With one sender, the title is userName, followed by "（N …）" only when N is above
                // 1. The text is the notifier's content.
                notifyTitle = userName
                        + (notificationInfo.messageCount > 1 ? "（"
                                + notificationInfo.messageCount
                                + getString(R.string.have_new_message_2)
                                + "）"
                                : "");
                notifyText = notificationInfo.content;
            }
            BitmapDrawable drawable = ((BitmapDrawable) this
                    .getResources().getDrawable(R.drawable.ic_launcher));
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("type", "2");
            NotificationHelper
                    .show(this,
                            notifyTitle,
                            notifyText,
                            R.drawable.ic_launcher,
                            (drawable == null ? null : drawable.getBitmap()),
                            1002,
                            intent);
        } else {
            // The shown notification is cancelled when no counts remain.
            NotificationHelper
                    .cancel(1002);
        }
    }
    
    private void sendArImage(ArBean item) {
        if (item != null) {
            sendSmile(item.getImage());
        } else {
            showShort(getString(R.string.ar_load_error_text));
        }
    }

    /**
     * 发送图片信息 <br/>
     * 
     * @param path
     * @param text
     * @param textTop
     * @param arText
     */
    private void sendImage(String path, String text, String textTop, String arText) {
        // A null path from the editor shows an error. Otherwise the image size and the current
        // location are stored with the message, and the message is appended before its upload
        // starts.
        if (path != null) {
            int[] wh = BitmapUtils.getImageSize(path);
            UserInfoBean user = PribeLorApplication
                    .getUser(ChatListActivity.this);
            currentMessage = new ChatMessageBean();
            currentMessage.setFromAvatar(user.getUserIcon());
            currentMessage.setFromName(user.getUserName());
            currentMessage.setGender(user.getGender());
            currentMessage.setHuid(user.getHuId());
            currentMessage.setText(text);
            currentMessage.setTextTop(textTop);
            currentMessage.setFromId(user.getId());
            currentMessage.setToId(userId);
            currentMessage.setLbsLongitude(PribeLorApplication
                    .getInstance().getLocalLongitude()
                    + "");
            currentMessage.setLbsLatitude(PribeLorApplication
                    .getInstance().getLocalLatitude()
                    + "");
            currentMessage.setLbsDistrict(PribeLorApplication
                    .getInstance().getLocalDistrict());
            currentMessage.setLbsCity(PribeLorApplication
                    .getInstance().getLocalCity());
            currentMessage.setUrl(path);
            currentMessage.setArText(arText);
            currentMessage.setWidth(wh[0]);
            currentMessage.setHeight(wh[1]);
            currentMessage.setCreateTime(System.currentTimeMillis() + "");
            currentMessage.setSendState(0);
            adapter.addMessage(currentMessage);
            adapter.notifyDataSetChanged();
            listView.setSelection(adapter.getCount());
            // The upload is bound to this message through listenerFor, so its result updates this
            // message even if another send changes currentMessage first.
            SendMessageTask task = new SendMessageTask(listenerFor(currentMessage), path, text,
                    "", userId, wh[0] + "", wh[1] + "",
                    2, "", textTop, arText);
            task.execute();
        } else {
            showShort(getString(R.string.image_create_error_text));
        }
    }

    // +++++++++++++++++++++++++ listeners +++++++++++++++++++++++++++++
    /**
     * 异步任务回调<br/>
     */
    private AsyncCallback asyncCallback = new AsyncCallback() {

        @Override
        public Object async(int event, Object obj) {
            // Event 3 only refreshes userName and returns null. Event 11 returns the conversation,
            // and any other event returns null.
            switch (event) {
                case 3:
                    try {
                        FriendBean temp = DbHelper
                                .queryForObject(ChatListActivity.this,
                                        FriendBean.getTableNameToUser(ChatListActivity.this),
                                        FriendBean.class,
                                        "id = ?",
                                        TripleDesCipher.encrypt(userId));
                        if (temp != null) {
                            userName = temp.getFriendName();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 11:
                    SessionManager session = SessionManager
                            .getInstance(ChatListActivity.this);
                    // The query matches rows where the partner is the sender or the receiver,
                    // oldest first, so the list ends with the newest message.
                    return session.queryList(
                                    "SELECT * FROM "
                                            + ChatMessageBean
                                                    .getTableNameToUser(ChatListActivity.this)
                                            + " WHERE fromId = ? OR toId = ? ORDER BY createTime ASC",
                                    ChatMessageBean.class, userId,
                                    userId);
            }
            return null;
        }
    };
    
    /**
     * The field is created during construction, so it already exists when onCreate builds the
     * gestureDetector.
     */
    private GestureListener gestureListener = new GestureListener();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A release or a cancel schedules event 6, which hides the overlay 500 ms later. A down
        // stores the touched row's tag, so the gesture callbacks know which row they refer to.
        switch (event.getAction()) {
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            securityHandler.sendMessageDelayed(securityHandler.obtainMessage(6), 500);
            break;
        case MotionEvent.ACTION_DOWN:
            gestureListener.setData(view.getTag());
        default:
            break;
        }
        // Every event reaches the gesture detector, and its return value decides whether the touch
        // is consumed.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * 长按时手势识别<br/>
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private Object data;

        void setData(Object data) {
            this.data = data;
        }

        /**
         * The stored tag is turned into text and parsed, with -1 as the fallback. For example, a
         * tag of 4 gives index 4, while a missing tag gives -1 and is ignored.
         */
        private int getIndex() {
            return StringUtils.parseInt(String.valueOf(data), -1);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            // A press shows the row's overlay.
            int curIndex = getIndex();
            if (curIndex >= 0) { // 当前选择的位置必须有效
                showMessage(curIndex);
            }
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press opens the editor or starts loading the image.
            int curIndex = getIndex();
            if (curIndex >= 0) { // 当前选择的位置必须有效
                loadImage(curIndex);
            }
        }
    }

    /**
     * Each upload gets its own wrapper, which sets currentMessage to its message before
     * delegating. This lets the shared sendListener work on the right message. Progress is passed
     * on, but sendListener ignores it.
     */
    private UploadCallback listenerFor(final ChatMessageBean message) {
        return new UploadCallback() {

            @Override
            public void onSuccess(String response, Message msg) {
                currentMessage = message;
                sendListener.onSuccess(response, msg);
            }

            @Override
            public void onFailed(String response) {
                currentMessage = message;
                sendListener.onFailed(response);
            }

            public void onStart() {

            }

            @Override
            public void onLoading(long count, long current) {
                sendListener.onLoading(count, current);
            }
        };
    }

    // The image sender
    private UploadCallback sendListener = new UploadCallback() {

        @Override
        public void onSuccess(String response, Message msg) {
            // The path of the locally cached copy is derived from the message's current, local
            // url.
            String path = Constant.IMAGE_CACHE_PATH
                    + "/"
                    + FileNameUtil.getFileName(currentMessage.getUrl());
            File file = new File(path);
            // msg.obj carries the uploaded image url. An empty value is treated as a failed upload
            // and marks the message's send state 3.
            if (StringUtils.isEmpty(msg.obj.toString())) {
                onFailed(response);
            } else {
                // The cached file is renamed to the uploaded url's file name, so later lookups
                // made from the remote url find it.
                if (file.exists()) {
                    file.renameTo(new File(Constant.IMAGE_CACHE_PATH
                            + "/"
                            + FileNameUtil.getFileName(msg.obj
                                    .toString())));
                }
                // The upload callback acts on currentMessage, which the per-upload wrapper from
                // listenerFor sets to its own message before delegating here.
                currentMessage.setUrl(msg.obj.toString());
                // The chat command is sent only once the message carries the remote url.
                MessageSender.sendChatMessages(
                        ChatListActivity.this, currentMessage);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailed(String response) {
            // State 3 marks an upload failure. onViewClick then refuses a manual resend for that
            // message.
            currentMessage.setSendState(3);
            adapter.notifyDataSetChanged();
        }

        public void onStart() {

        }

        @Override
        public void onLoading(long count, long current) {

        }
    };

    /**
     * 输入信息回调处理<br/>
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // The handler accepts the soft keyboard's Done action or a hardware Enter key-down.
            // Because && binds tighter than ||, the null check guards only the key-event branch.
            if (actionId == EditorInfo.IME_ACTION_DONE // soft
                    || event != null
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                pendingText = view.getText().toString();
                // Blank or whitespace-only input is consumed with a toast and left in the field.
                if (StringUtils.isEmpty(pendingText.trim())) {
                    showShort(getString(R.string.message_text_empty_text));
                    return true;
                }
                // A null bean makes sendTextMessage create a new message from pendingText. The
                // field is cleared afterwards.
                sendTextMessage(null);
                chatEditText.setText("");
                return true;
            }
            return false;
        }
    };
    
    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
        case R.id.back:
            // The first back tap closes an open keyboard, and a tap with no keyboard open leaves
            // the screen.
            if (AppUtils.isKeyboardShown(this)) {
                AppUtils.hideKeyboardForBinder(this,
                        chatEditText.getWindowToken());
            } else {
                finishAnim();
            }
            break;
        case R.id.cameraBtn:
            // 长按弹出sd卡，点击启动相机
            startProtocolTask(901);
            break;
        case R.id.arBtn:
            // action To Ar
            openArSelector();
            break;
        case R.id.theirsHeadImage:
            // The head image's tag holds the row position, and an unreadable tag becomes -1.
            showPersonCenter(StringUtils.parseInt(String.valueOf(view.getTag()), -1));
            break;
        case R.id.myImageSendErr:
            // 开始上传文件(本地或网络地址) / 开始发送文件
            int resendIndex = StringUtils.parseInt(String.valueOf(view.getTag()), -1);
            ChatMessageBean bmg = adapter.getItem(resendIndex);
            if (bmg == null) { // 如果消息为空, 则移除消息
                showShort(getString(R.string.message_invalid));
                adapter.removeMessage(resendIndex);
                adapter.notifyDataSetChanged();
                return;
            } else if (bmg.getSendState() == 3) { // 消息将延迟自动发送,则不处理
                showShort(getString(R.string.message_delay_auto_send));
                return;
            }
            // Messages without a sticker url are resent as images, and sticker messages are resent
            // through resendMessage.
            if (StringUtils.isEmpty(bmg.getSmileurl())) { // 图片信息重传送
                resendImage(resendIndex);
            } else { // 表情信息重发
                resendMessage(bmg);
            }
            break;
        case R.id.myTextSendErr:
            // 开始上传文件(本地或网络地址) / 开始发送文件
            resendTextMessage((ChatMessageBean) view.getTag());
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onMotionEvent(MotionEvent ev) {
        // Any touch-down the list reports closes an open keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN
                && AppUtils.isKeyboardShown(ChatListActivity.this)) {
            AppUtils.hideKeyboardForBinder(ChatListActivity.this,
                    chatEditText.getWindowToken());
        }
    }
}
