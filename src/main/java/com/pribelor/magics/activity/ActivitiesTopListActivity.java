/*
 * Shows an activity leaderboard in a pull-to-refresh list. onCreate registers
 * ActivitiesTopListLoadTask as the asynchronous handler and calls startAsyncTask(1), and
 * loadTopList sends the current user's access token with TopActivitiesLoader as the HTTP callback.
 * Results arrive as handleMessage codes: 1 replaces the adapter rows and posts 2 after 300 ms to
 * end the refresh, while 10 and 11 carry a row position for a friend request's success or failure.
 * Row taps read the view tag as an adapter position, either to open another user's center or to
 * send a friend request. The isFriend flag is set to pending at once and then corrected by the
 * result.
 */
package com.pribelor.magics.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.ActivitiesTopAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.entity.ActivitiesListTopBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.view.PullToRefreshTextHeader;
import com.pribelor.magics.view.PullToRefreshView;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动排行榜页面
 */
public class ActivitiesTopListActivity extends BaseActivity {
    PullToRefreshView refreshView;
    ActivitiesTopAdapter adapter;

    /**
     * Both listeners are built at field initialisation and hold this activity, before onCreate
     * runs.
     */
    AsyncCallback asyncListener = new ActivitiesTopListLoadTask(this);
    HttpCallback dataListener = new TopActivitiesLoader(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_top_list);

        setAsynchronous(asyncListener);
        startClickSleepTime(600);
        initViews();
    }

    private void initViews() {
        refreshView = (PullToRefreshView) getView(R.id.pullToRefreshView);
        refreshView.setHeadAnimation(new PullToRefreshTextHeader());
        refreshView.setOnRefreshAllListener(new ActivitiesRefreshListener(this));

        ListView listView = (ListView) getView(R.id.listView);
        adapter = new ActivitiesTopAdapter(this, new ArrayList<ActivitiesListTopBean>(), this);
        listView.setAdapter(adapter);

        startAsyncTask(1);
    }

    @Override
    protected void handleMessage(int what, Object object) {
        super.handleMessage(what, object);

        // Stops here when THIS_ACTIVITY_STATE is false, so none of the branches below touch the
        // list or the refresh view.
        if (!THIS_ACTIVITY_STATE) return;

        if (what == 1) {
            List<ActivitiesListTopBean> beans = (List<ActivitiesListTopBean>) object;

            // A null result keeps the current rows, but message 2 is still posted, so the refresh
            // indicator ends either way.
            if (beans != null) {
                adapter.clear();
                adapter.addAll(beans);
                adapter.notifyDataSetChanged();
            }

            // Ends the refresh 300 ms after the new rows are bound, not at once.
            securityHandler.sendEmptyMessageDelayed(2, 300L);
        } else if (what == 2) {
            refreshView.onRefreshComplete();
        } else if (what == 10) {
            // The object is the row position as text; anything that does not parse becomes -1,
            // which is passed on as it is.
            onAddFriendSuccess(StringUtils.parseInt(String.valueOf(object), -1));
        } else if (what == 11) {
            onAddFriendFailed(StringUtils.parseInt(String.valueOf(object), -1));
        }
    }

    public void loadTopList() {
        HttpClient2.request(this, ServiceCodes.getActivitiesTopListCode(PribeLorApplication.getCurrentUser().getAccessToken()), dataListener);
    }

    @Override
    protected void onViewClick(View view) {
        super.onViewClick(view);

        switch (view.getId()) {
            case R.id.node1:
                // The tag holds the row position; a missing or non-numeric tag gives -1.
                openPersonCenter(StringUtils.parseInt(String.valueOf(view.getTag()), -1));
                break;
            case R.id.addFriendBtn:
                addFriend(StringUtils.parseInt(String.valueOf(view.getTag()), -1));
                break;
        }
    }

    // 加好友
    private void addFriend(int position) {
        ActivitiesListTopBean bean = adapter.getItem(position);
        if (bean == null) return;

        // Only rows flagged 0 or -1 send a request, and 2 marks one as pending, so repeated taps
        // on a pending row do nothing. Example: tapping row 3 with flag 0 sets it to 2 once
        // sendFriendRequest returns true. Message 10 with "3" keeps it at 2, and message 11 resets
        // it to 0.
        if (bean.getIsFriend() == 0 || bean.getIsFriend() == -1) {
            if (MessageSender.sendFriendRequest(this, PribeLorApplication.getUser(this), "" + bean.getId(), new ActivityTopCallback(this, position))) {
                bean.setIsFriend(2);
                adapter.notifyDataSetChanged();
            }
        }
    }

    // 打开个人中心
    private void openPersonCenter(int position) {
        ActivitiesListTopBean bean = adapter.getItem(position);
        if (bean == null) return;

        // 自己就不打开了
        if (!PribeLorApplication.getCurrentUser().getHuId().equals("" + bean.getHuid())) {
            FriendBean user = new FriendBean(); // 构造出一个新的user对象
            user.setAlias(null);
            user.setAvatar(bean.getAvatar());
            user.setGender(bean.getGender());
            user.setName(bean.getName());
            user.setHuid("" + bean.getHuid());
            user.setId("" + bean.getId());

            // The FriendBean is passed to OthersPersonCenterActivity under the key "user"; alias
            // is left null.
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("user", user);
            intent(OthersPersonCenterActivity.class, values);
        }
    }

    private void onAddFriendSuccess(int position) {
        ActivitiesListTopBean bean = adapter.getItem(position);

        showShort("申请成功！");

        if (bean != null) {
            bean.setIsFriend(2);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Setting the flag back to 0 lets addFriend accept another tap on this row.
     */
    private void onAddFriendFailed(int position) {
        ActivitiesListTopBean bean = adapter.getItem(position);

        showShort("申请失败！");

        if (bean != null) {
            bean.setIsFriend(0);
            adapter.notifyDataSetChanged();
        }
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
    }
}
