/*
 * Shows the signed-in user's own circle posts grouped by day, in a pinned-header expandable list
 * inside a pull-to-refresh view. Startup runs async task 1, and handleMessage case 1 displays a
 * list, then posts a refresh when the last one is over two minutes old. Server pages are requested
 * through loadCircleMessages and local rows are read through loadLocalMessages. showMessages
 * clears the list on page one, puts a placeholder group for today first, drops empty groups and
 * expands every group. Tapping an image starts the camera photo protocol or opens a preview.
 */
package com.pribelor.magics.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.MyCircleAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.capture.CameraPhotoHandler;
import com.pribelor.magics.entity.MyCircleMessageBean;
import com.pribelor.magics.entity.MyCircleMessageItemBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.view.ImageViewTag;
import com.pribelor.magics.view.PinnedHeaderExpandableListView;
import com.pribelor.magics.view.PullToRefreshTextHeader;
import com.pribelor.magics.view.PullToRefreshView;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BasicActivity;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.intent.IntentUtil;
import com.dratatec.basic.util.Sequence;
import com.dratatec.basic.util.StringUtils;
import com.dratatec.basic.util.TimeFormat;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的朋友圈
 */
public class MyCircleActivity extends BasicActivity {

    /**
     * Set from outside to ask for a reload. onResume clears it together with
     * PribeLorApplication.cacheBool and refreshes after 200 ms.
     */
    public static boolean needRefresh = false;
    PullToRefreshView listView;
    private PinnedHeaderExpandableListView expandableListView;
    private MyCircleAdapter adapter;
    private AsyncCallback asyncListener = new MyCircleTask(this);
    private HttpCallback netCallback = new MyCircleLoadTask(this);
    /**
     * Created in onCreate with max 20. showMessages treats getPaging()[0] == 1 as the first page.
     */
    Sequence pageHelper;

    /**
     * The camera handler is added at construction, so startProtocolTask(901) in onViewClick can
     * use it.
     */
    public MyCircleActivity(){ super(); addProtocol(new CameraPhotoHandler(this)); }

    private void initViews() {
        listView = (PullToRefreshView) getView(R.id.lListView);
        listView.setHeadAnimation(new PullToRefreshTextHeader());

        expandableListView = (PinnedHeaderExpandableListView) getView(R.id.pListView);
        adapter = new MyCircleAdapter(this, this
                , new ArrayList<MyCircleMessageBean>());
        listView.setOnScrollListener(adapter.getImageQueue());
        expandableListView.setAdapter(adapter);

        listView.setOnLoadPagingListener(new MyCircleRefreshListener(this));
        listView.setOnRefreshAllListener(new MyCircleLoadMoreListener(this));
        // Started only after the views and adapter exist, because the list it produces is drawn
        // into them.
        startAsyncTask(1);
    }

