/*
 * Shows one sender's circle posts as swipeable pages and lets the user like, share, recommend,
 * delete or report the current post, or pick a gallery image to open in the photo editor. onCreate
 * reads the sender id and optional cached posts from the intent, then initViews loads the posts
 * and builds the pager adapter. The posts come either from the serialized intent extra or from the
 * local message database, which also triggers a server request for praise data. Most actions look
 * up the current post through pagerAdapter.getBean(viewPager.getCurrentItem()), so they depend on
 * initViews having created the adapter. The more menu, share menu and the mask view behind them
 * are shown and hidden with short fade animations.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.CircleMessageAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.audio.ProgressMask;
import com.pribelor.magics.dao.ChatMessageDao;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.entity.CircleHistoryBean;
import com.pribelor.magics.entity.CircleMessageBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.MyCircleMessageBean;
import com.pribelor.magics.entity.MyCircleMessageItemBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.CryptoException;
import com.pribelor.magics.utils.DepthPageTransformer;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.utils.ShareUtils;
import com.pribelor.magics.utils.TripleDesCipher;
import com.pribelor.magics.view.ChatButtonController;
import com.pribelor.magics.view.LViewPager;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.BasicService;
import com.dratatec.basic.anim.AnimationFactory;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;
import com.dratatec.basic.http.ContentTypes;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.dialog.DialogUtil;
import com.dratatec.basic.image.UriUtils;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Page-change callbacks keep the more-menu label in step with whichever post is showing.
 */
public class CircleMessagePreviewActivity extends BaseActivity implements OnPageChangeListener {

    /**
     * Page to open first, read from the intent and clamped to zero or above in onCreate.
     */
    private int defaultPosition;
    private View emptyView = null;
    ProgressMask helper;

    LViewPager viewPager;
    View moreNode;
    View shareNode;
    View cameraNode;
    private TextView moreButton;
    /** 更多操作弹出菜单 */
    private ChatButtonController heyChatMenu;

    public CircleMessagePreviewActivity() {
        // Passes the base class the same action name that receiver compares incoming intents
        // against.
        super("MESSAGE_IMAGE_DOWNLOAD_SUCCESS");
    }

    private PlatformActionListener shareListener = new CircleShareListener(this);

    /**
     * Posts passed in the "mcm" intent extra; read only when isCacheData is true, and released in
     * onDestroy.
     */
    private MyCircleMessageBean cachedMessages;
    String fromId;
    String fromName;
    String fromAvatar;
    /** 是否使用传入的缓存数据 */
    boolean isFromCache;

    CircleMessageAdapter pagerAdapter;

    /** 标记帖子为已阅读 */
    private void markAsRead() {
        // Sets readState to "1" on every history row for this sender, so all their posts count as
        // read at once.
        SessionManager.getDbHelper(this).execute("update " + CircleHistoryBean.getTableNameToUser()
                + " set readState = ? where fromId = ?", new String[] { "1",
                fromId });
    }

