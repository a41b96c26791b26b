/*
 * Shows a grid of the posts published by the user whose uid and display name arrive as intent
 * extras, fetched once when the screen is created. onCreate binds the views and an adapter over
 * the shared mList. loadingData then fetches up to 200 posts on a background thread and stores the
 * raw JSON response in mContent. MyHandler runs on the main thread: message 1 opens a loading
 * dialog, and message 0 parses mContent, appends each Post to the adapter and refreshes the grid.
 * Tapping a thumbnail opens PostOverActivity with a one-item list holding that post.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.EmojiTextView;
import com.pribelor.magics.common.HorizontalListView;
import com.pribelor.magics.dialog.DialogUpload;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.model.PostModel;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.utils.ImageAsyBack;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherProductionActivity extends Activity {

    private Button mBtnBack;
    private EmojiTextView mTVTitle;
    private GridView mGridView;
    private MyAdapter mAdapter;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper; the
     * loader thread posts messages to it instead of touching views itself.
     */
    private Handler mHandler = new MyHandler();
    private DialogUpload mDup;
    /**
     * Written by the loader thread before it sends message 0 and read only by MyHandler after
     * that; the handler treats null as a failed request.
     */
    private String mContent;
    private Context mContext;
    /**
     * Both come from intent extras and are null when the caller did not set them.
     */
    private String mUid;
    private String mUName;
    private JSONObject mUserInfo;
    /**
     * Passed by reference to MyAdapter, whose addItem appends to this same list, so the adapter
     * and this field hold the same posts.
     */
    private List<Post> mList = new ArrayList<Post>();
    private HorizontalListView mlvProduction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUid=getIntent().getStringExtra("uid");
        mUName=getIntent().getStringExtra("uname");
        mContext = this;
        // setupView must run before loadingData, which writes the title into the mTVTitle view
        // that setupView looks up.
        setContentView(R.layout.act_production);
        setupView();
        loadingData();
    }

    protected void onPause() {
        // Releases the bitmaps held by the adapter's loader whenever the screen leaves the
        // foreground.
        if (null != mAdapter) {
            mAdapter.clearCache();
        }
        super.onPause();

        //统计
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //统计
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    private void loadingData() {
        mTVTitle.setText(mUName+" 的发布");
        mUserInfo = ((PribeLorApplication)getApplicationContext()).getUserInfo();
        new Thread(new Runnable() {
            public void run() {

                // Message 1 is sent first so the loading dialog is created on the main thread
                // before the request starts.
                mHandler.sendEmptyMessage(1);
                // Asks for up to 200 posts of mUid in one request; sinceId, maxId and comments are
                // sent as fixed values and the access token as an empty string.
                Map<String, String> params = new HashMap<String, String>();
                params.put("comments", "0");
                params.put("rows", "200");
                params.put("accessToken", "");
                params.put("sinceId", "0");
                params.put("maxId", "-1");
                params.put("uid", mUid);
                // mContent is written here on the worker thread and read only once message 0 has
                // been delivered to the handler.
                mContent = PostModel.getUserPosts(params);
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * 初始化一些控件
     * */
    private void setupView() {
        mAdapter=new MyAdapter(mList);
        mTVTitle = (EmojiTextView) findViewById(R.id.tvTitle);
        mBtnBack = (Button) findViewById(R.id.btnBack);
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mGridView = (GridView)findViewById(R.id.myproduction);
        mGridView.setAdapter( mAdapter);

    }
    /**
     * Returns the display size as {shorter side, longer side} in pixels whatever the orientation;
     * a 1080x1920 portrait display and a 1920x1080 landscape display both give {1080, 1920}.
     */
    public static int[] getSize(Context context){
        int[] widthHeight = new int[2];
        DisplayMetrics dm = new  DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        widthHeight[0] = Math.min(dm.widthPixels, dm.heightPixels);
        widthHeight[1] = Math.max(dm.widthPixels, dm.heightPixels);
        return widthHeight;
    }
    /**
     * Grid adapter over the activity's post list. It lays out each cell as a square one third of
     * the window width, fills it with an asynchronously loaded thumbnail, and is also the click
     * listener for every cell image.
     */
    private class MyAdapter extends BaseAdapter implements View.OnClickListener {
        private List<Post> list;
        private CachedBitmapLoader asyncLoader = new CachedBitmapLoader();
        private ImageAsyBack mAsyBack = new ImageAsyBack();

        public MyAdapter(List<Post> list) {
            this.list = list;
        }

        public int getCount() {
            return list.size();
        }
        public void addItem(Post item)
        {
            list.add(item);
        }
        /**
         * Returns the position itself, not the Post; onClick finds the post through the image tag
         * instead.
         */
        public Object getItem(int position) {
            return position;
        }
        /**
         * 清空缓存
         */
        public void clearCache() {
            asyncLoader.pauseAndClear();
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled convertView is reused as is, so only new cells are inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_wall_column, null);
            }
            CachedImageView image = (CachedImageView) convertView.findViewById(R.id.myproduction);
            // The cell side is one third of the default display width; a 1080 px wide display
            // gives 360x360 px cells.
            int widht=getWindowManager().getDefaultDisplay().getWidth()/3;
            android.widget.RelativeLayout.LayoutParams layParams=new android.widget.RelativeLayout.LayoutParams(widht,widht);
            image.setLayoutParams(layParams);
            // The Post is kept as the view's tag so that both the load callback and onClick can
            // find which post this possibly recycled view currently shows.
            image.setTag(list.get(position));
            // The thumbnail URL is built from the post's image URL with size 200. The drawable
            // returned by loadDrawable is set at once, and the callback may set another one later.
            image.setImageDrawable(mAsyBack.loadDrawable(image, Utils.postMainSmallThumbUrl(
                    list.get(position).getImageUrl(), 200), new ImageAsyBack.ImageCallback() {

                public void imageLoaded(ImageView imageView, String imageUrl,
                                        Drawable imageDrawable) {
                    // Drops late results for a view that has since been recycled for another post:
                    // the thumbnail URL rebuilt from the current tag must equal the URL that was
                    // loaded.
                    if (imageDrawable != null && Utils.postMainSmallThumbUrl
                            (((Post) imageView.getTag()).getImageUrl(), 200).
                            equals(imageUrl)) {
                        imageView.setImageDrawable(imageDrawable);
                    }
                }
            }));
            image.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Reads the Post stored by getView; a view without a tag is ignored.
            Post thread=(Post)v.getTag();
            if(thread!=null)
            {
                Intent postOver = new Intent(OtherProductionActivity.this,
                        PostOverActivity.class);
                // PostOverActivity receives a single-element list with position 0, so only the
                // tapped post is passed, not the whole grid.
                ArrayList<Post> postsAList=new ArrayList<Post>();
                postsAList.add(thread);
                postOver.putExtra("list", postsAList);
                postOver.putExtra("position", 0);
                startActivity(postOver);
            }

        }
    }



    /**
     * A what of 0 means the fetch finished and 1 means it is starting; other values are ignored.
     * Any exception is printed and swallowed, so a malformed response cannot end the main thread.
     */
    class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            try{
                if (msg.what == 0) {
                    // A missing response, or one without the "code":200 substring, only closes the
                    // dialog and leaves the grid unchanged.
                    if (mContent == null || mContent.indexOf("\"code\":200") == -1) {
                        if (mDup != null)
                            mDup.dismiss();
                    } else {
                        try {
                            JSONObject responseObj = new JSONObject(mContent);
                            // If statuses is absent, optJSONArray returns null and the length call
                            // throws; the inner catch then closes the dialog.
                            JSONArray jsonObjs = responseObj.optJSONArray("statuses");
                            int length = jsonObjs.length();
                            List<List<Post>> postsList = new ArrayList<List<Post>>();
                            List<Post> posts = new ArrayList<Post>();
                            ArrayList<Post> postsAList=new ArrayList<Post>();
                            // Each status object becomes a Post appended to the adapter's list.
                            // Existing items are kept, so the new posts are added to what is
                            // already shown.
                            for (int i = 0; i < length; i++) {
                                if (i % 4 == 0 && i > 0) {
                                    postsList.add(posts);
                                    posts = new ArrayList<Post>();
                                }
                                JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
                                String id = jsonObj.optString("id");
                                String uid = jsonObj.optString("uid");
                                String userName = jsonObj.optString("userName");
                                String avatar = jsonObj.optString("avatar");
                                String status = jsonObj.optString("status");
                                String repostCount = jsonObj.optString("repostCount");
                                String favoriteCount = jsonObj.optString("favoriteCount");
                                String prosCount = jsonObj.optString("prosCount");
                                String clickCount = jsonObj.optString("clickCount");
                                long cTime = jsonObj.optLong("ctime");
                                String tags = jsonObj.optString("tags");
                                String type = jsonObj.optString("type");
                                String url = jsonObj.optString("url");
                                String isPraise = jsonObj.optString("isPraise");
                                String comments = jsonObj.optString("commentCount");
                                String zipUrl = "";
                                String imageUrl = "";
                                // Only the first attachment is used: its url becomes zipUrl and
                                // its imageUrl becomes the thumbnail source. Without attachments
                                // both stay empty strings.
                                if (jsonObj.optJSONArray("attachments") != null
                                        && jsonObj.optJSONArray("attachments").optJSONObject(0) != null) {
                                    zipUrl = jsonObj.optJSONArray("attachments").optJSONObject(0)
                                            .optString("url");
                                    imageUrl = jsonObj.optJSONArray("attachments").optJSONObject(0)
                                            .optString("imageUrl");
                                }

                                Post post = new Post();
                                post.setId(id);
                                post.setIsPraise(isPraise);
                                post.setUid(uid);
                                post.setUserName(userName);
                                post.setAvatar(avatar);
                                post.setStatus(status);
                                post.setRepostCount(repostCount);
                                post.setFavoriteCount(favoriteCount);
                                post.setProsCount(prosCount);
                                post.setcTime(cTime);
                                post.setTags(tags);
                                post.setType(type);
                                post.setUrl(url);
                                post.setImageUrl(imageUrl);
                                post.setZipUrl(zipUrl);
                                post.setCommentCount(comments);
                                post.setClickCount(clickCount);
                                postsAList.add(post);
                                posts.add(post);
                                mAdapter.addItem(post);
                            }
                            if (posts != null && posts.size() > 0)
                                postsList.add(posts);
                            if (mDup != null)
                                mDup.dismiss();

                            // A single notify after the loop redraws the grid with all appended
                            // posts.
                            mAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mDup != null)
                                mDup.dismiss();
                            // Posts parsed before the failure stay in the list and are shown.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (msg.what == 1) {
                    mDup = new DialogUpload(OtherProductionActivity.this,
                            R.string.loading_str);
                    mDup.setCanceledOnTouchOutside(false);
                    mDup.show();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
