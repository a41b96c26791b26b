/*
 * Lists the lives the user has joined, three per list row, with pull-to-refresh for the first page
 * and paging for more. LoadLiveMessagesTask either replaces the rows or appends to them, depending
 * on the page codes that requestJoinList sets as its extra. The user's own live reaches
 * handleMessage as type 10 from the async worker and is kept in currentLive. A tap on the head
 * image opens that live or starts making one, and a long press opens a panel that can delete it.
 * Image results pass through PhotoEditActivity to CreateLiveActivity.
 */
package com.pribelor.magics.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ListView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.LiveMessageAdapter2;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.capture.CameraPhotoHandler;
import com.pribelor.magics.entity.LiveMessageBean;
import com.pribelor.magics.view.PullToRefreshTextHeader;
import com.pribelor.magics.view.PullToRefreshView;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.anim.AnimationFactory;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;
import com.dratatec.basic.dialog.DialogUtil;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.Sequence;
import com.dratatec.basic.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.BindException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：我的直播列表
 */
public class MyLiveActivity extends BaseActivity implements View.OnLongClickListener {
    private ImageLoader imageLoader;
    /**
     * Each adapter entry is one row: a list of up to three lives.
     */
    LiveMessageAdapter2 liveAdapter;
    /**
     * The user's own live, null until handleMessage type 10. An id of -1 changes both the
     * head-image tap and the handling of image results.
     */
    private LiveMessageBean currentLive;
    /**
     * Supplies the page codes for requestJoinList, with its first element read as the page number.
     */
    Sequence taskManager;
    View pendingView;
    PullToRefreshView pullToRefreshView;
    View moreNodeView;
    /**
     * Starts at 0; a pull-to-refresh sets 2. On a head-image tap, 0 shows a wait toast, 1 starts
     * protocol task 901 and other values show a failure toast. Only while it is 0 are first pages
     * sorted.
     */
    int initState;
    /**
     * When true at onResume, task 1 starts once and the flag is cleared.
     */
    public static boolean needRefresh;

    /**
     * Cache key for the user's own live, e.g. "my_live_info_key_42" for id "42".
     */
    public static String liveCacheKey(String userId) {
        return "my_live_info_key_" + userId;
    }

    /**
     * 加载直播列表
     */
    final class LoadLiveMessagesTask extends HttpCallback {

        public LoadLiveMessagesTask(Context context) {
            super(context, true, false);
        }

        @Override
        public void onLoading(long count, long current) {
        }