    /**
     * Handles the gallery result from pickImage (request code 1001) and passes a readable file to
     * the photo editor; any failure only shows a toast.
     */
    private void onImagePicked(Intent data) {
        if (data != null) {
            final String filePath;
            // Before KitKat the content URI is resolved with AppUtils.getFilePath; from KitKat on,
            // UriUtils.getPath is used instead.
            if (AppUtils.sdkInt < Build.VERSION_CODES.KITKAT) {
                filePath = AppUtils.getFilePath(this, data.getData());
            } else {
                filePath = UriUtils.getPath(this, data.getData());
            }
            File file = null;
            // If filePath is null, new File throws NullPointerException; it is caught, file stays
            // null and the error toast below is shown.
            try {
                file = new File(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (file == null || !file.exists()) {
                showShort(getString(R.string.load_image_error_text));
            } else {
                // Passing null for the reply arguments makes openPhotoEditor leave out the
                // imageUrl, gifArText and isReplyKey entries.
                openPhotoEditor(filePath, null, null, null, null);
            }
        } else {
            showShort(getString(R.string.load_image_error_text));
        }
    }

    /** 下载图片 */
    private void downloadImage(ImageView imageView, View progress) {
        UserInfoBean cUser = PribeLorApplication.getUser(this);
        int ci = viewPager.getCurrentItem();
        // The page is taken from the pager's current item, not from the tapped view, so the tap
        // always acts on the visible post.
        CircleMessageBean item = pagerAdapter.getBean(ci);

        // An image tagged "404" under tag1 belongs to a deleted post, so only a toast is shown.
        if ("404".equals(imageView.getTag(R.id.tag1))) {
            showShort(getString(R.string.this_circle_has_been_deleted_text));
        } else if (item != null && !cUser.getId().equals(item.getFromId())
                && !item.getFromId().equals("320667")) {
            // Nothing happens for the user's own posts or for one hard-coded sender id. For any
            // other sender, the image file name is built from the post URL inside the image cache
            // directory.
            String downloadOCFile = Constant.IMAGE_CACHE_PATH
                    + "/"+FileNameUtil.getFileName(item.getUrl());
            // If the file is already on disk but the adapter has no cached copy for this page, the
            // chat-menu tip is shown instead of loading again.
            if (new File(downloadOCFile).exists()
                    && !pagerAdapter.hasCachedImage(item.getUrl(),
                            ci)) {
                heyChatMenu.showTip();
            } else {
                // The adapter loads the image only when it holds no cached copy. The loading toast
                // appears either way.
                if (!pagerAdapter.hasCachedImage(item.getUrl(),
                        ci)) {
                    pagerAdapter.loadHeadImage(ci, imageView,
                            progress, item);
                }

                showShort(getString(R.string.image_loading_text));
            }
        }
    }

    /** 点赞事件 */
    private void onPraiseClicked(TextView praise) {
        // The praise view sits two levels below the page root, which holds image1; a page whose
        // image is tagged "404" is treated as deleted.
        ViewGroup itemView = (ViewGroup) praise.getParent().getParent();
        if (itemView != null) {
            View imageNode = itemView.findViewById(R.id.image1);
            if (imageNode != null && "404".equals(imageNode.getTag(R.id.tag1))) {
                showShort(getString(R.string.this_circle_has_been_deleted_text));
                return;
            }
        }

        // The view's tag carries the page index. If it cannot be parsed it becomes -1, and
        // getBean's result is then checked for null.
        int position = StringUtils.parseInt(
                String.valueOf(praise.getTag()), -1);
        CircleMessageBean cmb = pagerAdapter.getBean(position);
        if (isFromCache) {
            // Set whenever the posts came from the cache, even when the praise is then refused, so
            // the caller's list is refreshed.
            MyCircleActivity.needRefresh = true;
        }
        // Each post can be praised only once. An already-praised post returns early, so repeated
        // taps send no duplicate requests.
        if (cmb == null || cmb.getPraised() > 0) {
            return;
        }

        // The count and state change locally before the request is sent; for example, a count of 4
        // shows 5 at once, and CirclePraiseSaveTask receives the same bean.
        cmb.setPraise_num(cmb.getPraise_num() + 1);
        cmb.setPraised(1);
        praise.setText(String.valueOf(cmb.getPraise_num()));
        if (cmb.getPraised() > 0) {
            praise.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.praise_on_ic, 0, 0, 0);
        } else {
            praise.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.praise_off_ic, 0, 0, 0);
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", PribeLorApplication.getCachedUser()
                .getAccessToken());
        params.put("hmsg_id", cmb.getId() + "");

        // Sets the content type before the JSON body is sent.
        ContentTypes.setContentType("application/json");
        HttpClient2.send(ServiceCodes.getPraiseCode(), this, AppUtils.getGson()
                .toJson(params), new CirclePraiseSaveTask(this, cmb));
    }

