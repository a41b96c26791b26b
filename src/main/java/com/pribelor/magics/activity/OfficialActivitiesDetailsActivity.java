/*
 * Shows one official activity: a header with the cover, remaining days, heat count and hot/new
 * sort tabs, a pull-to-refresh list whose rows each hold one or two posts, and a full-screen pager
 * that previews those posts. The static activityBean must be set before launch; onCreate finishes
 * at once without it. requestMessages fetches pages using the current sortMode, and updateList
 * feeds the rows to the list adapter and then rebuilds the pager by flattening those rows in
 * order. Delayed handler messages connect the steps: 1 starts a refresh and 2 reveals the pager.
 * The connectivity and login broadcasts drive the retry and deferred-join logic.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.CircleMessagePagerAdapter;
import com.pribelor.magics.adapter.OfficialActivitiesAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.audio.ProgressMask;
import com.pribelor.magics.callback.LoginHelper;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.entity.ArSceneTypeBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.OfficialActivitiesBean;
import com.pribelor.magics.entity.PublicCircleBean;
import com.pribelor.magics.entity.PublicCircleDetailsBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.capture.CameraPhotoHandler;
import com.pribelor.magics.utils.DepthPageTransformer;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.utils.ShareUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.pribelor.magics.view.ChatButtonController;
import com.pribelor.magics.view.ImageOverView;
import com.pribelor.magics.view.LViewPager;
import com.pribelor.magics.view.PullToRefreshTextHeader;
import com.pribelor.magics.view.PullToRefreshView;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BasicActivity;
import com.dratatec.basic.BasicService;
import com.dratatec.basic.anim.AnimationFactory;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;
import com.dratatec.basic.dialog.DialogUtil;
import com.dratatec.basic.http.ContentTypes;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.CpuInfo;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.util.Sequence;
import com.dratatec.basic.util.StringUtils;
import com.dratatec.basic.util.ViewMeasureUtil;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The screen has layered overlays: the image pager, the "more" menu and the share menu, with
 * maskBar2 under the menus. Back-key and click handling always close the topmost layer first.
 */
public class OfficialActivitiesDetailsActivity extends BasicActivity
{
    /**
     * Preview pager whose pages are the flattened list rows. Its visibility is the test for
     * "preview open" in onKeyDown, onResume and updateMoreButton.
     */
    LViewPager pager;
    View moreNode;
    View shareNode;
    OfficialActivitiesAdapter detailAdapter;
    /**
     * Created in onCreate and kept for the lifetime of the screen.
     */
    ProgressMask shareHelper;
    CircleMessagePagerAdapter pagerAdapter;
    /**
     * Created in onCreate with a maximum of 30.
     */
    Sequence executor;
    private ImageLoader bitmapLoader;
    PullToRefreshView refreshView;
    /**
     * Floating chat button controller. It is shown only while the pager is visible and the current
     * page belongs to another user, and it is disabled in onDestroy.
     */
    private ChatButtonController heyChatPanel;
    boolean isRefreshing;
    /**
     * Chooses which action runs after a successful login: true opens the group chat, false joins
     * the group. It is set just before startAsyncTask(10) on the two buttons.
     */
    boolean isGroupChat;
    /**
     * 加入（创建）群聊组队中
     */
    boolean isJoining;

    /**
     * 是否待登录成功后再执行加入（创建）操作
     */
    boolean pendingLoginAction;

    /**
     * Shared with the caller that opens this screen, and must be assigned before launch. onResume
     * also increments its msg_num in place, so the caller sees the updated count.
     */
    public static OfficialActivitiesBean activityBean;
    private TextView actionButton;
    private TextView heatText;
    private View tabIndicator;
    /**
     * 1 means the hot tab and 0 means the new tab. It is sent with every message request, and the
     * tab indicator sits at 0 or at half the screen width plus one to match.
     */
    private int sortMode = 1;
    boolean isLoading;

    /**
     * Each callback is built with this activity, so it can act on the screen when its request or
     * share completes.
     */
    private HttpCallback requestCallback = new LoadPublicCircleDetailsTask(this);
    private PlatformActionListener shareListener = new ShareCallback(this);

    /**
     * Registered in onCreate through setAsynchronous and started with task id 10 from the join and
     * group chat buttons.
     */
    private AsyncCallback asyncCallback = new JoinGroupTask(this);


    HttpCallback messageCallback = new DeletePublicCircleTask(this);

    /**
     * Listens for two broadcasts, connectivity changes and the chat login success action, both of
     * which receiver dispatches. The camera photo handler is added as a protocol before any view
     * exists.
     */
    public OfficialActivitiesDetailsActivity()
    {
        super(ConnectivityManager.CONNECTIVITY_ACTION, "message:ease_mob_login_success_action");
        addProtocol(new CameraPhotoHandler(this));
    }

