/*
 * Shows the fans of a user, taken from the intent's "intent_cmd" value or else the logged-in
 * user's id, in a pull-to-refresh list that loads 30 rows per page. Work runs through the base
 * class's async codes: 0 fetches a page through UserModel.getFans, the raw reply goes to code 1
 * for parsing into User objects, and handleMessage(1) adds them to the adapter. The cursor mMaxId
 * is reset to -1 by a full refresh and moved forward by each parsed page. Follow and unfollow use
 * codes 11 and 12, and the row at nowPosition flips its friendship state when the reply reports
 * code 200. Delayed codes 13 and 15 turn off row animation and force a full refresh after
 * returning to the screen.
 */
package com.pribelor.magics.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.MyFansAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.dialog.DialogUpload;
import com.pribelor.magics.entity.User;
import com.pribelor.magics.model.UserModel;
import com.pribelor.magics.view.PullToRefreshListView;
import com.dratatec.basic.BasicActivity;
import com.dratatec.basic.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFansActivity extends BasicActivity {

    private JSONObject mUserInfo;
    private PullToRefreshListView mListView;
    private MyFansAdapter mAdapter;
    private boolean isRefreshAll;
    /**
     * Paging cursor sent as maxId: -1 asks for the first page; after each page it becomes that
     * reply's sinceId minus 1.
     */
    private int mMaxId = -1;//sinceId 第一条id - 1
    private DialogUpload mDu;
    private String uid;
    /**
     * Row whose follow button was tapped last; handleMessage(11/12) updates this row, then it is
     * reset to -1.
     */
    private int nowPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_new_fans);
        mUserInfo = PribeLorApplication.getInstance().getUserInfo();

        // A uid passed in the intent shows someone else's fans; without one, the logged-in user's
        // own id is used.
        uid = getIntentToString("intent_cmd");
        if (uid == null) {
            try {
                uid = mUserInfo.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Without any uid nothing can be fetched, so the screen closes at once.
        if (uid == null) {
            showShort("数据加载失败！请稍后重试！");
            finishAnim();
        } else {
            setAsynchronous(asynchronous);
            setupView();
            startAsyncTask(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-null adapter means this is a return to the screen, not the first showing: scroll
        // to the top, then send message 15 after 700 ms to reload everything.
        if (mAdapter != null) {
            mListView.setSelection(0);//定位到第一条
            securityHandler.sendEmptyMessageDelayed(15, 700);
        }
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter's stop() is called so its work ends along with the screen.
        if (mAdapter != null) {
            mAdapter.stop();
        }
    }

    private Asynchronous asynchronous = new Asynchronous() {
        @Override
        public Object async(int what, Object obj) {
            Object result = null;
            Map<String, String> mParams;
            if (what == 0) {//获取粉丝信息
                mParams = new HashMap<String, String>();
                mParams.put("uid", uid);
                mParams.put("rows", "30");
                // -1 on the first load and after a pull-down refresh; later pages send the cursor
                // set by the last parse.
                mParams.put("maxId", String.valueOf(mMaxId));
                try {
                    mParams.put("accessToken", mUserInfo.getString("accessToken"));
                } catch (JSONException e) {
                    // A missing token still sends the request, with an empty accessToken.
                    mParams.put("accessToken", "");
                }
                return UserModel.getFans(mParams);
            } else if (what == 1) {//封装对象
                String reply = (String) obj;
                if (reply != null) {
                    try {
                        JSONArray arr = new JSONObject(reply).getJSONArray("users");
                        // The cursor moves before the users are parsed. A reply with sinceId 120
                        // makes the next page request maxId 119.
                        mMaxId = new JSONObject(reply).getInt("sinceId") - 1;
                        int len = arr.length();
                        List<User> list = new ArrayList<User>();
                        // users parsed before a failing entry are still returned
                        result = list;
                        for (int i = 0; i < len; i++) {
                            list.add(new User(arr.getJSONObject(i)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (what == 11) {//关注
                try {
                    mParams = new HashMap<String, String>();
                    mParams.put("fid", String.valueOf(obj));
                    mParams.put("accessToken", mUserInfo.getString("accessToken"));
                    return UserModel.createFriend(mParams);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (what == 12) {//取消关注
                try {
                    mParams = new HashMap<String, String>();
                    mParams.put("fid", String.valueOf(obj));
                    mParams.put("accessToken", mUserInfo.getString("accessToken"));
                    return UserModel.delFriend(mParams);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    };

    private void setupView() {
        setText(R.id.back, getResources().getString(R.string.f_my_fans));                //设置标题
        // When the list belongs to another user, the empty-list tip is worded for that user.
        if (!uid.equals(mUserInfo.optString("id"))) {
            ((TextView) getView(R.id.notDataTip)).
                    setText("Ta还没有粉丝");
        }

        mListView = (PullToRefreshListView) getView(R.id.listView1);
        mListView.openRefreshAllFn( // 打开页面、下拉刷新功能
                new PullToRefreshListView.RefreshAll() {
                    @Override
                    public void refreshAll() {
                        // A full refresh marks the flag so initList replaces rows instead of
                        // appending, and resets the cursor to the first page.
                        isRefreshAll = true;
                        mMaxId = -1;
                        startAsyncTask(0);
                    }
                }, R.layout.pull_to_refresh_header, R.id.pullToRefreshImage, R.id.pullToRefreshProgress,
                R.id.pullToRefreshText);

        mListView.openLoadPagingFn( // 打开加载更多功能
                new PullToRefreshListView.LoadPaging() {
                    @Override
                    public void loadPaging() {
                        // Paging keeps the current cursor, so it asks for the page after the last
                        // one loaded.
                        startAsyncTask(0);
                    }
                });
    }


    private void initList(List<User> list) {
        // The first page creates the adapter; later pages and refreshes reuse it.
        if (mAdapter == null) {
            mAdapter = new MyFansAdapter(this, list, this, mUserInfo.optString("id"));
            mAdapter.setStartTwoWayAnimation(true);//启动两头动画
            mListView.setAdapter(mAdapter);
        } else {
            if (isRefreshAll) {
                mAdapter.removeAll();
                // On refresh the animation position is the new list size; when paging it is the
                // old count, so animation starts at the first appended row.
                mAdapter.setAnimPosition(list.size());
            } else {
                mAdapter.setAnimPosition(mAdapter.getCount());
            }
            mAdapter.addAll(list);
            mAdapter.notifyDataSetChanged();
            // After 800 ms message 13 sets the animation position to -1 so later redraws don't
            // animate again.
            securityHandler.sendEmptyMessageDelayed(13, 800);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.myFansNode:
                if (v.getTag() != null) {
                    // Sets the adapter's animation position before opening MyHomeActivity for the
                    // uid stored in the row's tag.
                    mAdapter.setAnimPosition(10000);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("uid", String.valueOf(v.getTag()));
                    intent(MyHomeActivity.class, map);
                } else {
                    showShort("数据加载失败，请刷新列表后重试！");
                }
                break;
            case R.id.followBtn://新的关注
                // An unparsable tag becomes -1; a null item from the adapter then leads to the
                // reload message below.
                nowPosition = StringUtils.parseInt(String.valueOf(v.getTag()), -1);//需要更新的logo位置！
                User u = mAdapter.getItem(nowPosition);
                if (u != null) {
                    mDu = new DialogUpload(this, R.string.add_friend_loading_text);
                    mDu.setCanceledOnTouchOutside(false);
                    mDu.show();
                    //根据当前FriendShip状态，发送关注/取消关注请求 uid
                    if (u.getFriendShip() == 2) {//取消关注
                        startAsyncTask(12, u.getUid());
                    } else {//关注
                        startAsyncTask(11, u.getUid());
                    }
                } else {
                    showShort("数据加载失败，请刷新列表后重试！");
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishAnim();
            isExit = true;
        } else {
            isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    }

    @Override
    protected void handleMessage(int what, Object obj) {
        if (what == 0) {//获取粉丝信息
            // The raw reply of a fetch is passed on to code 1 for parsing.
            startAsyncTask(1, obj);
        } else if (what == 1) {//刷新页面
            if (getView(R.id.progressBar1).getVisibility() == View.VISIBLE) {
                getView(R.id.progressBar1).setVisibility(View.GONE);
            }
            if (isRefreshAll) {
                mListView.refreshAllCompleted();        // 关闭下拉刷新功能
            }
            List<User> mList = (List<User>) obj;
            if (mList != null && mList.size() > 0) {
                initList(mList);
                getView(R.id.notDataTip).setVisibility(View.GONE);
                // A page with fewer than 30 users is taken as the last one, so paging is turned
                // off; a full page of 30 keeps it on.
                if (mList.size() < 30) {
                    mListView.loadPagingCompleted(false);                // 关闭加载更多功能
                } else {
                    mListView.loadPagingCompleted();            // 启动加载更多功能
                }
            } else {
                mListView.loadPagingCompleted(false);
                // An empty page only shows the no-data tip when nothing has been loaded before, so
                // a short final page keeps the rows already shown.
                if (mAdapter == null || mAdapter.getData().size() <= 0) {
                    getView(R.id.notDataTip).setVisibility(View.VISIBLE);
                }
            }
            // Cleared only after initList has read it, so later paging appends again.
            if (isRefreshAll) {
                isRefreshAll = false;
            }
        } else if (what == 11 || what == 12) {//  关注/取消关注
            if (mDu.isShowing()) {
                mDu.dismiss();
            }
            String msg;
            User u = mAdapter.getItem(nowPosition);
            if (u != null) {
                // The error text follows the state before the request: state 2 means the unfollow
                // failed, otherwise the follow failed.
                if (u.getFriendShip() == 2) {//已关注状态
                    msg = "取消失败";
                } else {
                    msg = "关注失败";
                }
                String result = (String) obj;
                if (result != null) {
                    // Success is found by the substring "code":200 in the raw reply, not by
                    // parsing the JSON.
                    if (result.contains("\"code\":200")) {
                        // Toggles between 2 and 1; any state other than 2, including 0, becomes 2.
                        u.setFriendShip(u.getFriendShip() == 2 ? 1 : 2);
                        mAdapter.setAnimPosition(mAdapter.getCount());
                        mAdapter.notifyDataSetChanged();//刷新列表显示效果

                        nowPosition = -1;
                        securityHandler.sendEmptyMessageDelayed(13, 800);
                    } else {
                        showShort(msg + "，请稍候重试！");
                    }
                } else {
                    showShort(msg + "，请稍候重试！");
                }
            }
        } else if (what == 13) {//关闭动画，设置不需要动画
            // Turns off row animation; it runs 800 ms after a page is added or a follow state
            // changes.
            mAdapter.setAnimPosition(-1);
        } else if (what == 15) {//如果是从个人信息等返回，那么要刷新一次！
            // Reloads the whole list through the pull-down refresh path, so isRefreshAll and the
            // cursor are reset by its callback.
            mListView.startRefreshAll();
        }
    }
}