    @SuppressWarnings("unchecked")
    private void openPreview(MyCircleMessageItemBean itemBean) {
        if (itemBean != null) {

            // The item's group position finds its day group, and the whole group is passed so the
            // preview can open at defaultPosition. The current user's name and avatar are sent as
            // the sender details.
            MyCircleMessageBean mcm = adapter.getMessage(itemBean.getGroupPosition());
            if (mcm != null) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("fromId", itemBean.getSender_id() + "");
                map.put("defaultPosition", itemBean.getCurrentPosition());
                map.put("isCacheData", true);
                map.put("fromName", PribeLorApplication.getUser(this).getUserName());
                map.put("fromAvatar", PribeLorApplication.getUser(this).getUserIcon());
                map.put("mcm", mcm);

                IntentUtil.startActivity(this, CircleMessagePreviewActivity.class, map, R.anim.push_left_in,
                        R.anim.fade_out);
            }
        }
    }

    void showMessages(List<MyCircleMessageBean> messageBeans) {

        // A null list is ignored. Otherwise messageBeans is changed in place, so the caller must
        // pass a mutable list.
        if (messageBeans != null) {

            // 如果是第一页
            if (pageHelper.getPaging()[0] == 1) {
                adapter.clear();
                String cd = TimeFormat
                        .formatCurrentDate("yyyy-MM-dd");
                boolean flag = true;
                // The placeholder is skipped only when the first group is dated today (yyyy-MM-dd)
                // and has items.
                if (messageBeans.size() != 0) {
                    MyCircleMessageBean mcmb = messageBeans.get(0);
                    if (cd.equals(mcmb.getIndexDay())
                            && (mcmb.getData() != null && mcmb.getData().size() > 0)) {
                        flag = false;
                    }
                }

                // A synthetic group for today holds one item with id -1. It is inserted at index
                // 0, so page one always starts with today.
                if (flag) {
                    List<MyCircleMessageItemBean> messageItemBeans = new ArrayList<MyCircleMessageItemBean>();
                    MyCircleMessageItemBean bean = new MyCircleMessageItemBean();
                    bean.setId(-1);
                    messageItemBeans.add(bean);
                    MyCircleMessageBean mcm = new MyCircleMessageBean();
                    mcm.setIndexDay(cd);
                    mcm.setData(messageItemBeans);
                    messageBeans.add(0, mcm);
                }
            }
            // Walking backwards lets remove drop empty groups without skipping the next one. The
            // placeholder has one item, so it survives. Example: page one [yesterday with 3 items,
            // empty group] becomes [today placeholder, yesterday].
            for (int i = messageBeans.size() - 1; i >= 0; i--) {
                MyCircleMessageBean mcb = messageBeans.get(i);
                //列表栏是否有内容
                if (mcb.getData() == null || mcb.getData().size() <= 0) {
                    messageBeans.remove(mcb);
                }
            }
            // Groups are appended to what the adapter already holds, so later pages extend page
            // one. Every group is then expanded and the pinned header recomputed.
            adapter.addMessages(messageBeans);
            adapter.notifyDataSetChanged();
            int groupCount = adapter.getGroupCount();
            for (int i = 0; i < groupCount; i++) {
                expandableListView.expandGroup(i);
            }
            expandableListView.updatePinnedHeader();
        }
    }

    void loadCircleMessages(int[] pages) {
        UserInfoBean uib = PribeLorApplication.getUser(this);
        // pages[0] and pages[1] are passed in that order, together with the user's token and id,
        // and the response goes to netCallback.
        HttpClient2.requestWithParams(MyCircleActivity.this, null,
                ServiceCodes.getMyCircleMessageCode(uib.getAccessToken(), uib.getId(), pages[0], pages[1]), netCallback);
    }

    /**读取离线数据 加速*/
    final List<MyCircleMessageBean> loadLocalMessages() {
        // Returns null when the query throws; handleMessage case 1 turns a null list into an empty
        // one.
        List<MyCircleMessageBean> list = null;
        try {
            list = DbHelper.query(this,  MyCircleMessageBean.getTableNameToUser(this),
                    MyCircleMessageBean.class, "userId = ?", new String[]{PribeLorApplication.getUser(this).getId()}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    protected void handleMessage(int msgCode, Object bean) {
        switch (msgCode) {
            case 1:
                @SuppressWarnings("unchecked") List<MyCircleMessageBean> list = (List<MyCircleMessageBean>) bean;
                if (list == null) list = new ArrayList<MyCircleMessageBean>();
                showMessages(list);
                // A missing or unparsable time parses as 0, so the refresh always fires. Otherwise
                // it fires only when more than 120000 ms have passed: a refresh 90 s ago means
                // none now.
                String s = queryCache("LAST_REFRESH_TIME_KEY_SELF");
                long lastTime = StringUtils.parseLong(s, 0L);
                if (System.currentTimeMillis() - lastTime > (60 * 2 * 1000)) {
                    securityHandler.sendMessageDelayed(
                            securityHandler.obtainMessage(2),
                            600);
                }
                break;
            case 2:
                // Message 2 is posted by case 1 after 600 ms and by onResume after 200 ms.
                listView.refresh();
                break;
        }

        // The base handler runs after the local handling, for every message code.
        super.handleMessage(msgCode, bean);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_circle);
        pageHelper = Sequence.create();
        pageHelper.setMax(20);
        setAsynchronous(asyncListener);
        startClickSleepTime(500);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishAnim();
            flag = true;
        } else
            flag = super.onKeyDown(keyCode, event);

        return flag;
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
        // Either flag causes one refresh. Both are reset first, so the next resume does not repeat
        // it.
        if (PribeLorApplication.cacheBool || needRefresh) {
            needRefresh = false;
            PribeLorApplication.cacheBool = false;
            securityHandler.sendMessageDelayed(
                    securityHandler.obtainMessage(2),
                    200);
        }
    }

    @Override
    protected void onViewClick(View v) {
        ImageViewTag ivt;
        switch (v.getId()) {
            case R.id.image1:
            case R.id.image2:
            case R.id.image3:
            case R.id.image4:
            case R.id.image5:
            case R.id.image6:
            case R.id.image7:
            case R.id.image8:
            case R.id.image9:
                ivt = (ImageViewTag) v;
                // The tag "-10" saves functionState as circle and starts protocol 901. Any other
                // tag is cast to MyCircleMessageItemBean for the preview.
                if ("-10".equals(ivt.getObj())) {
                    saveProtocolData("functionState", "circle");
                    startProtocolTask(901);
                } else {
                    openPreview((MyCircleMessageItemBean) ivt.getObj());
                }
                break;

        }

        // The base click handling runs after the image cases, for every view.
        super.onViewClick(v);
    }


}