    /**
     * Must run after setContentView and after bitmapLoader is created, because bindHeadView loads
     * the cover through it.
     */
    private void initViews()
    {
        setOnClickListener(R.id.closeImageView);
        setOnClickListener(R.id.maskBar2);

        setOnClickListener(R.id.button1);//删除、举报
        setOnClickListener(R.id.button2);//取消

        setOnClickListener(R.id.moreBtn); //更多选择

        moreNode = getView(R.id.moreNode);

        setOnClickListener(R.id.button3);//分享

        shareNode = getView(R.id.shareNode);
        setOnClickListener(R.id.shareSina);
        setOnClickListener(R.id.shareQQ);
        setOnClickListener(R.id.shareWX);
        setOnClickListener(R.id.shareWXFriend);
        setOnClickListener(R.id.shareQQFriend);
        setOnClickListener(R.id.shareCancel);
        setOnClickListener(R.id.joinBtn);//加入
        setOnClickListener(R.id.groupChat);

        heyChatPanel = new ChatButtonController(getView(R.id.heyChatRootNode), new ShareClickListener(this));
        heyChatPanel.hideButton();

        // setOnClickListener returns the view, so this fetches button1 (already registered above)
        // for updateMoreButton to relabel as delete or complaint.
        actionButton = (TextView) setOnClickListener(R.id.button1);

        getView(R.id.recommendBtn).setVisibility(View.GONE);

        // The refresh container supplies the pull-down refresh and the paging load-more callbacks.
        // Both listeners receive this activity.
        refreshView = (PullToRefreshView) this.getView(R.id.lListView);
        refreshView.setHeadAnimation(new PullToRefreshTextHeader());
        refreshView.setOnRefreshAllListener(new OfficialDetailsRefreshListener(this));
        refreshView.setOnLoadPagingListener(new OfficialDetailsLoadMoreListener(this));

        // 预览图片
        pager = (LViewPager) this.getView(R.id.jPager);
        // Keeps two pages on each side alive, so neighbouring previews are not rebuilt on every
        // swipe.
        pager.setOffscreenPageLimit(2);
        pager.setPageTransformer(true, new DepthPageTransformer());
        pager.setOnPageChangeListener(new ViewPagerChangeListener(this));

        ListView v = (ListView) this.getView(R.id.lListView1);
        // Inflating with the list as parent but attach false gives the header proper layout
        // params. addHeaderView with false makes it non-selectable, so list positions seen by the
        // adapter exclude it.
        View view = getLayoutInflater().inflate(R.layout.official_activities_details_head_view, v, false);
        this.bindHeadView(view);
        v.addHeaderView(view, null, false);

        // The adapter starts empty. Rows arrive through updateList once the first refresh returns.
        detailAdapter = new OfficialActivitiesAdapter(this, new ArrayList<PublicCircleDetailsBean[]>(), this);
        v.setAdapter(detailAdapter);

        // Must follow the adapter creation because it reads detailAdapter.getData(). It gives the
        // pager an (empty) adapter, so later getItem calls always have one.
        refreshPagerData();

        refreshView.setOnScrollListener(detailAdapter.newScrollListener());

        // Message 1 starts the first refresh one second after layout, and only if the screen is
        // not busy and no refresh is running.
        securityHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * 进入创建者详情
     * @param position 圈子子项位置
     */
    private void openSenderProfile(int position)
    {
        // Does nothing for the user's own post or when the sender has no huid. Otherwise it opens
        // the sender's profile, preferring the local friend record.
        UserInfoBean user = PribeLorApplication.getUser(this);
        PublicCircleBean bean = pagerAdapter.getItem(position);
        if (bean != null && !user.getUserId().equals(bean.getSender_id() + "") && !StringUtils.isEmpty(Integer.valueOf(bean.getSender_huid())))
        {
            String uid = bean.getSender_id() + "";

            FriendDao dao = new FriendDao(this);

            FriendBean bean2 = dao.findOne(FriendBean.getTableNameToUser(this), "id = ?", FriendBean.class, uid);
            // When the sender is not in the local friend table, a FriendBean is assembled from the
            // post's sender fields so the profile screen still has a name, avatar, gender and ids.
            if (bean2 == null)
            {
                bean2 = new FriendBean();
                bean2.setAlias(null);
                bean2.setAvatar(bean.getSender_avatar());
                bean2.setGender(bean.getSender_gender());
                bean2.setName(bean.getSender_name());
                bean2.setHuid(bean.getSender_huid() + "");
                bean2.setId(uid);
            }

            Map<String, Object> data2 = new HashMap<String, Object>();
            data2.put("user", bean2);
            intent(OthersPersonCenterActivity.class, data2);
        }
    }

    /**
     * position is the list row and index the slot in that row (0 left, 1 right). An empty slot
     * shows an error and closes any preview instead.
     */
    private void openPreview(int position, int index)
    {
        if (detailAdapter.getItem(position)[index] == null)
        {
            showShort(getString(R.string.list_data_invalid_text));
            closePreview();
            return;
        }
        ImageOverView moveView = (ImageOverView) getView(R.id.moveView);
        moveView.setUseImageSrcBitmap(false);
        moveView.setCurrentAnimType(-1);
        moveView.setAnimFinishedAutoHide(true);

        View rootNode = getView(R.id.rootNode);

        // Only devices with four or more cores take a snapshot of the whole screen for the zoom-in
        // overlay. Slower devices just go full screen and skip the animation.
        if (CpuInfo.getCpuCount() >= 4)
        {
            Bitmap bm = null;
            try
            {
                rootNode.buildDrawingCache();
                bm = rootNode.getDrawingCache();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            AppUtils.setFullScreen(this);

            if (bm != null && !bm.isRecycled())
            {
                // The drawing cache is copied to an RGB_565 bitmap, so the overlay owns its own
                // pixels independent of the view's cache. The overlay then animates for 350 ms and
                // hides itself when done.
                moveView.setBitmap(bm.copy(Bitmap.Config.RGB_565, true));
                moveView.setVisibility(View.VISIBLE);
                moveView.startOverAnim(350);
            }
        }
        else
        {
            AppUtils.setFullScreen(this);
        }

        // Each row contributes two pages to the flattened pager list, so row 3 slot 1 becomes page
        // 3*2+1 = 7.
        pager.setCurrentItem((position * 2) + index, false);
        updateMoreButton((position * 2) + index);
        // Message 2 reveals the pager 35 ms later, giving the overlay animation a moment to start
        // first.
        securityHandler.sendEmptyMessageDelayed(2, 35);

        getView(R.id.closeImageView).setVisibility(View.VISIBLE);
        getView(R.id.moreBtn).setVisibility(View.VISIBLE);
    }

    /***
     * 绑定头部信息
     *
     * @param view
     */
    private void bindHeadView(View view)
    {
        view.findViewById(R.id.hotBtn).setOnClickListener(this);
        view.findViewById(R.id.newBtn).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.acName)).setText(activityBean.getName());

        ImageView image = (ImageView) view.findViewById(R.id.coverImage);
        int w = AppUtils.getScreenWidth(this);
        // The cover keeps a fixed ratio to the screen width: for a 1080 px wide screen the height
        // is (int)(0.5555556*1080) = 600.
        int h = (int) (0.5555556F * w);
        ViewMeasureUtil.setSize(image, w, h);
        String nameFormat = FileNameUtil.toFileName(activityBean.getCover_image_url());

        ImageRequest request = new ImageRequest("official_head_image", activityBean.getCover_image_url(), image, nameFormat,
                0);

        bitmapLoader.load(request);

        String timeInfo = getString(R.string.finished_text);
        String formatN = getString(R.string.end_n_days_text);

        // 剩余天数
        long now = activityBean.getExpire_time() - System.currentTimeMillis();
        if (now <= 0)
        {
            getView(R.id.joinBtn).setVisibility(View.GONE);
            getView(R.id.groupChat).setVisibility(View.GONE);
        }
        else
        {
            getView(R.id.joinBtn).setVisibility(View.VISIBLE);
            getView(R.id.groupChat).setVisibility(View.VISIBLE);

            // Partial days round up: 1.5 days left gives ceil(1.5) = 2, and even 1 ms left shows 1
            // day.
            timeInfo = (int) Math.ceil((now * 1f) / (1000 * 60 * 60 * 24f)) + formatN;
        }

        ((TextView) view.findViewById(R.id.acTime)).setText(timeInfo);
        ((TextView) view.findViewById(R.id.acDescription)).setText(activityBean.getDescription());
        heatText = (TextView) view.findViewById(R.id.acHeat);
        heatText.setText(String.valueOf(activityBean.getMsg_num()));

        tabIndicator = view.findViewById(R.id.tabSelectedNode);
        // Each tab takes half the width minus one pixel. The new tab's indicator position is half
        // plus one, leaving a two pixel gap between the tabs.
        ViewMeasureUtil.setSize(tabIndicator, AppUtils.getScreenWidth(this) / 2 - 1,
                (int) AppUtils.dipToPx(this, 4));
    }