        /**
         * The "list" array of the reply; an empty or unreadable one gives null.
         */
        @Override
        public Object parseResult(String response) {
            try {
                // Reads the "list" array of the reply's JSON object; a missing key or bad JSON
                // throws and becomes null.
                List<LiveMessageBean> list = AppUtils.getGson().fromJson(new org.json.JSONObject(response).getJSONArray("list").toString(),
                        new com.google.gson.reflect.TypeToken<List<LiveMessageBean>>() {}.getType());
                return list == null || list.isEmpty() ? null : list;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onSuccess(Object t) {
            // The extra is null for a first page and holds the page codes otherwise. With it, the
            // four branches are: empty first page, filled first page, more items, and nothing
            // more.
            int[] extra = (int[]) getExtra();
            if (extra == null && t == null) {
                updateAdapter(new ArrayList<List<LiveMessageBean>>());
                showShort("暂无直播信息！");
            } else if (extra == null && t != null) {
                List<LiveMessageBean> liveMessageList = (List<LiveMessageBean>) t;

                // Sorts newest first, by descending ctime, only while initState is still 0.
                if (initState == 0) {
                    Collections.sort(liveMessageList, new Comparator<LiveMessageBean>() {
                        @Override
                        public int compare(LiveMessageBean lhs, LiveMessageBean rhs) {
                            // Sorts by descending ctime: for items with ctime 5 and 9 it returns
                            // 1, so 9 comes first.
                            return (rhs.getCtime() - lhs.getCtime()) > 0 ? 1 : (rhs.getCtime() == lhs.getCtime() ? 0 : -1);
                        }
                    });
                }
                List<List<LiveMessageBean>> newList = new ArrayList<List<LiveMessageBean>>();
                // Groups in threes, e.g. 7 items become rows [0,1,2], [3,4,5] and [6].
                for (int i = 0; i < liveMessageList.size(); ) {
                    List<LiveMessageBean> list = new ArrayList<LiveMessageBean>();
                    if (i < liveMessageList.size()) {
                        list.add(liveMessageList.get(i));
                    }
                    if (i + 1 < liveMessageList.size()) {
                        list.add(liveMessageList.get(i + 1));
                    }
                    if (i + 2 < liveMessageList.size()) {
                        list.add(liveMessageList.get(i + 2));
                    }
                    newList.add(list);
                    i += 3;
                }
                updateAdapter(newList);
            } else if (t != null) {
                List<LiveMessageBean> liveMessageList = (List<LiveMessageBean>) t;
                // Appended in rows of three, as the full load groups them.
                for (int i = 0; i < liveMessageList.size(); i += 3) {
                    // Each subList is copied into its own list, so a row does not stay a view of
                    // the reply list.
                    liveAdapter.addItem(new ArrayList<LiveMessageBean>(liveMessageList.subList(i, Math.min(i + 3, liveMessageList.size()))));
                }
                liveAdapter.notifyDataSetChanged();
            } else {
                showShort("暂无更多信息！");
            }
        }

        @Override
        public void onFailure(Throwable t, String errorNo, String strMsg) {
            showShort("网络错误，请稍候重试！");
        }

        @Override
        public void onError(BindException t) {

        }

        @Override
        public void onFinish() {
            // Ends the pull-to-refresh or paging animation once the request is over.
            pullToRefreshView.finishRefresh();
            super.onFinish();
        }
    }

    /**
     * On success it clears the cached own live and currentLive and broadcasts
     * LOAD_HOME_MESSAGE_LIVE_ACTION so the home list reloads; on failure it shows the server's
     * message.
     */
    final class DeleteLiveTask extends HttpCallback {

        public DeleteLiveTask(Context context) {
            super(context, true, false);
        }

        @Override
        public void onLoading(long count, long current) {

        }

        @Override
        public void onSuccess(Object t) {
            removeCache(liveCacheKey(PribeLorApplication.getUser(MyLiveActivity.this).getId()));
            currentLive = null;


            sendBroadcast(new Intent(Constant.LOAD_HOME_MESSAGE_LIVE_ACTION));
            showShort("删除成功！");
        }

        @Override
        public void onFailure(Throwable t, String errorNo, String strMsg) {
            showShort(strMsg);
        }

        @Override
        public void onError(BindException t) {

        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * One callback instance serves every list request; requestJoinList resets its extra before
     * each one.
     */
    private HttpCallback liveListCallback = new LoadLiveMessagesTask(this);
    private AsyncCallback asyncListener = new LiveCacheWorker(this);
    private HttpCallback deleteCallback = new DeleteLiveTask(this);

    public MyLiveActivity() {
        addProtocol(new CameraPhotoHandler(this));
    }

    private void initViews() {
        moreNodeView = getView(R.id.moreNode);
        setOnClickListener(R.id.maskBar);
        setOnClickListener(R.id.button1);
        setOnClickListener(R.id.button2);
        // The user's own live: a click opens or creates it, a long press offers its deletion.
        setOnClickListener(R.id.headImage).setOnLongClickListener(this);

        this.pullToRefreshView = (PullToRefreshView) getView(R.id.lListView);
        this.pullToRefreshView.setHeadAnimation(new PullToRefreshTextHeader());
        this.pullToRefreshView.setOnRefreshAllListener(new LiveRefreshListener(this));
        this.pullToRefreshView.setOnLoadPagingListener(new LiveLoadMoreListener(this));

        ListView listView = (ListView) getView(R.id.lListView1);
        List<List<LiveMessageBean>> blogMessageList = new ArrayList<List<LiveMessageBean>>();
        // The adapter starts empty and is filled by updateAdapter once the first page arrives.
        liveAdapter = new LiveMessageAdapter2(this, blogMessageList, this);
        listView.setAdapter(liveAdapter);

        // Message 2 after 400 ms reaches handleMessage, which ends the refresh animation.
        securityHandler.sendEmptyMessageDelayed(2, 400L);
    }

    /**
     * The row and column come from the tapped cell's tags; a position outside the current rows,
     * such as -1 from a missing tag, gets the refresh toast instead.
     */
    private void openLivePreview(int row, int column) {
        @SuppressWarnings("unchecked")
        List<LiveMessageBean> blogMessages = (List<LiveMessageBean>) liveAdapter
                .getItem(row);
        if (blogMessages != null && column >= 0 && column < blogMessages.size()) {
            LiveMessageBean item = blogMessages.get(column);

            Map<String, String> params = new HashMap<>();
            params.put("channelId", "" + item.getChannel_id());
            params.put("channelName", item.getChannel_name());
            // State "0" opens a joined live; a tap on the head image opens the user's own live
            // with "1".
            params.put("state", "0");
            params.put("senderId", "" + item.getSender_id());
            intent(LiveMessagePreviewActivity.class, params, R.anim.push_left_in, R.anim.fade2_out_08);
        } else {
            showShort("列表失效，请刷新后重试！");
        }
    }

    /**
     * Takes the edited image path, text and text position returned under request code 98.
     */
    private void openCreateLive(String path, String text, String textTop) {
        Map<String, Object> map = new HashMap<>();
        map.put("path", path);
        map.put("text", text);
        map.put("textPosition", textTop);

        intent(CreateLiveActivity.class, map, R.anim.scale_in_anim, R.anim.fade_out);
    }

    void updateAdapter(List<List<LiveMessageBean>> newList) {
        liveAdapter.setData(newList);
        liveAdapter.notifyDataSetChanged();
    }

    /**
     * Only a page number above 1 keeps the codes as extra, so page 1 replaces the rows and, e.g.,
     * page 2 is appended.
     */
    void requestJoinList(int[] codes) {
        // A page after the first is appended by LoadLiveMessagesTask; the first replaces the list.
        liveListCallback.setExtra(codes[0] > 1 ? codes : null);
        HttpClient2.get(this, ServiceCodes.getMyJoinLiveListCode(PribeLorApplication.getUser(this).getAccessToken(), codes), liveListCallback);
    }

    /**
     * The live to delete is parsed from the cached JSON under the user's key; an empty cache shows
     * a toast, while bad JSON sends nothing and shows nothing.
     */
    final void deleteCachedLive() {
        String s = queryCache(liveCacheKey(PribeLorApplication.getCurrentUser().getId()));
        if (!StringUtils.isEmpty(s)) {
            LiveMessageBean item = null;
            try {
                item = AppUtils.getGson().fromJson(s, LiveMessageBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (item != null) {
                HttpClient2.delete(this, ServiceCodes.getDeleteLiveCode(PribeLorApplication.getUser(this).getAccessToken(), "" + item.getChannel_id()), deleteCallback);
            }
        } else {
            showShort("页面失效，请刷新后重试！");
        }
    }

    /**
     * The mask fades in over 120 ms while the panel plays a 150 ms show animation.
     */
    private void showMaskPanel() {
        View maskView = getView(R.id.maskBar);
        maskView.setVisibility(View.VISIBLE);
        ViewAnimator.animateAlpha(maskView, 0.0F, 1.0F, new DelayedAnimation(120L));

        AnimationSet alphaAnimation = AnimationFactory.createShowAnimation(150);
        moreNodeView.setVisibility(View.VISIBLE);
        moreNodeView.startAnimation(alphaAnimation);
    }

    /**
     * Both views are set to GONE only when their animations end, which the back key and mask-tap
     * checks rely on to see the panel as closed.
     */
    private void hideMaskPanel() {
        final View maskView = getView(R.id.maskBar);
        ViewAnimator.animateAlpha(maskView, 1.0F, 0.0F, new HideLiveViewTask(this, 120L, maskView));

        Animation outAnim = AnimationFactory.createHideAnimation(150);
        outAnim.setAnimationListener(new HideLiveViewListener(this));
        moreNodeView.startAnimation(outAnim);
    }

    @Override
    protected void handleMessage(int mType, Object msg) {
        // Type 10 brings the user's own live from LiveCacheWorker; type 2 ends a refresh. Every
        // type is still passed to the base class.
        if (mType == 10) {
            currentLive = (LiveMessageBean) msg;
        } else if (mType == 2) {
            pullToRefreshView.finishRefresh();
        }
        super.handleMessage(mType, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                // With an own live whose id is -1, the image goes to the editor in "live" mode
                // with that live's channel and receiver; otherwise it opens in "editor" mode and
                // comes back under request code 98.
                if (currentLive != null
                        && currentLive.getId() == -1) {
                    Map<String, String> params = new HashMap<>();
                    params.put("channelId", "" + currentLive.getChannel_id());
                    params.put("channelName", currentLive.getChannel_name());
                    params.put("functionState", "live");
                    params.put("path", data.getData().getPath());
                    params.put("toId", currentLive.getReceiver_id());
                    intent(PhotoEditActivity.class, params);
                } else {
                    Intent intent = new Intent(this, PhotoEditActivity.class);
                    intent.putExtra("path", data.getData().getPath());
                    intent.putExtra("functionState", "editor");
                    startActivityForResult(intent, 98);
                }
            } else if (requestCode == 98) {
                openCreateLive(data.getStringExtra("path"), data.getStringExtra("text"), data.getStringExtra("textTop"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_live);
        startClickSleepTime(800);

        taskManager = Sequence.create();
        taskManager.setMax(40);

        // The async listener is set before initViews so later startAsyncTask calls have somewhere
        // to go.
        setAsynchronous(asyncListener);

        imageLoader = new ImageLoader(this, 1, 1);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Both are released before the base class is destroyed.
        if (liveAdapter != null) {
            liveAdapter.release();
        }
        if (imageLoader != null) {
            imageLoader.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // While the panel is showing, back only closes the panel; otherwise it closes the
            // screen.
            if (moreNodeView.getVisibility() == View.VISIBLE) {
                hideMaskPanel();
            } else {
                finishAnim();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            default:
                showMaskPanel();
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);

        // cacheBool is checked first; when both flags are set only cacheBool is cleared, and
        // needRefresh waits for a later resume.
        if (PribeLorApplication.cacheBool) {
            String key = liveCacheKey(PribeLorApplication.getCurrentUser().getId());
            String cache = queryCache(key);
            if (!StringUtils.isEmpty(cache)) {
            }
            PribeLorApplication.cacheBool = false;
        } else if (needRefresh) {
            startAsyncTask(1);
            needRefresh = false;
        }
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);

        switch (v.getId()) {
            case R.id.maskBar:
            case R.id.button2:
                if (moreNodeView.getVisibility() == View.VISIBLE) {
                    hideMaskPanel();
                }
                break;

            case R.id.headImage:
                if (currentLive != null && currentLive.getId() != -1) {
                    Map<String, String> params = new HashMap<>();
                    params.put("channelId", "" + currentLive.getChannel_id());
                    params.put("channelName", currentLive.getChannel_name());
                    params.put("state", "1");
                    intent(LiveMessagePreviewActivity.class, params, R.anim.push_left_in, R.anim.fade2_out_08);
                } else {
                    // No own live yet, or an own live with id -1: the action depends on initState.
                    if (initState == 0) {
                        showShort("初始化中，请稍等...");
                    } else if (initState == 1) {
                        startProtocolTask(901);
                    } else {
                        showShort("数据初始化失败，请刷新列表...");
                    }
                }
                break;

            case R.id.button1:
                if (moreNodeView.getVisibility() == View.VISIBLE) {
                    hideMaskPanel();
                }

                // The panel is closed before the confirm dialog, and confirming calls
                // deleteCachedLive.
                String msg = "删除直播将删除直播内的所有图片，您确认要删除吗？";
                DialogUtil.showConfirmDialog(this, getString(R.string.operation_tips_text), msg, new Runnable() {
                    @Override
                    public void run() {
                        deleteCachedLive();
                    }
                });
                break;

            case R.id.joinNode1:
            case R.id.joinNode2:
            case R.id.joinNode3:
                // An unreadable tag parses to -1, which openLivePreview rejects as out of range.
                openLivePreview(StringUtils.parseInt(String.valueOf(v.getTag(R.id.tag1)), -1),
                        StringUtils.parseInt(String.valueOf(v.getTag(R.id.tag2)), -1));
                break;
        }
    }

    final class LiveRefreshListener implements PullToRefreshView.OnRefreshAllListener {
        private MyLiveActivity aty;

        public LiveRefreshListener(MyLiveActivity aty) {
            this.aty = aty;
        }

        @Override
        public void onRefresh(PullToRefreshView view, int tag) {
            // Reloads the own live with task 1 and asks for the first page. Setting initState to 2
            // also turns off the first-page sort.
            initState = 2;
            startAsyncTask(1);
            requestJoinList(taskManager.firstPage());
        }
    }

    final class LiveLoadMoreListener implements PullToRefreshView.OnLoadPagingListener {
        private MyLiveActivity aty;

        public LiveLoadMoreListener(MyLiveActivity aty) {
            this.aty = aty;
        }

        @Override
        public void onPaging(PullToRefreshView view, int tag) {
            // A next page is asked for only when the adapter reports at least 10 entries;
            // otherwise a toast is shown and the loading animation is ended after 500 ms.
            if (liveAdapter.getCount() >= 10) {
                requestJoinList(taskManager.nextPage());
            } else {
                showShort("没有更多信息了！");
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshView.finishRefresh();
                    }
                }, 500L);
            }
        }
    }

    /**
     * Animator callback that sets the mask to GONE once its fade-out ends, so it stops catching
     * taps.
     */
    final class HideLiveViewTask extends DelayedAnimation {
        private final MyLiveActivity aty;
        private final View maskView;

        public HideLiveViewTask(MyLiveActivity aty, long duration, View maskView) {
            super(duration);
            this.aty = aty;
            this.maskView = maskView;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            maskView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the panel to GONE once its hide animation ends, which the visibility checks in
     * onKeyDown and onViewClick rely on.
     */
    final class HideLiveViewListener implements android.view.animation.Animation.AnimationListener {
        private final MyLiveActivity aty;

        public HideLiveViewListener(MyLiveActivity aty) {
            this.aty = aty;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            moreNodeView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