    /** 删除帖子 */
    private void confirmDelete(CircleMessageBean message) {
        // Deletion waits for the user's confirmation; CircleMessageDeleteRequest receives the
        // chosen post.
        DialogUtil.showConfirm(this, getString(R.string.operation_tips_text),
                getString(R.string.you_sure_you_want_to_delete_this_circle),
                new CircleMessageDeleteRequest(this, message));
    }

    HttpCallback imageDownloadCallback = new CircleMessageDeleteTask(this);

    /** 获取点赞集合结果 */
    private HttpCallback praiseListCallback = new CirclePraiseUpdateTask(this);

    /** 加载点赞集合 */
    private void loadPraiseList(String circleIdList) {
        // The praise-list code is built from the access token and a comma-separated list of post
        // ids; praiseListCallback handles the reply.
        HttpClient2.send(
                this,
                ServiceCodes.getPraiseListCode(PribeLorApplication
                        .getCachedUser().getAccessToken(), circleIdList),
                praiseListCallback);
    }

    /** 打开图片编辑器 */
    final void openPhotoEditor(String filePath, String toName,
            String toAvatar, String imageUrl, String gifArText) {
        // Always sends the path, chat function state and this sender as the target. The reply
        // fields are added only when imageUrl is non-null.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("path", filePath);
        params.put("toName", toName);
        params.put("toAvatar", toAvatar);
        params.put("functionState", "chat");
        params.put("toId", fromId);
        if (imageUrl != null) {
            params.put("imageUrl", imageUrl);
            params.put("gifArText", gifArText);
            params.put("isReplyKey", true);
        }
        intent(PhotoEditActivity.class, params);
    }

    /** 隐藏更多点击菜单 */
    private void toggleMoreMenu(boolean click) {
        // With click false the mask behind the menus also fades out. showShareMenu passes true so
        // the mask stays visible while the share menu replaces the more menu.
        if (!click) {
            View maskNode = getView(R.id.maskBar2);
            ViewAnimator.animateAlpha(maskNode, 1f, 0f,
                    new CircleHideViewDelayTask(this, 120, maskNode));
        }

        // The more menu itself always fades over 150 ms, whatever the value of click.
        Animation animation = AnimationFactory.createFade(150);
        animation.setAnimationListener(new CirclePreviewAnimEndListener(this));
        moreNode.startAnimation(animation);
    }