    /**
     * 更新更多按钮状态
     *
     * @param position
     */
    final void updateMoreButton(int position)
    {
        UserInfoBean user = PribeLorApplication.getUser(this);
        PublicCircleBean data = pagerAdapter.getItem(position);
        if (user.getId().equals(data.getSender_id() + ""))
        {
            heyChatPanel.hideButton();
            actionButton.setText(getResources().getString(R.string.live_more_button_1_delete));
        }
        else
        {
            if (pager.getVisibility() == View.VISIBLE)
            {
                heyChatPanel.showButton();
            }
            actionButton.setText(getResources().getString(R.string.live_more_button_1_complaint));
        }
    }

    /**
     * 预览图片
     *
     * @param view
     * @param progressBar
     */
    private void handleImageClick(ImageView view, View progressBar)
    {

        if (pagerAdapter != null)
        {

            UserInfoBean user = PribeLorApplication.getUser(this);
            PublicCircleBean data = pagerAdapter.getItem(pager.getCurrentItem());

            if ("404".equals(view.getTag(R.id.tag1)))
            {
                showShort(getString(R.string.this_circle_has_been_deleted_text));
                return;
            }
            else
            {
                if (data != null && !user.getId().equals(data.getSender_id() + ""))
                {
                    // The original picture is cached under IMAGE_CACHE_PATH with a file name
                    // derived from its remote name. The same path is used by the Weibo and WeChat
                    // shares.
                    String pathName = Constant.IMAGE_CACHE_PATH
                            + File.separator
                            + FileNameUtil.toFileName(data
                            .getSource_pic_name());

                    // The file is on disk but this page has not marked it loaded, so only the chat
                    // tip is shown. Otherwise the source load starts if needed and the loading
                    // toast appears.
                    if (new File(pathName).exists()
                            && !pagerAdapter.isImageLoaded(
                            data.getSource_pic_name(),
                            pager.getCurrentItem()))
                    {
                        heyChatPanel.showTip();
                    }
                    else
                    {
                        if (!pagerAdapter.isImageLoaded(
                                data.getSource_pic_name(),
                                pager.getCurrentItem()))
                        {
                            pagerAdapter.loadSourcePic(pager.getCurrentItem(),
                                    view, progressBar, data);
                        }
                        showShort(getString(R.string.image_loading_text));
                    }
                }
            }

        }
    }

