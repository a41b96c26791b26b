/*
 * Shows the signed-in user's fans in a pull-to-refresh list and lets each row be followed or
 * unfollowed. Network calls through UserModel run on plain background threads, and the results
 * come back to the main thread through one MyHandler, keyed by the message codes listed on that
 * class. mMaxId is the paging cursor that all three fetch paths share: the first load, the header
 * refresh and the footer refresh. loadingData must run before any other callback, because it
 * creates mHandler and reads mUserInfo, and every other method uses both.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.MyFansListAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.EmojiTextView;
import com.pribelor.magics.common.PullToRefreshView;
import com.pribelor.magics.dialog.DialogUpload;
import com.pribelor.magics.entity.User;
import com.pribelor.magics.model.UserModel;
import com.pribelor.magics.utils.EmojiParser;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的粉丝页面
 */
public class MyFansActivity1111 extends Activity implements
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener, View.OnClickListener
{

    /**
     * Assigned by setupView through findViewById, so it stays null until onCreate has run.
     */
    private Button mBtnBack;
    private EmojiTextView mTVTitle;
    private ListView mListView;
    /**
     * Profile JSON from the application object; its "id", "accessToken" and "userName" keys feed
     * the request parameters and the title.
     */
    private JSONObject mUserInfo;
    /**
     * mDup is the loading dialog, created by message 5 and closed by message 0; mDu is the commit
     * dialog, created by message 1 and closed by message 2 or by dismissCommitDialog.
     */
    private DialogUpload mDup, mDu;
    private List<User> mList;
    /**
     * Paging cursor: -1 asks the server for the newest page, and any larger value is the "maxId"
     * sent for the next older page.
     */
    private int mMaxId = -1;
    private Handler mHandler;
    /**
     * Raw response of the first load, written by the loader thread and parsed when message 0 is
     * handled.
     */
    private String mContent;
    private PullToRefreshView mPullToRefreshView;
    private MyFansListAdapter myFansListAdapter;

    /**
     * Page size, kept as a string because it goes straight into the request parameter map.
     */
    private static final String ROWS = "30";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_new_friend);
        // The views must be looked up before setupListener attaches listeners to them, and
        // loadingData must run last because it creates the handler that the refresh callbacks post
        // to.
        setupView();
        setupListener();
        loadingData();
    }


    @Override
    protected void onPause()
    {
        // The adapter is only created once a page has loaded, so it can still be null here if the
        // user leaves early.
        if (myFansListAdapter != null)
        {
            myFansListAdapter.clearCache();
        }
        super.onPause();
        // Analytics page tracking is keyed by the simple class name, so this onPageEnd pairs with
        // the onPageStart in onResume.
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    private void setupView()
    {
        mBtnBack = (Button)findViewById(R.id.btnBack);
        mTVTitle = (EmojiTextView)findViewById(R.id.tvTitle);
        mListView = (ListView)findViewById(R.id.listView1);
        mPullToRefreshView = (PullToRefreshView)findViewById(R.id.pullToRefreshView);

    }

    private void setupListener()
    {
        mBtnBack.setOnClickListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
    }

    @Override
    public void onFooterRefresh(final PullToRefreshView view)
    {
        // Runs the request off the main thread; the UI changes reach the main thread through
        // mHandler.
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // With the cursor at -1 no page has been loaded yet, or a header refresh has
                    // just reset it, so nothing is fetched and only message 3 is sent to stop the
                    // footer animation.
                    if (mMaxId > -1)
                    {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("uid", mUserInfo.getString("id"));
                        params.put("rows", ROWS);
                        params.put("maxId", String.valueOf(mMaxId));
                        try
                        {
                            // If the profile has no "accessToken" key, the request is sent with an
                            // empty token rather than failing.
                            params.put("accessToken", mUserInfo.getString("accessToken"));
                        } catch (JSONException e)
                        {
                            params.put("accessToken", "");
                        }
                        String content = UserModel.getFans(params);
                        JSONArray jsonObjs = new JSONObject(content).getJSONArray("users");
                        // The next older page starts just below this page's sinceId; for example,
                        // a sinceId of 120 sets the cursor to 119, which is sent as "maxId" on the
                        // next pull. This write happens on the worker thread.
                        mMaxId = new JSONObject(content).getInt("sinceId") - 1;
                        int length = jsonObjs.length();
                        final List<User> users = new ArrayList<User>();
                        for (int i = 0; i < length; i++)
                        {
                            // Fields missing from a user object fall back to the opt* defaults:
                            // empty strings, 0 for ctime and 0 for friendship.
                            JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
                            String uid = jsonObj.optString("id");
                            String userName = jsonObj.optString("name");
                            String avatar = jsonObj.optString("avatar");
                            String description = jsonObj.optString("description");
                            String level = jsonObj.optString("level");
                            long cTime = jsonObj.optLong("ctime");
                            int friendShip = jsonObj.optInt("friendship");
                            User user = new User();
                            user.setFriendShip(friendShip);
                            user.setUid(uid);
                            user.setcTime(cTime);
                            user.setAvatar(avatar);
                            user.setUserName(userName);
                            user.setDescription(description);
                            user.setLevel(level);
                            users.add(user);
                        }
                        // The page is appended and redrawn in one step on the main thread.
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                for (User item : users)
                                {
                                    myFansListAdapter.addUserItem(item);
                                }
                                myFansListAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    // This message is queued after the append runnable on the same handler, so the
                    // footer stops spinning only after the new rows are in the adapter.
                    mHandler.sendEmptyMessage(3);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // A failed request or unparsable reply still sends message 3, so the footer
                    // indicator always stops.
                    mHandler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    @Override
    public void onHeaderRefresh(final PullToRefreshView view)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Resetting the cursor first makes the request fetch the newest page, and the
                    // cursor is then set again from that reply's sinceId.
                    mMaxId = -1;
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", mUserInfo.getString("id"));
                    params.put("rows", ROWS);
                    params.put("maxId", String.valueOf(mMaxId));
                    try
                    {
                        params.put("accessToken", mUserInfo.getString("accessToken"));
                    } catch (JSONException e)
                    {
                        params.put("accessToken", "");
                    }
                    String content = UserModel.getFans(params);
                    JSONArray jsonObjs = new JSONObject(content).getJSONArray("users");
                    mMaxId = new JSONObject(content).getInt("sinceId") - 1;
                    int length = jsonObjs.length();
                    // mList is replaced with a fresh list rather than cleared, so the adapter
                    // keeps its old list until message 4 hands over the new one.
                    mList = new ArrayList<User>();
                    for (int i = 0; i < length; i++)
                    {
                        JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
                        String uid = jsonObj.optString("id");
                        String userName = jsonObj.optString("name");
                        String avatar = jsonObj.optString("avatar");
                        String description = jsonObj.optString("description");
                        String level = jsonObj.optString("level");
                        long cTime = jsonObj.optLong("ctime");
                        int friendShip = jsonObj.optInt("friendship");
                        User user = new User();
                        user.setFriendShip(friendShip);
                        user.setUid(uid);
                        user.setcTime(cTime);
                        user.setAvatar(avatar);
                        user.setUserName(userName);
                        user.setDescription(description);
                        user.setLevel(level);
                        mList.add(user);
                    }
                    // The list is swapped and redrawn when message 4 is handled on the main
                    // thread.
                    mHandler.sendMessage(mHandler.obtainMessage(4, mList));
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // On failure the message carries no list, so message 4 only ends the header
                    // animation and leaves the rows as they were.
                    mHandler.sendEmptyMessage(4);
                }
            }
        }).start();
    }

    /**
     * Toggles the follow state of one row: friendship 2 sends an unfollow (delFriend), and any
     * other value sends a follow (createFriend). The row's TextView, its list and its position
     * travel to message 2 in a map, so the handler can restyle that exact row once the reply
     * arrives.
     */
    public void toFriend(final int position, final TextView v, final List<User> userList)
    {
        // Shows the commit dialog first. Since every later step is queued on the same handler, the
        // dialog exists before anything tries to dismiss it.
        mHandler.sendEmptyMessage(1);
        if (userList.get(position).getFriendShip() == 2)
        {
            try
            {
                final Map<String, String> params = new HashMap<String, String>();
                params.put("fid", userList.get(position).getUid());
                // Unlike the fetch paths, a missing access token here is not replaced with an
                // empty string; it throws, and no request is sent.
                params.put("accessToken", mUserInfo.getString("accessToken"));
                final HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("textView", v);
                hashMap.put("userList", userList);
                hashMap.put("position", position);
                // The "option" key tells message 2 which way to restyle the row on success.
                hashMap.put("option", "delete");
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        String back = UserModel.delFriend(params);
                        hashMap.put("content", back);
                        mHandler.sendMessage(mHandler.obtainMessage(2, hashMap));
                    }
                }).start();
            } catch (JSONException e)
            {
                e.printStackTrace();
                // Without a token, no message 2 will ever arrive, so the dialog shown by message 1
                // has to be closed here.
                dismissCommitDialog();
            }
        } else
        {
            try
            {
                final Map<String, String> params = new HashMap<String, String>();
                params.put("fid", userList.get(position).getUid());
                params.put("accessToken", mUserInfo.getString("accessToken"));
                final HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("textView", v);
                hashMap.put("userList", userList);
                hashMap.put("position", position);
                hashMap.put("option", "create");
                new Thread(new Runnable()
                {

                    public void run()
                    {
                        String back = UserModel.createFriend(params);
                        hashMap.put("content", back);
                        mHandler.sendMessage(mHandler.obtainMessage(2, hashMap));
                    }

                }).start();
            } catch (JSONException e)
            {
                e.printStackTrace();
                dismissCommitDialog();
            }
        }
    }

    private void dismissCommitDialog()
    {
        // Posting instead of dismissing directly keeps the dismissal behind message 1 in the
        // queue, so the dialog is shown before it is closed; the null check also allows calls made
        // before any commit dialog exists.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mDu != null && mDu.isShowing())
                {
                    mDu.dismiss();
                }
            }
        });
    }

    private void loadingData()
    {
        // The handler is created here, not in a field initializer, so every worker thread below
        // and the refresh callbacks all share this one instance.
        mMaxId = -1;
        mHandler = new MyHandler();
        mUserInfo = ((PribeLorApplication)getApplicationContext()).getUserInfo();
        try
        {
            // The title becomes the demojized user name followed by the localized suffix; if
            // "userName" is missing, the title is left unchanged.
            mTVTitle.setText(EmojiParser.demojizedText(mUserInfo.getString("userName")) + getResources().getString(R.string.de_fans));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Message 5 is queued before message 0, so the loading dialog mDup exists by
                    // the time message 0 dismisses it.
                    mHandler.sendEmptyMessage(5);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", mUserInfo.getString("id"));
                    params.put("rows", ROWS);
                    // Asks for the newest page, the same way a header refresh does with the cursor
                    // at -1.
                    params.put("sinceId", "0");
                    params.put("maxId", "-1");
                    try
                    {
                        params.put("accessToken", mUserInfo.getString("accessToken"));
                    } catch (JSONException e)
                    {
                        params.put("accessToken", "");
                    }
                    mContent = UserModel.getFans(params);
                    // The reply is handed over through the mContent field rather than the message
                    // itself, and message 0 parses it.
                    mHandler.sendEmptyMessage(0);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == mBtnBack.getId())
        {
            finish();
        }
    }

    /**
     * 0: first load done, 1: show commit dialog, 2: follow/unfollow result,
     * 3: footer refresh done, 4: header refresh done, 5: show loading dialog
     */
    class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                if (msg.what == 0)
                {
                    // Relies on message 5 having already created mDup, which the send order in
                    // loadingData guarantees.
                    if (mDup.isShowing())
                    {
                        mDup.dismiss();
                    }
                    if (mContent != null)
                    {
                        // Success is detected by finding the literal text "code":200 in the raw
                        // reply, with no space after the colon. Any other reply leaves the list
                        // without an adapter until a header refresh succeeds.
                        if (mContent.indexOf("\"code\":200") != -1)
                        {
                            JSONArray jsonObjs = new JSONObject(mContent).getJSONArray("users");
                            // Same cursor rule as the refresh paths: the next footer pull asks for
                            // ids below this page's sinceId.
                            mMaxId = new JSONObject(mContent).getInt("sinceId") - 1;
                            int length = jsonObjs.length();
                            mList = new ArrayList<>();
                            for (int i = 0; i < length; i++)
                            {
                                JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
                                String uid = jsonObj.optString("id");
                                String userName = jsonObj.optString("name");
                                String avatar = jsonObj.optString("avatar");
                                String description = jsonObj.optString("description");
                                String level = jsonObj.optString("level");
                                long cTime = jsonObj.optLong("ctime");
                                int friendShip = jsonObj.optInt("friendship");
                                User user = new User();
                                user.setFriendShip(friendShip);
                                user.setUid(uid);
                                user.setcTime(cTime);
                                user.setAvatar(avatar);
                                user.setUserName(userName);
                                user.setDescription(description);
                                user.setLevel(level);
                                mList.add(user);
                            }
                            // The adapter is created here after a successful first load, or by a
                            // header refresh (message 4); until then myFansListAdapter stays null.
                            myFansListAdapter = new MyFansListAdapter(MyFansActivity1111.this, mList, mHandler);
                            mListView.setAdapter(myFansListAdapter);
                        }
                    }
                } else if (msg.what == 1)
                {
                    // A new dialog is built for every follow or unfollow, and mDu always refers to
                    // the most recent one.
                    mDu = new DialogUpload(MyFansActivity1111.this, R.string.commint_str);
                    mDu.setCanceledOnTouchOutside(false);
                    mDu.show();
                } else if (msg.what == 2)
                {
                    // Always dismissed, whether or not the server reply was successful.
                    if (mDu.isShowing())
                    {
                        mDu.dismiss();
                    }
                    HashMap<String, Object> hashMap = (HashMap<String, Object>)msg.obj;
                    String content = (String)hashMap.get("content");
                    List<User> userList = (List<User>)hashMap.get("userList");
                    TextView v = (TextView)hashMap.get("textView");
                    int position = (Integer)hashMap.get("position");
                    String option = (String)hashMap.get("option");
                    if (content != null)
                    {
                        if (content.indexOf("\"code\":200") != -1)
                        {
                            // After a successful follow, the row shows the unfollow style and its
                            // friendship is set to 2, so the next tap on that row goes down the
                            // unfollow branch of toFriend.
                            if (option.equals("create"))
                            {
                                v.setText(getResources().getString(R.string.cancel_followed));
                                v.setTextColor(0xFF666666);
                                v.setBackgroundResource(R.drawable.pribelor_btn_list_unfollow);
                                userList.get(position).setFriendShip(2);
                            } else if (option.equals("delete"))
                            {
                                v.setText(getResources().getString(R.string.follow));
                                v.setTextColor(0xFFEDEDED);
                                v.setBackgroundResource(R.drawable.pribelor_btn_list_follow);
                                // After a successful unfollow, friendship becomes 0, so the next
                                // tap follows again.
                                userList.get(position).setFriendShip(0);
                            }
                        }
                    }
                    // The adapter is redrawn even when the reply failed or was null; in that case
                    // the row simply keeps its old text and state.
                    mList = userList;
                    myFansListAdapter.notifyDataSetChanged();
                } else if (msg.what == 3)
                {
                    mPullToRefreshView.onFooterRefreshComplete();
                    // The footer can finish before any page has loaded, when the adapter is still
                    // null.
                    if (myFansListAdapter != null)
                    {
                        myFansListAdapter.notifyDataSetChanged();
                    }
                } else if (msg.what == 4)
                {
                    // The completion label adds the local time to the localized prefix, for
                    // example " " + prefix + "14:05:09".
                    DateFormat format = new SimpleDateFormat("HH:mm:ss");
                    String reTime = format.format(new Date());
                    mPullToRefreshView.onHeaderRefreshComplete(" " + getResources().getString(R.string.update_of) + reTime);
                    if (msg.obj != null)
                    {
                        List<User> list = (List<User>)msg.obj;
                        // A header refresh can succeed after a failed first load, so this is the
                        // second place where the adapter can be created.
                        if (myFansListAdapter == null)
                        {
                            myFansListAdapter = new MyFansListAdapter(MyFansActivity1111.this, list, mHandler);
                            mListView.setAdapter(myFansListAdapter);
                        } else
                        {
                            myFansListAdapter.setUserList(list);
                            myFansListAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (msg.what == 5)
                {
                    // Built fresh on each first load and closed by message 0.
                    mDup = new DialogUpload(MyFansActivity1111.this, R.string.loading_str);
                    mDup.setCanceledOnTouchOutside(false);
                    mDup.show();
                }
            } catch (JSONException e)
            {
                // A malformed first-load reply stops parsing here, so no adapter is created and
                // the list stays empty.
                e.printStackTrace();
            }
        }
    }

}
