/*
 * Shows a feed of recommended posts as a list of rows with three thumbnails each, and lets the
 * user filter it by category. Loading runs on plain threads that call PostModel.getRecommendPosts
 * and post the raw response to MainHandler as message 0. Message 5 shows a loading dialog first,
 * and message 1 builds the category popup. The handler parses the JSON into Post objects, groups
 * them three to a row into mList, which the adapter uses as its own backing list, and stores
 * sinceId minus one in mMaxId for the next page. onScroll asks for that next page when the user
 * nears the end, and boo lets only one such request run at a time.
 */
package com.pribelor.magics.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.PostOverActivity;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.dialog.DialogMain;
import com.pribelor.magics.dialog.DialogUpload;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.model.PostModel;
import com.pribelor.magics.utils.ApplicationStatic;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.utils.ImageAsyBack;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MainFragment extends Fragment implements View.OnClickListener,
        AbsListView.OnScrollListener {
    /**
     * Created in setView, which must run before loadingContent, because the loader thread posts to
     * this handler as soon as it starts.
     */
    private MainHandler mMainHandler;
    /**
     * Static, so the popup is shared by all instances. It is cleared when a fragment is destroyed.
     */
    public static PopupWindow mPop;
    private ArrayList<Map<String, Object>> mTagList;
    private CachedBitmapLoader mAsyncLoader = new CachedBitmapLoader();
    /**
     * Loads row thumbnails in getView. Its return value is set on the view at once, and the
     * callback applies any drawable delivered later.
     */
    private ImageAsyBack mImageAsyBack = new ImageAsyBack();
    private ListView mListView;
    // 关注的tag
    private String mTags = "自拍装扮,魔法科幻,摄影旅行,生活时尚,卡通动漫,亲子萌宠,影视明星,休闲游戏,整蛊搞笑";
    private String mTagsAll;
    private Button mFindFriend;
    /**
     * Rows of three posts. This is the same list object the adapter reads, so removeAll here
     * empties what the list shows once it is notified.
     */
    private List<List<Post>> mList;
    private MyListViewAdapter mAdapter;
    /**
     * -1 asks for the first page. After each parsed response it holds sinceId - 1: sinceId 1000
     * gives 999, which the next onScroll request sends as maxId.
     */
    private int mMaxId = -1;
    private View mView;
    private DialogMain mDialogMain;
    private LayoutInflater mInFlater;
    private List<String> mListTags = new ArrayList();
    /**
     * Side length in pixels of each square thumbnail, a third of the screen width minus 10. A
     * 720-pixel-wide screen gives 230.
     */
    private int mWidth = 0;
    /**
     * Set to false while a next-page request is running, and set back to true on the main thread
     * after its response message is queued.
     */
    private boolean boo = true;
    /**
     * The current category. Null or 全部分类 means the request uses all of mTags.
     */
    private String mCurrTags;
    /**
     * Replaced by a new dialog on every message 5. Message 0 dismisses only the one referenced
     * here.
     */
    private DialogUpload mDup;
    private static int position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Kept so MySpinnerAdapter can inflate its rows later.
        mInFlater = inflater;
        Bundle mBundle = getArguments();
        // Without arguments, the fragment filters on all followed tags. With arguments, it uses
        // the "tag" string, which the first load, paging and the category popup read.
        if (mBundle == null) {
            mCurrTags = mTags;
        } else {
            mCurrTags = mBundle.getString("tag");
        }
        mWidth = getActivity().getWindowManager().getDefaultDisplay()
                .getWidth()
                / 3 - 10;
        mView = inflater.inflate(R.layout.view_main, null);
        // Creates mList, mMainHandler and the adapter, all of which loadingContent's thread uses,
        // so it must come first.
        setView();
        loadingContent();
        return mView;
    }

    public void setView() {
        mList = new ArrayList();
        mMainHandler = new MainHandler();
        mListView = (ListView) mView.findViewById(R.id.main_gridview);
        mFindFriend = (Button) mView.findViewById(R.id.findFriendBtn);
        // The adapter gets mList itself, so addItem and removeAll on mList change the adapter's
        // data directly.
        mAdapter = new MyListViewAdapter(mList, mListView);
        mListView.setAdapter(mAdapter);
        // ListView keeps a single scroll listener, so this replaces the one the adapter
        // constructor installed. From here on, scroll events go to this fragment's onScroll and
        // onScrollStateChanged.
        mListView.setOnScrollListener(this);
        mFindFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message 1 builds and shows the category popup on the main thread.
                mMainHandler.sendEmptyMessage(1);
            }
        });
        Log.d("TAG", "初始化完毕");
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPause() {
        if (mAsyncLoader != null) {
            mAsyncLoader.pauseAndClear();
        }
        super.onPause();
        // Closes the analytics page opened in onResume. Both use the class's simple name as the
        // page name.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        // mPop is static, so destroying any instance dismisses and drops the shared popup. The
        // next message 1 builds a fresh one.
        if (mPop != null) {
            mPop.dismiss();
            mPop = null;
        }
        super.onDestroy();
    }

    public void loadingContent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Posted from this same thread before message 0, so the queue shows the dialog
                // before the response message dismisses it.
                mMainHandler.sendEmptyMessage(5);
                // Resets paging so this request fetches the first page.
                mMaxId = -1;
                Map<String, String> params = new HashMap<String, String>();
                // A null or 全部分类 category falls back to mTags. "魔法科幻" is sent as ",魔法科幻,".
                params.put("tags", "," + (mCurrTags == null || mCurrTags.equals("全部分类")
                        ? mTags : mCurrTags) + ",");
                params.put("comments", "0");
                // 51 posts fill 17 rows of three.
                params.put("rows", "51");
                params.put("accessToken", "");
                params.put("mark", "1");
                params.put("maxId", mMaxId + "");
                // Empties the rows on this worker thread before the request. The adapter is only
                // notified later, when message 0 is handled.
                mList.removeAll(mList);
                // Blocking call on the worker thread. Its result, which may be null, travels to
                // the handler as msg.obj.
                mMainHandler.obtainMessage(0, PostModel.getRecommendPosts(params))
                        .sendToTarget();
                Log.d("TAG", params.toString() + "");
            }
        }).start();
    }

    /**
     * Runs on the main thread. Message 0 parses the response it carries into rows, 1 opens the category
     * popup, and 5 shows the loading dialog. The loader threads only post these codes.
     */
    class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (0 == msg.what) {
                // Shared through Utils.mPosts, which the paging thread in onScroll also logs.
                Utils.mPosts = (String) msg.obj;
                // Dismissed before the success check, so a failed response still closes the
                // loading dialog.
                if (mDup != null) {
                    mDup.dismiss();
                }
                // Only a response containing the text "code":200 is parsed. In every other case,
                // including a null response, this message parses nothing. The loading dialog is
                // dismissed in every case.
                if (null != Utils.mPosts
                        && Utils.mPosts.indexOf("\"code\":200") != -1) {
                    // getJSONArray and getInt throw when "statuses" or "sinceId" is missing, which
                    // jumps to the catch. setRecommendSinceId uses optInt, so it runs with 0
                    // before getInt throws on a missing sinceId.
                    try {
                        // 解析 当前请求最大值的数据的id
                        JSONArray jsonObjs = new JSONObject(Utils.mPosts)
                                .getJSONArray("statuses");
                        ((PribeLorApplication) getActivity()
                                .getApplicationContext())
                                .setRecommendSinceId(new JSONObject(Utils.mPosts)
                                        .optInt("sinceId"));
                        int length = jsonObjs.length();
                        // The next page asks for ids up to one below this response's sinceId.
                        mMaxId = new JSONObject(Utils.mPosts).getInt("sinceId") - 1;
                        Log.d("mMaxId", "mMaxId = " + mMaxId);
                        List<Post> list = new ArrayList<Post>();
                        // A row is flushed each time i reaches a multiple of three above zero.
                        // With 7 posts, i=3 adds posts 0-2, i=6 adds posts 3-5, and post 6 is left
                        // in list.
                        for (int i = 0; i < length; i++) {
                            if (i % 3 == 0) {
                                // The i > 0 test keeps an empty row from being added at i = 0.
                                if (list != null && i > 0) {
                                    mAdapter.addItem(list);
                                    list = new ArrayList<Post>();
                                }
                            }
                            JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
                            // optString and optLong give an empty string or 0 for a missing key
                            // rather than throwing.
                            String id = jsonObj.optString("id");
                            String uid = jsonObj.optString("uid");
                            String userName = jsonObj.optString("userName");
                            String avatar = jsonObj.optString("avatar");
                            String status = jsonObj.optString("status");
                            String repostCount = jsonObj
                                    .optString("repostCount");
                            String favoriteCount = jsonObj
                                    .optString("favoriteCount");
                            String prosCount = jsonObj.optString("prosCount");
                            String clickCount = jsonObj.optString("clickCount");
                            String comments = jsonObj.optString("commentCount");
                            long cTime = jsonObj.optLong("ctime");
                            String tags = jsonObj.optString("tags");
                            String type = jsonObj.optString("type");
                            String url = jsonObj.optString("url");
                            String isPraise = jsonObj.optString("isPraise");

                            String zipUrl = "";
                            String imageUrl = "";
                            // Only the first attachment is read. A missing attachments array or
                            // "url" leaves the URLs empty.
                            if (jsonObj.optJSONArray("attachments") != null
                                    && jsonObj.optJSONArray("attachments")
                                    .optJSONObject(0) != null) {
                                zipUrl = jsonObj.optJSONArray("attachments")
                                        .optJSONObject(0).optString("url");
                                imageUrl = jsonObj.optJSONArray("attachments")
                                        .optJSONObject(0)
                                        .optString("imageUrl");
                            }

                            // imageUrl feeds the thumbnails in getView, and zipUrl comes from the
                            // same first attachment.
                            Post post = new Post();
                            post.setId(id);
                            post.setUid(uid);
                            post.setUserName(userName);
                            post.setAvatar(avatar);
                            post.setStatus(status);
                            post.setRepostCount(repostCount);
                            post.setFavoriteCount(favoriteCount);
                            post.setCommentCount(comments);
                            post.setProsCount(prosCount);
                            post.setcTime(cTime);
                            post.setTags(tags);
                            post.setType(type);
                            post.setUrl(url);
                            post.setIsPraise(isPraise);
                            post.setImageUrl(imageUrl);
                            post.setZipUrl(zipUrl);
                            post.setClickCount(clickCount);
                            list.add(post);

                        }
                        // Only a full last row is added. With 50 posts, 16 rows are shown and
                        // posts 48 and 49 are dropped, while 51 posts give 17 full rows.
                        if (null != list && list.size() == 3) {
                            mAdapter.addItem(list);
                        }
                        // Called once after all rows are added, so the list redraws a single time
                        // for the whole page.
                        mAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rows added before the failure stay in mList and are shown by this
                        // refresh.
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else if (msg.what == 1) {
                // 分类选择弹窗
                RadioGroup rg = new RadioGroup(getActivity());
                // A new RadioGroup is built on every message 1.
                rg.setPadding(0, 20, 10, 0);
                // One button for each entry of ApplicationStatic.mAllTags. A tapped button's text
                // becomes mCurrTags, so only an entry whose text is exactly 全部分类 maps back to
                // mTags.
                for (String tagName : ApplicationStatic.mAllTags) {
                    RadioButton rb = new RadioButton(getActivity());
                    rb.setText(tagName);
                    // The transparent drawable hides the radio circle and leaves only the styled
                    // background.
                    rb.setButtonDrawable(getResources().getDrawable(
                            android.R.color.transparent));
                    rb.setBackgroundResource(R.drawable.main_rbbg);
                    rb.setTextColor(Color.parseColor("#ffffff"));
                    rb.setTextSize(19);
                    rb.setPadding(35, 7, 35, 7);
                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // mPop is set by the time a button can be tapped, because the buttons
                            // are only reachable inside the shown popup.
                            mPop.dismiss();
                            ((RadioButton) v).setChecked(true);
                            // Cleared on the main thread right away, so the old category's rows
                            // vanish before the new response arrives.
                            mList.removeAll(mList);
                            mAdapter.notifyDataSetChanged();
                            new Thread(new Runnable() {
                                public void run() {
                                    // Same order as loadingContent: message 5 is queued ahead of
                                    // message 0, so the dialog shows before it is dismissed.
                                    mMainHandler.sendEmptyMessage(5);
                                    mMaxId = -1;
                                    // Stored for later paging requests, which reuse mCurrTags in
                                    // onScroll.
                                    mCurrTags = ((RadioButton) v).getText()
                                            .toString();
                                    ((RadioButton) v).setText(mCurrTags);
                                    Map<String, String> params = new HashMap<String, String>();
                                    if (mCurrTags.equals("全部分类")) {
                                        params.put("tags", "," + mTags + ",");
                                    } else {
                                        params.put("tags", "," + mCurrTags + ",");
                                    }
                                    params.put("comments", "0");
                                    params.put("rows", "51");
                                    params.put("accessToken", "");
                                    params.put("mark", "1");
                                    params.put("maxId", mMaxId + "");
                                    String posts = PostModel
                                            .getRecommendPosts(params);
                                    Log.d("TAG", "Utils.mPosts = "
                                            + posts);
                                    mMainHandler.obtainMessage(0, posts).sendToTarget();
                                }
                            }).start();
                        }
                    });
                    rg.addView(rb);
                    // mListTags gets every tag name again each time this message runs.
                    mListTags.add(tagName);
                }
                // The popup is built once and kept in a static field until a fragment is destroyed,
                // so MainFragment instances share it. Later shows reuse the first RadioGroup, and
                // the group built in this call is not attached.
                if (mPop == null) {
                    mPop = new PopupWindow(rg, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    // Changes the window only on platform versions below 14.
                    fixPopupWindow(mPop);
                    mPop.setAnimationStyle(android.R.style.Animation_Dialog);
                    // A background drawable is what lets a focusable PopupWindow close on outside
                    // touches on older platform versions.
                    mPop.setBackgroundDrawable(new BitmapDrawable());
                    // The popup is anchored under the find-friend button with no offset.
                    mPop.showAsDropDown(mFindFriend, 0, 0);
                } else {
                    mPop.showAsDropDown(mFindFriend, 0, 0);
                }
            } else if (msg.what == 5) {
                /**
                 * 加载时显示
                 */
                mDup = new DialogUpload(getActivity(), R.string.loading_str);
                // Touches outside do not close the dialog. Message 0 does.
                mDup.setCanceledOnTouchOutside(false);
                mDup.show();
            }
        }
    }

    /**
     * 旧版系统上锚点视图释放后不再转发滚动事件
     */
    private void fixPopupWindow(final PopupWindow window) {
        // On API 14 and above the method returns without changes.
        if (Build.VERSION.SDK_INT < 14) {
            try {
                // Reads the private anchor and scroll-listener fields by reflection. If either is
                // absent, the catch logs the error and the window keeps its original listener.
                final Field fAnchor = PopupWindow.class
                        .getDeclaredField("mAnchor");
                fAnchor.setAccessible(true);
                final Field listener = PopupWindow.class
                        .getDeclaredField("mOnScrollChangedListener");
                listener.setAccessible(true);
                final ViewTreeObserver.OnScrollChangedListener originalListener = (ViewTreeObserver.OnScrollChangedListener) listener
                        .get(window);
                // Wraps the original listener and forwards a scroll change only while the anchor's
                // weak reference still holds a view.
                ViewTreeObserver.OnScrollChangedListener newListener = new ViewTreeObserver.OnScrollChangedListener() {

                    @Override
                    public void onScrollChanged() {
                        try {
                            WeakReference<View> mAnchor = (WeakReference<View>) fAnchor
                                    .get(window);
                            if (mAnchor != null && mAnchor.get() != null) {
                                originalListener.onScrollChanged();
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // Installs the wrapper in place of the captured original listener.
                listener.set(window, newListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows each string in the text_tag view of spinner_layout. getItem returns the position
     * index, not the string.
     */
    class MySpinnerAdapter extends BaseAdapter {

        private List<String> list;

        public MySpinnerAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInFlater
                        .inflate(R.layout.spinner_layout, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.text_tag);
            tv.setText(list.get(position));
            return convertView;
        }
    }

    /**
     * 列表的适配器
     */
    public class MyListViewAdapter extends BaseAdapter implements
            View.OnClickListener {
        private ListView lv;
        /**
         * The constructor replaces this initial list with the caller's list, so the adapter shares
         * mList.
         */
        private List<List<Post>> list = new ArrayList<List<Post>>();

        public MyListViewAdapter(List<List<Post>> list, ListView lv) {
            this.lv = lv;
            this.list = list;
            // Refreshes the list when scrolling stops. It applies only until another
            // setOnScrollListener call on the same ListView replaces it.
            this.lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view,
                        int scrollState) {
                    switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        notifyDataSetChanged();
                        break;
                    default:
                        break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {

                }
            });
        }

        @Override
        public int getCount() {
            // Counts rows, not posts: 17 rows hold 51 posts.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * Does not notify. The caller must call notifyDataSetChanged on the main thread
         * afterwards.
         */
        public void addItem(List<Post> listItem) {
            list.add(listItem);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolde holde = null;
            Post post1 = null, post2 = null, post3 = null;
            // Click listeners are attached once per inflated view. onClick reads the post from the
            // view's tag at click time, so recycled views open their current post.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.item_main_wall_column, null);
                holde = new ViewHolde();
                holde.image1 = (CachedImageView) convertView
                        .findViewById(R.id.ivWallImage1);
                holde.image2 = (CachedImageView) convertView
                        .findViewById(R.id.ivWallImage2);
                holde.image3 = (CachedImageView) convertView
                        .findViewById(R.id.ivWallImage3);
                holde.image1.setOnClickListener(this);
                holde.image2.setOnClickListener(this);
                holde.image3.setOnClickListener(this);
                convertView.setTag(holde);
            } else {
                holde = (ViewHolde) convertView.getTag();
            }
            // Each thumbnail is an mWidth by mWidth square.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    mWidth, mWidth);
            params.setMargins(5, 5, 0, 0);
            // Each row must hold at least three posts. The handler only adds rows of exactly
            // three.
            post1 = list.get(position).get(0);
            holde.image1.setLayoutParams(params);
            // The tag serves both the URL check in the image callback and the post lookup in
            // onClick.
            holde.image1.setTag(post1);
            holde.image1.setImageDrawable(mImageAsyBack.loadDrawable(
                    holde.image1, Utils.postMainSmallThumbUrl(
                            post1.getImageUrl(), 200), new ImageAsyBack.ImageCallback() {
                        @Override
                        public void imageLoaded(ImageView iv, String url,
                                Drawable imageDrawable) {
                            // Comparing against the view's current post URL stops a recycled view
                            // from showing the thumbnail of the post it displayed before.
                            if (imageDrawable != null
                                    && Utils.postMainSmallThumbUrl(
                                            ((Post) iv.getTag()).getImageUrl(),
                                            200).equals(url)) {
                                iv.setImageDrawable(imageDrawable);
                            }
                        }
                    }));
            post2 = list.get(position).get(1);
            holde.image2.setTag(post2);
            params.setMargins(5, 5, 5, 0);
            holde.image2.setLayoutParams(params);
            holde.image2.setImageDrawable(mImageAsyBack.loadDrawable(
                    holde.image2, Utils.postMainSmallThumbUrl(
                            post2.getImageUrl(), 200), new ImageAsyBack.ImageCallback() {
                        @Override
                        public void imageLoaded(ImageView iv, String url,
                                Drawable imageDrawable) {
                            if (imageDrawable != null
                                    && Utils.postMainSmallThumbUrl(
                                            ((Post) iv.getTag()).getImageUrl(),
                                            200).equals(url)) {
                                iv.setImageDrawable(imageDrawable);
                            }
                        }
                    }));
            post3 = list.get(position).get(2);
            holde.image3.setTag(post3);
            params.setMargins(0, 5, 5, 0);
            holde.image3.setLayoutParams(params);
            holde.image3.setImageDrawable(mImageAsyBack.loadDrawable(
                    holde.image3, Utils.postMainSmallThumbUrl(
                            post3.getImageUrl(), 200), new ImageAsyBack.ImageCallback() {
                        @Override
                        public void imageLoaded(ImageView iv, String url,
                                Drawable imageDrawable) {
                            if (imageDrawable != null
                                    && Utils.postMainSmallThumbUrl(
                                            ((Post) iv.getTag()).getImageUrl(),
                                            200).equals(url)) {
                                iv.setImageDrawable(imageDrawable);
                            }
                        }
                    }));
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // When the category popup is open, a tap on a thumbnail only closes it.
            if (mPop != null && mPop.isShowing()) {
                mPop.dismiss();
            } else {
                Post tag = (Post) v.getTag();
                if (tag != null) {
                    Intent intent = new Intent(getActivity(),
                            PostOverActivity.class);
                    // PostOverActivity receives a one-post list and position 0.
                    ArrayList<Post> list = new ArrayList<Post>();
                    list.add(tag);
                    intent.putExtra("list", list);
                    intent.putExtra("position", 0);
                    getActivity().startActivity(intent);
                }
            }
        }

        /**
         * Holds the three image views so a recycled row skips findViewById.
         */
        class ViewHolde {
            CachedImageView image1, image2, image3;
        }

    }

    /** 添加显示条目 */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Fires when the first visible row passes the end minus two screens. With 17 rows and 5
        // visible, the limit is 7, so first row 8 triggers a load if boo is set and the network is
        // open.
        if (firstVisibleItem > (mList.size() - visibleItemCount * 2)
                && boo && HttpUtil.isOpenNetwork(getActivity())) {
            Log.d("TAGTAG", "firstVisibleItem = " + firstVisibleItem
                    + ",,,," + "(mList.size() - visibleItemCount+10)"
                    + (mList.size() - visibleItemCount * 2));
            // Cleared before the thread starts, so scroll events during the request start no
            // second one.
            boo = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> params = new HashMap<String, String>();
                    if (mCurrTags.equals("全部分类")) {
                        params.put("tags", "," + mTags + ",");
                    } else {
                        params.put("tags", "," + mCurrTags + ",");
                    }
                    params.put("comments", "0");
                    // 42 posts fill 14 rows of three.
                    params.put("rows", "42");
                    params.put("accessToken", "");
                    params.put("mark", "1");
                    params.put("maxId", mMaxId + "");
                    // Sent without message 5, so no dialog appears. The list is not cleared, so
                    // parsed rows are appended after the existing ones, using mMaxId from the last
                    // response.
                    mMainHandler.obtainMessage(0,
                            PostModel.getRecommendPosts(params)).sendToTarget();
                    Log.d("TAGTAG", mList.size() + "Utils.mPosts = "
                            + Utils.mPosts);
                    // Queued after message 0, so boo turns true only once that response has been
                    // handled, whether or not it parsed.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            boo = true;
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Scroll-state changes are ignored here. Paging depends only on onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