    /**
     * 点赞
     *
     * @param view
     */
    private void onPraiseClick(TextView view)
    {
        // The praise view sits two levels below the row, and the row's image1 carries the "404"
        // tag used to mark a deleted post.
        ViewGroup v = (ViewGroup) view.getParent().getParent();
        if (v != null)
        {
            View image1 = v.findViewById(R.id.image1);
            if (image1 != null && "404".equals(image1.getTag(R.id.tag1)))
            {//说明这个圈子已删除
                showShort(getString(R.string.this_circle_has_been_deleted_text));
                return;
            }
        }

        // The view's tag holds the pager position of the post. An unparsable tag becomes -1.
        int position = StringUtils.parseInt(String.valueOf(view.getTag()), -1);
        PublicCircleBean data = pagerAdapter.getItem(position);
        if (data != null && data.getPraised() <= 0)
        {
            data.setPraise_num(data.getPraise_num() + 1);
            data.setPraised(1);
            view.setText(String.valueOf(data.getPraise_num()));

            // praised was set to 1 just above, so this branch always picks the on icon here.
            if (data.getPraised() > 0)
            {
                view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_on_ic, 0, 0, 0);
            }
            else
            {
                view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_off_ic, 0, 0, 0);
            }

            Map<String, String> map = new HashMap<String, String>();
            map.put("access_token", PribeLorApplication.getCurrentUser().getAccessToken());
            map.put("hmsg_id", data.getId() + "");

            // The content type is set globally right before postJson, so the JSON body of
            // access_token and hmsg_id is sent as application/json.
            ContentTypes.setContentType("application/json");

