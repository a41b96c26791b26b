/*
 * Lists the chat SDK's blacklist. Numeric ids from EMContactManager are joined into a comma list,
 * a pull-to-refresh is posted to trigger the server lookup, and the results replace the adapter's
 * rows through updateList. A row's cancel button shows a progress mask and starts async task 2
 * with the row's tag. handleMessage case 2 then dismisses the mask and removes the row at that
 * index, or asks for a refresh when the result is -1 or the index no longer matches a row.
 */
package com.pribelor.magics.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.BlackListAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.audio.ProgressMask;
import com.pribelor.magics.entity.MyBlackListBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.StringUtils2;
import com.pribelor.magics.view.PullToRefreshTextHeader;
import com.pribelor.magics.view.PullToRefreshView;
import com.easemob.chat.EMContactManager;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BasicActivity;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的黑名单
 */
public class MyBlackListActivity extends BasicActivity {
    /**
     * Created in onCreate before initBlackList, so it exists before any click calls
     * showWithMessage. It is dismissed only in handleMessage case 2.
     */
    private ProgressMask progressDialog;
    PullToRefreshView refreshView;
    BlackListAdapter adapter;
    /**
     * Comma-joined numeric ids with a trailing comma: ids 12, abc and 34 give "12,34,". It stays
     * null when the blacklist is empty or null.
     */
    private String usernames;
    private HttpCallback findUserCallback = new BlackListLoadTask(this);
    private AsyncCallback asyncListener = new BlackListRemoveTask(this);

    private void initBlackList() {
        refreshView = (PullToRefreshView) getView(R.id.blackList);
        refreshView.setHeadAnimation(new PullToRefreshTextHeader());
        refreshView.setOnRefreshAllListener(new BlackListRefreshListener(this));
        adapter = new BlackListAdapter(this, new ArrayList<MyBlackListBean>(), this);
        refreshView.setAdapter(adapter);
        try {
            List<String> userNames = EMContactManager.getInstance().getBlackListUsernames();
            if (userNames != null && userNames.size() > 0) {
                usernames = "";
                for (String itemId : userNames) {
                    if (StringUtils2.isInteger(itemId)) {
                        usernames += itemId + ",";
                    }
                }
                // The refresh is posted 400 ms later as message 1, after the adapter is attached.
                // It is sent even when no id passed the numeric check, which leaves usernames
                // empty.
                securityHandler.sendEmptyMessageDelayed(1, 400);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces every row: clearing first keeps rows from piling up across refreshes.
     */
    final void updateList(List<MyBlackListBean> list) {
        adapter.clearData();
        adapter.addData(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleMessage(int msgCode, Object bean) {
        switch (msgCode) {
            case 1:
                // Skipped while a refresh is already running, so a repeated post does not start a
                // second load.
                if (!refreshView.isRefreshing()) {
                    refreshView.refresh();
                }
                break;
            case 2:
                progressDialog.dismiss();
                if ("-1".equals(bean)) {
                    showShort("列表失效，请刷新列表后重试！");
                } else {
                    // A bean that does not parse becomes -1. A row is removed only when getData
                    // returns one for the index; otherwise the user is asked to refresh.
                    int index = StringUtils.parseInt(String.valueOf(bean), -1);
                    MyBlackListBean blackListBean = (MyBlackListBean) adapter.getData(index);
                    if (blackListBean != null) {
                        adapter.removeData(index);
                        adapter.notifyDataSetChanged();
                    } else {
                        showShort("列表失效，请刷新列表后重试！");
                    }
                }
                break;
        }
    }

    /**
     * Needs a signed-in user and the usernames built by initBlackList; the response goes to
     * findUserCallback.
     */
    final void requestUserList() {
        UserInfoBean uib = PribeLorApplication.getUser(this);
        HttpClient2.request(MyBlackListActivity.this, ServiceCodes.getFindUserListCode(usernames, uib.getAccessToken()), findUserCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_black_list);
        startClickSleepTime(800);
        setAsynchronous(asyncListener);
        progressDialog = new ProgressMask(this);
        initBlackList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release is called only if initBlackList created the adapter.
        if (adapter != null)
            adapter.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back with no repeat finishes with the exit animation and is consumed. Held-key repeats
        // and other keys get the default handling.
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
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.cancelBtn:
                // The mask stays up until handleMessage case 2. The button's tag is passed as the
                // task argument, and case 2 reads its result as a row index.
                progressDialog.showWithMessage("请稍等...");
                startAsyncTask(2, v.getTag());
                break;
        }
    }
}