    /** 初始化页面 */
    private void initViews() {
        setOnClickListener(R.id.maskBar2);
        setOnClickListener(R.id.button2);

        // 加精 关注 分享 button事件
        setOnClickListener(R.id.moreBtn);
        // more node events
        moreNode = getView(R.id.moreNode);

        // 设置分享按钮和事件
        setOnClickListener(R.id.button3);

        // 设置分享微信等事件
        shareNode = getView(R.id.shareNode);

        setOnClickListener(R.id.shareSina);
        setOnClickListener(R.id.shareQQ);
        setOnClickListener(R.id.shareWX);
        setOnClickListener(R.id.shareWXFriend);
        setOnClickListener(R.id.shareQQFriend);

        setOnClickListener(R.id.shareCancel);

        // 加精
        if ("8".equals(PribeLorApplication.getCachedUser().getMark())) {
            getView(R.id.recommendBtn).setOnClickListener(this);
        } else {
            getView(R.id.recommendBtn).setVisibility(View.GONE);
        }

        moreButton = (TextView) setOnClickListener(R.id.button1);

        // On the user's own posts the camera controls are hidden and cameraNode stays null, which
        // handleMessage and the camera handlers rely on.
        if (fromId.equals(PribeLorApplication.getUser(this).getUserId())) {
            getView(R.id.showBtn).setVisibility(ViewGroup.GONE);
        } else {
            setOnClickListener(R.id.showBtn);

            setOnClickListener(R.id.maskBar);

            cameraNode = getView(R.id.cameraNode);
        }

        // 初始化弹出菜单
        heyChatMenu = new ChatButtonController(getView(R.id.heyChatRootNode),
                new CircleImageEditListener(this));

        viewPager = (LViewPager) getView(R.id.jPager);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        // Keeps two pages on each side of the current one in memory so neighbouring posts need not
        // be rebuilt while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(this);

        // For the user's own posts, name and avatar come from the cached user. For anyone else
        // they come from the friend table, and the intent values are kept if no row is found or
        // the lookup throws.
        if (fromId.equals(PribeLorApplication.getCachedUser().getUserId())) {
            fromName = PribeLorApplication.getCachedUser().getUserName();
            fromAvatar = PribeLorApplication.getCachedUser().getUserIcon();
        } else {
            try {
                // The id column is matched against the TripleDes-encrypted sender id, not the
                // plain one.
                FriendBean followUser = DbHelper.queryFirst(
                        this,
                        FriendBean.getTableNameToUser(this),
                        FriendBean.class,
                        "id = ?",
                        new String[] { TripleDesCipher.encrypt(fromId) });
                if (followUser != null) {
                    fromName = followUser.getFriendName();
                    fromAvatar = followUser.getAvatar();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        List<CircleMessageBean> dataList = null;
        /** 优先加载帖子消息列表 */
        if (isFromCache) {
            // Each cached item is wrapped in a CircleMessageBean that carries the sender name and
            // avatar resolved above.
            List<MyCircleMessageItemBean> cacheList = cachedMessages.getData();
            dataList = new ArrayList<CircleMessageBean>();

            for (MyCircleMessageItemBean got : cacheList) {
                CircleMessageBean item = new CircleMessageBean(got, fromName,
                        fromAvatar);
                dataList.add(item);
            }
        } else {
            dataList = loadCachedMessages();
        }

        // An empty or null list closes the screen. When the data came from the database, the
        // sender's history rows are deleted first so the stale entry is removed.
        if (dataList == null || dataList.size() <= 0) {
            if (!isFromCache) {
                SessionManager.getDbHelper(this).delete(
                        CircleHistoryBean.getTableNameToUser(this),
                        "fromId = ?", new String[] { fromId });
            }

            showShort(getString(R.string.data_invalid_text));
            // finish() does not stop onCreate, so the delayed camera message and markAsRead still
            // run after this returns.
            finish();
        } else {
            CircleMessageBean firstMsg = dataList.get(0);
            pagerAdapter = new CircleMessageAdapter(this, dataList, this,
                    fromName, fromAvatar);
            viewPager.setAdapter(pagerAdapter);

            // The label is set from the first post because setCurrentItem below may not fire
            // onPageSelected when defaultPosition is 0.
            updateMoreButton(firstMsg);

            viewPager.setCurrentItem(defaultPosition);
        }
    }

    /** 更新弹出菜单的按钮文本 */
    void updateMoreButton(CircleMessageBean message) {
        // On the user's own post the chat menu is disabled and the action reads as delete; on
        // other posts the menu is shown and the action reads as complaint.
        if (PribeLorApplication.getUser(this).getId()
                .equals(message.getFromId())) {
            heyChatMenu.disable();
            moreButton.setText(getResources().getString(
                    R.string.live_more_button_1_delete));
        } else {
            heyChatMenu.showButton();
            moreButton.setText(getResources().getString(R.string.live_more_button_1_complaint));
        }
    }

    /** 加载本地消息记录 */
    private List<CircleMessageBean> loadCachedMessages() {
        // Reads this sender's posts from the local database and, when any exist, requests their
        // praise data.
        ChatMessageDao dao = new ChatMessageDao(this);
        List<CircleMessageBean> dataList = dao.getCircleMessages(fromId);

        String circleIds = "";
        if (dataList != null) {
            // Builds the id list with a trailing comma; ids 5 and 9 give "5,9,".
            for (CircleMessageBean item : dataList) {
                circleIds = circleIds + item.getId() + ",";
            }

            loadPraiseList(circleIds);
        }
        return dataList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setFullScreen(this);
        setContentView(R.layout.activity_circle_message_preview);

        // Static flag, so other code can tell whether this screen is open; onDestroy clears it.
        isActive = true;

        // The first-use tip shows until it is tapped, which saves the cache key and hides it.
        boolean showTip = queryCache("CIRCLE_MESSAGE_FIRST_ENTER_TIP") == null;
        /** 第一次进入提示 */
        if (showTip) {
            setOnClickListener(R.id.firstTipView).setVisibility(ViewGroup.VISIBLE);
        } else {
            getView(R.id.firstTipView).setVisibility(ViewGroup.GONE);
        }

        // A negative position, such as -1, becomes 0.
        this.defaultPosition = Math.max(getIntentToInt("defaultPosition"), 0);
        this.fromId = getIntentToString("fromId");
        this.fromName = getIntentToString("fromName");
        this.fromAvatar = getIntentToString("fromAvatar");

        isFromCache = getIntent().getBooleanExtra("isCacheData", false);
        if (isFromCache) {
            try {
                cachedMessages = (MyCircleMessageBean) getIntent()
                        .getSerializableExtra("mcm");
            } catch (Exception e) {
                // A failed cast of the cached extra clears fromId so the empty-id check below
                // closes the screen.
                fromId = null;
                e.printStackTrace();
            }
        }

        if (StringUtils.isEmpty(fromId)) {
            showShort(getString(R.string.data_loading_error_text));
            finish();
        } else {
            helper = new ProgressMask(this);
            // initViews must run before the delayed message and markAsRead, because it sets up
            // cameraNode, fromName and fromAvatar.
            this.initViews();
            // 1s 后隐藏相机按钮区域
            this.securityHandler.sendMessageDelayed(
                    this.securityHandler.obtainMessage(1), 1000);

            markAsRead();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;

        // Both are null when onCreate finished early, hence the checks.
        if (heyChatMenu != null) {
            heyChatMenu.release();
        }

        if (pagerAdapter != null) {
            pagerAdapter.clearImageCache();
        }

        cachedMessages = null;
    }

    public static boolean isActive = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only the first back-key event closes the screen with the custom animation; repeated
        // events from a held key go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finishAnim(R.anim.fade_in, R.anim.push_left_out);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finishAnim(R.anim.fade_in, R.anim.push_left_out);
            break;
        case R.id.firstTipView:
            saveCache("CIRCLE_MESSAGE_FIRST_ENTER_TIP",
                    "FALSE");
            v.setVisibility(View.GONE);
            break;
        case R.id.headImage:
        case R.id.vTime:
        case R.id.name:
            // Avatar, time and name views carry the page index in their tag, which opens that
            // post's author profile.
            openUserProfile(StringUtils.parseInt(
                    String.valueOf(v.getTag()), -1));
            break;
        case R.id.praise:
            onPraiseClicked((TextView) v);
            break;
        case R.id.imageNode:
            downloadImage((ImageView) v.findViewById(R.id.image1),
                    v.findViewById(R.id.progress));
            break;
        case R.id.moreBtn:
            showMoreMenu();
            break;

        case R.id.shareWXFriend:
            shareToWeChatMoments();
            break;
        case R.id.shareWX:
            shareToWeChat();
            break;
        case R.id.shareSina:
            shareToSina();
            break;
        case R.id.shareQQ:
            shareToQq();
            break;
        case R.id.shareQQFriend:
            shareToQqFriends();
            break;
        case R.id.recommendBtn:
            recommendPost();
            break;
        case R.id.button1:
            onMoreAction();
            break;
        case R.id.button2:
        case R.id.shareCancel:
        case R.id.maskBar2:
            // Cancel, the second button and the mask close whichever menu is open, checking the
            // share menu first.
            if (shareNode.getVisibility() == View.VISIBLE) {
                hideShareMenu();
            } else {
                toggleMoreMenu(false);
            }
            break;
        case R.id.button3:
            showShareMenu();
            break;
        case R.id.cameraBtn:
            pickImage();
            break;
        case R.id.showBtn:
            showCameraNode();
            break;
        case R.id.maskBar:
            hideCameraNode();
            break;
        }
    }

    @Override
    protected synchronized void receiver(Context context, Intent intent) {
        if ("MESSAGE_IMAGE_DOWNLOAD_SUCCESS".equals(intent
                .getAction())) {
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Reads the pager's current item rather than the position argument; both identify the
        // newly selected page.
        CircleMessageBean item = pagerAdapter.getBean(viewPager
                .getCurrentItem());
        updateMoreButton(item);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void handleMessage(int what, Object message) {
        switch (what) {
        // Sent one second after start-up to hide the camera area; cameraNode is null on the user's
        // own posts.
        case 1:
            if (cameraNode != null) {
                cameraNode.setVisibility(View.GONE);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 matches the request code used in pickImage, and cancelled picks are ignored.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            onImagePicked(data);
        }
    }

    /** 打开用户资料 */
    private void openUserProfile(int ci) {
        UserInfoBean cUser = PribeLorApplication.getUser(this);
        CircleMessageBean item = pagerAdapter.getBean(ci);
        // Returns for the user's own posts, unknown pages and posts without a huid, so no profile
        // opens.
        if (item == null || cUser.getUserId().equals(item.getFromId())
                || StringUtils.isEmpty(item.getHuid())) {
            return;
        }

        FriendDao fDao = new FriendDao(this);
        String encryptedId = "";
        try {
            // The friend table stores ids encrypted, so the sender id is encrypted for the query;
            // a failure is only logged.
            encryptedId = TripleDesCipher.encrypt(item.getFromId());
        } catch (CryptoException e) {
            e.printStackTrace();
        }

        FriendBean friend = fDao.queryFirst(FriendBean.getTableNameToUser(this),
                "id = ?", FriendBean.class, encryptedId);
        // For a sender who is not a friend, a FriendBean is built from the post's own fields, and
        // an unparsable gender becomes 0.
        if (friend == null) {
            friend = new FriendBean();
            friend.setAlias(null);
            friend.setAvatar(item.getFromAvatar());
            friend.setGender(StringUtils.parseInt(item.getGender(), 0));
            friend.setName(item.getFromName());
            friend.setHuid(item.getHuid());
            friend.setId(item.getFromId());
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user", friend);

        intent(OthersPersonCenterActivity.class, params);
    }

    /** 加精 */
    private void recommendPost() {
        // Closes the more menu and its mask before acting.
        toggleMoreMenu(false);

        CircleMessageBean post = pagerAdapter.getBean(viewPager
                .getCurrentItem());
        if (post == null) {
            return;
        }

        // The task name includes the post id, one per post. The success toast appears at once,
        // without waiting for the task's result.
        BasicService.startTask(this, "recommend_post_" + post.getId(),
                new CirclePostRecommendTask(this, post.getId() + ""));
        showShort("加精成功");
    }

    /** 分享到新浪微博 */
    private void shareToSina() {
        hideShareMenu();

        // Each share method closes the share menu and sends the current post's URL; only the Weibo
        // and QQ variants report back through shareListener.
        ShareUtils.shareTextToWeibo(this,
                pagerAdapter.getBean(viewPager.getCurrentItem()).getUrl(),
                shareListener);
    }

    /** 分享到QQ */
    private void shareToQq() {
        hideShareMenu();

        ShareUtils.shareAppToQZone(this,
                pagerAdapter.getBean(viewPager.getCurrentItem()).getUrl(),
                shareListener);
    }

    /** 分享给QQ好友 */
    private void shareToQqFriends() {
        hideShareMenu();

        ShareUtils.shareAppToQQ(this,
                pagerAdapter.getBean(viewPager.getCurrentItem()).getUrl(),
                shareListener);
    }

    /** 分享给微信好友 */
    private void shareToWeChat() {
        hideShareMenu();

        ShareUtils.shareImageToWeChat(this,
                pagerAdapter.getBean(viewPager.getCurrentItem()).getUrl(), "");
    }

    /** 分享到朋友圈 */
    private void shareToWeChatMoments() {
        hideShareMenu();

        ShareUtils.shareCachedImageToWeChatTimeline(this,
                pagerAdapter.getBean(viewPager.getCurrentItem()).getUrl(), " ");
    }

    /** 显示分享菜单 */
    private void showShareMenu() {
        // Fades the more menu while leaving the mask in place, then slides in the share menu over
        // 150 ms.
        toggleMoreMenu(true);

        AnimationSet animation = AnimationFactory.createSetAnimation(150);
        shareNode.setVisibility(View.VISIBLE);// 设置显示
        shareNode.startAnimation(animation);
    }

    /** 隐藏分享菜单 */
    private void hideShareMenu() {
        // Fades the mask out and hands it to CircleHideViewTask after 120 ms, while the share menu
        // fades over 150 ms.
        View maskNode = getView(R.id.maskBar2);
        ViewAnimator.animateAlpha(maskNode, 1f, 0f,
                new CircleHideViewTask(this, 120, maskNode));

        Animation animation = AnimationFactory.createFade(150);
        animation.setAnimationListener(new CirclePreviewAnimListener(this));
        shareNode.startAnimation(animation);
    }

    /** 显示更多点击菜单 */
    private void showMoreMenu() {
        View maskNode = getView(R.id.maskBar2);
        // The mask is made visible before its alpha animates from 0 to 1, so it appears in place
        // of the page underneath.
        maskNode.setVisibility(View.VISIBLE);
        ViewAnimator.animateAlpha(maskNode, 0f, 1f,
                new DelayedAnimation(120));

        AnimationSet animation = AnimationFactory.createSetAnimation(150);
        moreNode.setVisibility(View.VISIBLE);// 设置显示
        moreNode.startAnimation(animation);
    }

    private void onMoreAction() {
        toggleMoreMenu(false);
        CircleMessageBean item = pagerAdapter.getBean(viewPager
                .getCurrentItem());
        if (item == null) {
            showShort(getString(R.string.list_data_invalid_text));
        } else {
            // The user's own post leads to a delete confirmation; any other post opens the report
            // screen with its id.
            if (PribeLorApplication.getUser(this).getId()
                    .equals("" + item.getFromId())) {
                confirmDelete(item);
            } else {
                toggleMoreMenu(false);

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("postId", item.getId() + "");
                intent(InformAgainstActivity.class, params,
                        R.anim.push_right_in, R.anim.fade2_out_08);
            }
        }
    }

    private void showCameraNode() {
        // Swaps the show button for the mask and scales the camera area in; only reachable for
        // other users' posts, where cameraNode is set.
        getView(R.id.showBtn).setVisibility(View.GONE);
        getView(R.id.maskBar).setVisibility(View.VISIBLE);

        cameraNode.setVisibility(View.VISIBLE);
        ViewAnimator.animateScale(cameraNode, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0, new DelayedAnimation(150));
    }

    private void hideCameraNode() {
        getView(R.id.maskBar).setVisibility(View.GONE);
        getView(R.id.showBtn).setVisibility(View.VISIBLE);

        // Restores the show button and scales the camera area out, handing it to
        // CircleHideViewTimerTask after 150 ms.
        ViewAnimator.animateScale(cameraNode, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                new CircleHideViewTimerTask(this, 150));
    }

    /** 打开本地相册 */
    private void pickImage() {
        try {
            // Asks for any openable image; if no app can handle the request the exception is
            // caught and a toast is shown.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");

            startActivityForResult(intent, 1001);
        } catch (Exception e) {
            showShort(getString(R.string.open_camera_error_text));
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends page tracking under the class's simple name, matching the name started in onResume.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full-screen mode is reapplied on each resume, not only in onCreate.
        AppUtils.setFullScreen(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }
}