            // PraiseTask receives the same bean that was just changed, so it can act on that post
            // when the reply arrives.
            HttpClient2.postJson(ServiceCodes.getPraiseCode(), this, AppUtils.getGson().toJson(map),
                    new PraiseTask(this, data));
        }

    }

    /***
     * 确认删除消息
     *
     * @param bean
     */
    private void confirmDelete(PublicCircleBean bean)
    {
        DialogUtil.showConfirm(this, getString(R.string.operation_tips_text),
                getString(R.string.you_sure_you_want_to_delete_this_activities), new DeleteLiveImageTask(this, bean));
    }

    /**
     * 打开图片编辑
     *
     * @param path       原图路径
     * @param remoteName 原图远程名称
     * @param gifArText  AR文本
     */
    final void openPhotoEdit(String toId, String toName, String toAvatar, String path, String remoteName,
                             String gifArText)
    {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("path", path);
        data.put("toName", toName);
        data.put("toAvatar", toAvatar);
        data.put("functionState", "chat");
        data.put("toId", toId);
        if (remoteName != null)
        {
            data.put("imageUrl", remoteName);
            data.put("gifArText", gifArText);
            data.put("isReplyKey", true);
        }
        intent(PhotoEditActivity.class, data);
    }

    /**
     * fast skips fading the mask. showShareMenu uses that so the mask stays up while the share
     * menu replaces this one. The menu itself always fades out over 150 ms.
     */
    private void hideMoreNode(boolean fast)
    {
        if (!fast)
        {
            View maskBar = this.getView(R.id.maskBar2);
            ViewAnimator.animateAlpha(maskBar, 1, 0, new HideDetailsViewTask(this, 120, maskBar));
        }
        Animation anim = AnimationFactory.createHideAnimation(150);
        anim.setAnimationListener(new HideDetailsAnimationListener(this));
        moreNode.startAnimation(anim);

    }

    /***
     * 请求更多
     */
    void requestMessages(int[] range)
    {
        // range selects the slice of messages, and sortMode picks hot or new ordering. The access
        // token is read at call time, so it reflects the current login.
        String url = ServiceCodes.getOfficialActivitiesMessageCode(PribeLorApplication.getCurrentUser().getAccessToken(),
                activityBean.getId(), range, sortMode);
        HttpClient2.request(this, url, requestCallback);
    }

    /***
     * 刷新图片浏览数据
     */
    private void refreshPagerData()
    {
        List<PublicCircleDetailsBean[]> list = detailAdapter.getData();
        List<PublicCircleBean> newList = new ArrayList<PublicCircleBean>();
        if (list.size() > 0)
        {
            for (PublicCircleDetailsBean[] bean : list)
            {
                newList.add(bean[0]);
                if (bean[1] != null)
                {
                    newList.add(bean[1]);
                }
            }
        }

        if (pagerAdapter != null)
        {
            // The old pager adapter is released before being replaced, so its loaded images are
            // not held alongside the new adapter's.
            pagerAdapter.release();
        }
        pagerAdapter = new CircleMessagePagerAdapter(this, newList, this);
        pager.setAdapter(pagerAdapter);
    }

    /**
     * 更多
     */
    private void showMoreNode()
    {
        // The mask is made visible before its alpha animation so the fade from 0 to 1 can be seen.
        // The menu then animates in over 150 ms.
        View maskBar = getView(R.id.maskBar2);

        maskBar.setVisibility(View.VISIBLE);
        ViewAnimator.animateAlpha(maskBar, 0, 1, new DelayedAnimation(120));

        AnimationSet anim = AnimationFactory.createShowAnimation(150);
        moreNode.setVisibility(View.VISIBLE);
        moreNode.startAnimation(anim);
    }

    /**
     * 关闭图片预览
     */
    final void closePreview()
    {
        pager.setVisibility(View.GONE);
        heyChatPanel.hideButton();

        getView(R.id.closeImageView).setVisibility(View.GONE);
        getView(R.id.moreBtn).setVisibility(View.GONE);

        getView(R.id.maskBar1).setVisibility(View.GONE);
        getView(R.id.progress2).setVisibility(View.GONE);
        getView(R.id.progressBar1).setVisibility(View.GONE);
        this.getWindow().getDecorView().setSystemUiVisibility(0);

        securityHandler.postDelayed(new RefreshDetailsRunnable(this), 300);
    }

    /**
     * 推荐当前图片
     */
    private void recommendPost()
    {
        hideMoreNode(false);
        PublicCircleBean data = pagerAdapter.getItem(pager.getCurrentItem());
        if (data != null)
        {
            BasicService.runTask(this, "recommend_post_" + data.getId(), new RecommendPostTask2(this, data.getId() + ""));
            showShort("成功");
        }
    }

    /**
     * 更多按钮
     */
    private void onMoreButtonClick()
    {
        hideMoreNode(false);
        PublicCircleBean data = pagerAdapter.getItem(pager.getCurrentItem());
        if (data != null)
        {
            UserInfoBean user = PribeLorApplication.getUser(this);
            if (user.getId().equals(data.getSender_id() + ""))
            {
                this.confirmDelete(data);
            }
            else
            {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("postId", String.valueOf(data.getId()));
                intent(InformAgainstActivity.class, map, R.anim.push_right_in, R.anim.fade2_out_08);
            }
        }
        else
        {
            showShort(getString(R.string.list_data_invalid_text));
        }
    }

    /**
     * 分享到SINA
     */
    private void shareToSina()
    {
        hideShareMenu();

        PublicCircleBean data = pagerAdapter.getItem(pager.getCurrentItem());
        String url = Constant.getActivitiesShareQQUrl(activityBean.getId() + "", data.getId() + "");
        String imagePath = Constant.IMAGE_CACHE_PATH + File.separator
                + FileNameUtil.toFileName(data.getSource_pic_name());
        ShareUtils.shareImageToWeibo(this, getString(R.string.app_name), url, imagePath,
                Constant.ACTIVITIES_SHARE_DESCRIPTION, shareListener);
    }

    /**
     * 分享给QQ好友
     */
    private void shareToQqFriend()
    {
        // The QQ shares pass the remote picture name instead of a local file path.
        hideShareMenu();
        PublicCircleBean data = pagerAdapter.getItem(pager.getCurrentItem());
        String url = Constant.getActivitiesShareQQUrl(activityBean.getId() + "", data.getId() + "");
        ShareUtils.shareToQQ(this, getString(R.string.app_name), data.getSource_pic_name(), url,
                Constant.ACTIVITIES_SHARE_DESCRIPTION, shareListener);
    }

    /**
     * 分享到QQ
     */
    private void shareToQq()
    {
        hideShareMenu();
        PublicCircleBean data = pagerAdapter.getItem(pager.getCurrentItem());
        String url = Constant.getActivitiesShareQQUrl(activityBean.getId() + "", data.getId() + "");
        ShareUtils.shareToQZone(this, getString(R.string.app_name), data.getSource_pic_name(), url,
                Constant.ACTIVITIES_SHARE_DESCRIPTION, shareListener);
    }
    /**
     * WXSceneSession sends the share to a single WeChat chat.
     */
    private void shareToWeChat()
    {
        hideShareMenu();
        PublicCircleBean data = pagerAdapter.getItem(pager.getCurrentItem());
        String imagePath = Constant.IMAGE_CACHE_PATH + File.separator
                + FileNameUtil.toFileName(data.getSource_pic_name());
        String url = Constant.getActivitiesShareWXUrl(activityBean.getId() + "", data.getId() + "");
        ShareUtils.shareWebpage(this, getString(R.string.app_name), url, imagePath, Constant.ACTIVITIES_SHARE_DESCRIPTION, SendMessageToWX.Req.WXSceneSession);

    }

    /**
     * WXSceneTimeline posts the same page to the WeChat moments feed instead of a single chat.
     */
    private void shareToWeChatFriend()
    {
        hideShareMenu();
        PublicCircleBean data = pagerAdapter.getItem(pager.getCurrentItem());
        String imagePath = Constant.IMAGE_CACHE_PATH + File.separator
                + FileNameUtil.toFileName(data.getSource_pic_name());
        String url = Constant.getActivitiesShareWXUrl(activityBean.getId() + "", data.getId() + "");
        ShareUtils.shareWebpage(this, getString(R.string.app_name), url, imagePath, Constant.ACTIVITIES_SHARE_DESCRIPTION, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * 显示分享菜单
     */
    private void showShareMenu()
    {
        hideMoreNode(true);
        AnimationSet anim = AnimationFactory.createShowAnimation(150);
        shareNode.setVisibility(View.VISIBLE);
        shareNode.startAnimation(anim);
    }

    /**
     * 隐藏分享菜单
     */
    private void hideShareMenu()
    {
        View maskBar = this.getView(R.id.maskBar2);
        ViewAnimator.animateAlpha(maskBar, 1, 0, new HideViewTask4(this, 120, maskBar));

        Animation anim = AnimationFactory.createHideAnimation(150);
        anim.setAnimationListener(new HideViewAnimationListener2(this));
        shareNode.startAnimation(anim);
    }

    /***
     * 显示图片层
     */
    private void showPager()
    {
        heyChatPanel.showButton();

        pager.setVisibility(View.VISIBLE);

        getView(R.id.closeImageView).setVisibility(View.VISIBLE);
        getView(R.id.moreBtn).setVisibility(View.VISIBLE);
    }

    /**
     * Message ids: 1 starts a refresh unless busy or already refreshing, 2 reveals the pager, 11
     * shows the joining overlay and restores the login, and 12 hides that overlay. Every message
     * is passed on to the base class afterwards.
     */
    @Override
    protected void handleMessage(int which, Object data)
    {
        if (which == 1)
        {
            if (!isBusy && !refreshView.isRefreshing())
            {
                refreshView.startRefresh();
            }
        }
        else if (which == 2)
        {
            showPager();
        }
        else if (which == 11)
        {
            getView(R.id.joiningNode).setVisibility(View.VISIBLE);

            LoginHelper.restoreUser(this);
        }
        else if (which == 12)
        {
            getView(R.id.joiningNode).setVisibility(View.GONE);
        }
        super.handleMessage(which, data);
    }

    /***
     * 绑定数据
     *
     * @param list
     */
    public void updateList(List<PublicCircleDetailsBean[]> list)
    {
        detailAdapter.setData(list);
        detailAdapter.notifyDataSetChanged();

        refreshPagerData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_activities_details);
        // The layout is set before the check, so the invalid data toast is shown over this screen
        // before it finishes.
        if (activityBean == null)
        {
            showShort(getString(R.string.data_invalid_text));
            finish();
        }
        else
        {
            this.bitmapLoader = new ImageLoader(this, 1, 1);
            startClickSleepTime(500);

            /**
             * 初始化委托加入群任务
             */
            this.setAsynchronous(asyncCallback);
            executor = Sequence.create();
            executor.setMax(30);

            shareHelper = new ProgressMask(this);

            initViews();
        }

    }

    @Override
    protected void onDestroy()
    {
        // Releases the chat button, the image loader and the list adapter's resources after the
        // base class teardown.
        super.onDestroy();
        if (heyChatPanel != null)
        {
            heyChatPanel.disable();
        }
        if (bitmapLoader != null)
        {
            bitmapLoader.release();
        }
        if (detailAdapter != null)
        {
            detailAdapter.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes one layer at a time: the more menu, then the share menu, then the preview,
        // and only then the screen. A repeat count of 0 ignores auto-repeat from a held key.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            if (moreNode.getVisibility() == View.VISIBLE)
            {
                hideMoreNode(false);
            }
            else if (shareNode.getVisibility() == View.VISIBLE)
            {
                hideShareMenu();
            }
            else if (pager.getVisibility() == View.VISIBLE)
            {
                closePreview();
            }
            else
            {
                finishAnim();
            }
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Page and session analytics are ended here and restarted in onResume with the same page
        // name.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // While the preview is open, full screen mode is restored on return.
        if (pager.getVisibility() == View.VISIBLE)
        {
            AppUtils.setFullScreen(this);
        }
        else if (LiveMessagePreviewActivity.pendingBean != null)
        {//刷新列表
            ViewHelper.setTranslationX(tabIndicator, AppUtils.getScreenWidth(this) / 2 + 1);
            sortMode = 0;
            securityHandler.sendEmptyMessageDelayed(1, 200);
            activityBean.setMsg_num(activityBean.getMsg_num() + 1);
            if (heatText != null)
            {
                heatText.setText(String.valueOf(activityBean.getMsg_num()));
            }
            LiveMessagePreviewActivity.pendingBean = null;
        }

        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onViewClick(View view)
    {
        // Row views store their position in the view tag, so the click handlers parse it back
        // before opening a preview or a profile.
        super.onViewClick(view);
        switch (view.getId())
        {
            case R.id.node1:
            {
                int position = StringUtils.parseInt(String.valueOf(view.getTag()), -1);
                openPreview(position, 0);
            }
            break;
            case R.id.headImage:
            case R.id.name:
            case R.id.vTime:
            {
                int position = StringUtils.parseInt(String.valueOf(view.getTag()), -1);
                openSenderProfile(position);
            }
            break;
            case R.id.imageNode:
            {
                handleImageClick((ImageView) view.findViewById(R.id.image1),
                        view.findViewById(R.id.progress));
            }
            break;
            case R.id.moreBtn:
                this.showMoreNode();
                break;
            case R.id.maskBar2:
            case R.id.shareCancel:
            case R.id.button2:
            {
                if (shareNode.getVisibility() == View.VISIBLE)
                {
                    hideShareMenu();
                }
                else
                {
                    hideMoreNode(false);
                }
            }
            break;
            case R.id.shareWX:
            {
                shareToWeChat();
                break;
            }
            case R.id.shareWXFriend:
            {
                shareToWeChatFriend();
                break;
            }
            case R.id.shareQQ:
            {
                shareToQq();
                break;
            }
            case R.id.shareQQFriend:
            {
                shareToQqFriend();
                break;
            }
            case R.id.shareSina:
            {
                shareToSina();
                break;
            }
            case R.id.button1:
            {
                this.onMoreButtonClick();
                break;
            }
            // isJoining blocks a second start while a join runs. isGroupChat records which action
            // to resume if a login has to finish first.
            case R.id.groupChat:
            {
                if (!isJoining)
                {
                    isGroupChat = true;
                    this.startAsyncTask(10);
                }
                break;
            }
            case R.id.joinBtn:
            {
                if (!isJoining)
                {
                    isGroupChat = false;
                    this.startAsyncTask(10);
                }
                break;
            }
            case R.id.praise:
            {
                this.onPraiseClick((TextView) view);
                break;
            }
            case R.id.closeImageView:
            {
                this.closePreview();
                break;
            }
            case R.id.node2:
            {
                int position = StringUtils.parseInt(String.valueOf(view.getTag()), -1);
                openPreview(position, 1);
                break;
            }
            case R.id.recommendBtn:
            {
                this.recommendPost();
                break;
            }
            case R.id.button3:
                showShareMenu();
                break;
            // The hot and new tabs act only when switching to the other mode and no refresh is
            // running. They move the indicator, set sortMode, and refresh.
            case R.id.hotBtn:
                if (sortMode != 1 && !refreshView.isRefreshing())
                {
                    ViewHelper.setTranslationX(tabIndicator, 0);
                    sortMode = 1;
                    refreshView.startRefresh();
                }
                break;
            case R.id.newBtn:
                if (sortMode != 0 && !refreshView.isRefreshing())
                {
                    ViewHelper.setTranslationX(tabIndicator, AppUtils.getScreenWidth(this) / 2 + 1);
                    sortMode = 0;
                    refreshView.startRefresh();
                }
            default:
                break;
        }
    }

    /**
     * Synchronized so the connectivity and login broadcasts are handled one at a time.
     */
    @Override
    protected synchronized void receiver(Context context, Intent intent)
    {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
        {
            this.checkNetwork();
        }
        else if ("message:ease_mob_login_success_action".equals(intent.getAction()))
        {
            // A successful chat login hides the offline and joining overlays. It then runs the
            // deferred action only if pendingLoginAction was set.
            getView(R.id.notNetwork).setVisibility(View.GONE);
            getView(R.id.joiningNode).setVisibility(View.GONE);

            //如果登录成功，需要执行加入或创建群操作
            if (pendingLoginAction)
            {
                if (isGroupChat)
                {
                    this.openGroupChat();
                }
                else
                {
                    this.joinGroupChat();
                }
            }
        }
    }

    /**
     * Opens the chat for the first group in the activity's group list, titled with the activity
     * name.
     */
    final void openGroupChat()
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("groupId", activityBean.getList_imGroup().get(0));
        map.put("groupName", activityBean.getName());
        this.intent(GroupChatListActivity.class, map);
    }

    /**
     * 检测网络
     */
    final void checkNetwork()
    {
        ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = mgr.getActiveNetworkInfo();
        if (netInfo != null)
        {
            boolean connected = netInfo.isConnected();
            if (connected)
            {
                this.getView(R.id.notNetwork).setVisibility(View.GONE);

                //如果是首次进来（需要获取详细官方活动信息）
                if (!this.isBusy && refreshView != null)
                {
                    if (detailAdapter == null || detailAdapter.getCount() == 0)
                    {
                        // Removing queued messages first keeps rapid connectivity broadcasts from
                        // piling up several refreshes. Only one runs, 300 ms after the last
                        // change.
                        securityHandler.removeMessages(1);
                        securityHandler.sendEmptyMessageDelayed(1, 300);
                    }
                }
            }
            else
            {
                this.getView(R.id.notNetwork).setVisibility(View.VISIBLE);
            }
        }
        else
        {
            this.getView(R.id.notNetwork).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加入群聊
     */
    final void joinGroupChat()
    {
        pendingLoginAction = false;

        if (activityBean.getList_imGroup() == null)
        {
            showShort(getString(R.string.the_official_activities_invalid));
        }
        else
        {
            //构建群id串
            String groupId = "";
            // Every group id is joined with a trailing comma: groups a and b give "a,b,". That
            // string is the recipient for both paths.
            Iterator<String> ids = activityBean.getList_imGroup().iterator();
            while (ids.hasNext())
            {
                groupId += ids.next() + ",";
            }
            if (StringUtils.isEmpty(activityBean.getSticker_packages()))
            {
                // Without sticker packages, the chat protocol runs only when at least one group
                // exists. The ids, channel and live state are saved for the task before it starts.
                if (activityBean.getList_imGroup().size() > 0)
                {
                    saveProtocolData("toId", groupId);

                    saveProtocolData("channelId", activityBean.getId() + "");
                    saveProtocolData("channelName", activityBean.getName());
                    saveProtocolData("functionState", "live");
                    this.startProtocolTask(901);
                }
            }
            else
            {
                // Sticker packages are read as "type-id". Only type "1" with a positive id opens
                // the AR scene, for example "1-5" opens scene 5. A non-positive id shows the
                // invalid message, and any other shape does nothing.
                String[] packages = activityBean.getSticker_packages().split("-");
                if (packages.length == 2)
                {
                    if ("1".equals(packages[0]))
                    {
                        ArSceneTypeBean bean = new ArSceneTypeBean();
                        bean.setToId(groupId);
                        bean.setChannelId(activityBean.getId());
                        int id = StringUtils.parseInt(packages[1], 0);
                        if (id > 0)
                        {
                            bean.setId(id);

                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("intent_cmd", bean);
                            this.intent(ArSceneItemActivity.class, map);
                        }
                        else
                        {
                            showShort(getString(R.string.the_official_activities_invalid));
                        }
                    }
                }

            }
        }
    }
}
