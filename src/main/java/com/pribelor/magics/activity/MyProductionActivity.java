/*
 * Shows the signed-in user's own posts as a grid of square thumbnails, with a long-press delete
 * mode. onCreate binds the views, then loadingData reads the user from the application and starts
 * a worker thread. That thread sends message 1 to show a loading dialog, fetches the posts into
 * mContent, and sends message 0. MyHandler then parses the response on the UI thread and installs
 * a MyAdapter. The adapter's boo flag is shared by long-press, tap and the back key: while it is
 * set, each cell shows a delete icon that leads to a confirmation dialog.
 */
package com.pribelor.magics.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.EmojiTextView;
import com.pribelor.magics.dialog.DialogUpload;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.model.PostModel;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.utils.EmojiParser;
import com.pribelor.magics.utils.ImageAsyBack;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;
import com.dratatec.basic.BasicActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProductionActivity extends BasicActivity {
    private Button mBtnBack;
    private GridView mGridView;
    private String mContent;
    private EmojiTextView mTVTitle;
    private JSONObject mUserInfo;
    private String mUserInfoBack;
    private DialogUpload mDup;
    /**
     * The handler is created while the activity is constructed on the main thread, so it binds to
     * the main looper and messages sent from the worker thread run on the UI thread.
     */
    private Handler mHandler = new MyHandler();
    private Context mContext;
    private MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        setContentView(R.layout.act_production);
        setupView();
        loadingData();
    }

    @Override
    protected void onPause() {
        // The adapter exists only after a successful load, hence the null check; pauseAndClear is
        // called on its CachedBitmapLoader before the activity pauses.
        if (mAdapter != null)
            mAdapter.cleancatch();
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    private void loadingData() {
        // If userName is missing, the JSONException is only logged: the title stays unset but the
        // fetch below still runs.
        mUserInfo = ((PribeLorApplication) getApplicationContext())
                .getUserInfo();
        try {
            mTVTitle.setText(EmojiParser.demojizedText(mUserInfo
                    .getString("userName"))
                    + "的发布");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Message 1 is sent before the blocking request so the loading dialog is up while
                // the network call runs.
                mHandler.sendEmptyMessage(1);
                Map<String, String> params = new HashMap<String, String>();
                // Fixed parameters make this one request with rows set to 200; nothing here
                // fetches further pages.
                params.put("comments", "0");
                params.put("rows", "200");
                params.put("accessToken", "");
                params.put("sinceId", "0");
                params.put("maxId", "-1");
                try {
                    // If the user JSON has no id, uid is simply left out and the request is still
                    // sent.
                    params.put("uid", mUserInfo.getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The blocking call runs on the worker thread. Its raw response is stored in a
                // field, and message 0 then tells the handler to read it, so the handler sees the
                // value written here.
                mContent = PostModel.getUserPosts(params);
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Must run before loadingData, which writes into mTVTitle.
     */
    private void setupView() {
        mTVTitle = (EmojiTextView) findViewById(R.id.tvTitle);
        mBtnBack = (Button) findViewById(R.id.btnBack);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mGridView = (GridView) findViewById(R.id.myproduction);
    }

    /**
     * Backs the grid with a flat list of Post objects and also acts as the click and long-click
     * listener for every thumbnail.
     */
    private class MyAdapter extends BaseAdapter implements View.OnClickListener,
            View.OnLongClickListener {
        private List<Post> list;
        private CachedBitmapLoader asyncLoader = new CachedBitmapLoader();
        private ImageAsyBack mAsyBack = new ImageAsyBack();
        /**
         * True while delete mode is on: delete icons are shown and a tap on a thumbnail leaves the
         * mode instead of opening the post.
         */
        private boolean boo = false;

        public MyAdapter(List<Post> list) {// 带参数的构造方法
            this.list = list;
        }

        /**
         * Removes by List.remove(Object), so the first element equal to post goes, and the grid
         * refreshes at once.
         */
        public void removeItem(Post post) {
            list.remove(post);
            notifyDataSetChanged();
        }

        public int getCount() {
            return list.size();
        }

        public void setBoolean(boolean bool) {
            boo = bool;

        }

        public boolean getBoolean() {
            return boo;

        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public void cleancatch() {
            asyncLoader.pauseAndClear();
        }

        /**
         * Recycled views are reused, so size, tag, image, listeners and delete-icon visibility are
         * all set again on every bind; otherwise a recycled cell would keep the previous post's
         * state.
         */
        public View getView(int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_wall_column, null);
            }

            final CachedImageView image = (CachedImageView) convertView
                    .findViewById(R.id.myproduction);
            // Each cell is a square one third of the display width, e.g. a 1080 px wide screen
            // gives 360 x 360 px cells.
            int widht = getWindowManager().getDefaultDisplay().getWidth() / 3;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    widht, widht);
            image.setLayoutParams(params);
            // The Post tag lets the image callback and onClick find out which post this view
            // currently shows.
            image.setTag(list.get(position));

            // The drawable returned right now is set immediately; the callback handles a drawable
            // delivered later, for a thumbnail URL built with size 200.
            image.setImageDrawable(mAsyBack.loadDrawable(image, Utils
                    .postMainSmallThumbUrl(list.get(position).getImageUrl(),
                            200), new ImageAsyBack.ImageCallback() {

                @Override
                public void imageLoaded(ImageView imageView, String url,
                                        Drawable imageDrawable) {
                    // The URL is rebuilt from the view's current tag. If the view was recycled for
                    // another post while loading, the URLs differ and the late drawable is dropped
                    // instead of showing the wrong image.
                    if (imageDrawable != null
                            && Utils.postMainSmallThumbUrl((((Post) imageView
                            .getTag()).getImageUrl()), 200).equals(url)) {
                        imageView.setImageDrawable(imageDrawable);
                    }
                }
            }));
            image.setOnClickListener(this);
            image.setOnLongClickListener(this);
            final ImageView iv = (ImageView) convertView
                    .findViewById(R.id.imagedelete);
            // The icon carries its own Post tag so the click below deletes the post of this cell,
            // even after recycling.
            iv.setTag(list.get(position));
            if (boo) {
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.GONE);
            }
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteProduct((Post) v.getTag());
                }
            });
            return convertView;
        }

        /**
         * Builds a confirm dialog; the negative button has a null listener, so it only closes the
         * dialog.
         */
        public void deleteProduct(final Post post) {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(
                    mContext);
            dialog.setTitle("提醒");
            dialog.setMessage("您确定要删除吗？");
            dialog.setNegativeButton("取消", null);
            dialog.setPositiveButton("确认",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            final Map<String, String> params = new HashMap<String, String>();
                            params.put("id", post.getId());
                            params.put("accessToken", mUserInfo

                                    .optString("accessToken"));
                            // The item leaves the grid before the server answers. On failure only
                            // a toast is shown and the post is not put back.
                            mAdapter.removeItem(post);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The delete request runs off the UI thread, and its result is
                                    // handed back through runOnUiThread.
                                    final String s = PostModel.deletePost(params);
                                    // Toasts must be shown from the UI thread
                                    MyProductionActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Success is detected by finding the substring
                                            // "code":200 in the raw response rather than by
                                            // parsing it; a null response counts as failure.
                                            if (s != null
                                                    && s.indexOf("\"code\":200") != -1) {
                                                Toast.makeText(mContext, "删除成功",
                                                        Toast.LENGTH_SHORT).show();

                                            } else {
                                                Toast.makeText(mContext, "删除失败",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            }).start();

                        }
                    });
            dialog.create().show();
        }

        /**
         * In delete mode, a tap on any thumbnail just leaves the mode. Otherwise the tapped Post
         * is passed under the key "intent_cmd" to PostOverActivity through the base class's intent
         * helper.
         */
        @Override
        public void onClick(View v) {
            if (mAdapter.getBoolean()) {
                mAdapter.setBoolean(false);
                mAdapter.notifyDataSetChanged();
            } else {
                Post tag = (Post) v.getTag();
                if (tag != null) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("intent_cmd", tag);
                    intent(PostOverActivity.class, map);
                }
            }
        }

        /**
         * Enters delete mode only if it is not already on. Returning true consumes the long press,
         * so the same touch does not also fire onClick.
         */
        @Override
        public boolean onLongClick(View v) {
            if (!mAdapter.getBoolean()) {
                Vibrator mVibrator = (Vibrator) getApplication()
                        .getSystemService(VIBRATOR_SERVICE);
                // Pattern: wait 5 ms, then vibrate 100 ms; -1 means no repeat.
                mVibrator.vibrate(new long[]{5, 100}, -1);
                mAdapter.setBoolean(true);

                mAdapter.notifyDataSetChanged();
            }
            return true;
        }
    }

    /**
     * Message 1 opens the loading dialog, and message 0 turns mContent into the adapter. Both run
     * on the UI thread, so views can be touched directly.
     */
    class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            // The outer catch keeps any failure in dialog handling from escaping handleMessage;
            // such errors are only logged.
            try {
                if (msg.what == 0) {
                    // 所有用户发布的数据
                    if (mContent != null
                            && mContent.indexOf("\"code\":200") != -1) {
                        try {
                            // The posts sit in the statuses array; a response without it throws
                            // and lands in the catch that shows the failure toast.
                            JSONArray jsonObjs = new JSONObject(mContent)
                                    .getJSONArray("statuses");
                            int lenght = jsonObjs.length();
                            List<List<Post>> list = new ArrayList<List<Post>>();
                            List<Post> tmpList = new ArrayList<Post>();
                            ArrayList<Post> postsAList = new ArrayList<Post>();
                            JSONObject jsonObj = null;
                            Post post = null;
                            for (int i = 0; i < lenght; i++) {
                                if (i % 4 == 0 && i > 0) {
                                    list.add(tmpList);
                                    tmpList = new ArrayList<Post>();
                                }
                                // optString gives an empty string and optLong gives 0 for missing
                                // keys, so a sparse post still becomes a Post with blank fields.
                                jsonObj = (JSONObject) jsonObjs.opt(i);

                                String id = jsonObj.optString("id");
                                String uid = jsonObj.optString("uid");
                                String userName = jsonObj.optString("userName");
                                String avatar = jsonObj.optString("avatar");
                                String status = jsonObj.optString("status");
                                String repostCount = jsonObj
                                        .optString("repostCount");
                                String favoriteCount = jsonObj
                                        .optString("favoriteCount");
                                String prosCount = jsonObj
                                        .optString("prosCount");
                                String clickCount = jsonObj
                                        .optString("clickCount");
                                String comments = jsonObj
                                        .optString("commentCount");
                                long cTime = jsonObj.optLong("ctime");

                                String tags = jsonObj.optString("tags");
                                String type = jsonObj.optString("type");
                                String isPraise = jsonObj.optString("isPraise");
                                String url = jsonObj.optString("url");

                                String zipUrl = "";
                                String imageUrl = "";

                                // Only the first attachment supplies zipUrl and imageUrl. A post
                                // without attachments, or with an empty array, keeps both as
                                // empty strings.
                                if (jsonObj.optJSONArray("attachments") != null
                                        && jsonObj.optJSONArray("attachments")
                                        .optJSONObject(0) != null) {
                                    // Both values come from the same first attachment. getString
                                    // throws if url or imageUrl is absent, and that aborts the
                                    // whole list through the catch below, not just this post.
                                    zipUrl = jsonObj.optJSONArray("attachments")
                                            .optJSONObject(0).getString("url");
                                    imageUrl = jsonObj
                                            .getJSONArray("attachments")
                                            .optJSONObject(0)
                                            .getString("imageUrl");
                                }
                                post = new Post();
                                post.setId(id);
                                post.setUid(uid);
                                post.setUserName(userName);
                                post.setAvatar(avatar);
                                post.setStatus(status);
                                post.setCommentCount(comments);
                                post.setRepostCount(repostCount);
                                post.setFavoriteCount(favoriteCount);
                                post.setProsCount(prosCount);
                                post.setcTime(cTime);
                                post.setTags(tags);
                                post.setType(type);
                                post.setUrl(url);
                                post.setImageUrl(imageUrl);
                                post.setZipUrl(zipUrl);
                                post.setClickCount(clickCount);
                                post.setIsPraise(isPraise);
                                postsAList.add(post);
                                tmpList.add(post);
                            }
                            if (tmpList != null && tmpList.size() > 0) {
                                list.add(tmpList);
                            }

                            // The dialog is dismissed here after a successful parse, or in the
                            // catch below when parsing fails.
                            if (mDup != null)
                                mDup.dismiss();
                            // Each load builds a fresh adapter over the full list, which replaces
                            // any earlier adapter and its delete-mode state.
                            mAdapter = new MyAdapter(postsAList);
                            mGridView.setAdapter(mAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mDup != null)
                                mDup.dismiss();
                            Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Covers a null response or one without "code":200: the dialog is closed
                        // and a failure toast is shown.
                        if (mDup != null)
                            mDup.dismiss();
                        Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                } else if (msg.what == 1) {
                    // Touching outside does not close the dialog, so it stays until message 0 is
                    // handled.
                    mDup = new DialogUpload(MyProductionActivity.this,
                            R.string.loading_str);
                    mDup.setCanceledOnTouchOutside(false);
                    mDup.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the short side, then the long side of the display in pixels, whatever the
     * orientation; e.g. 1080 x 1920 in either orientation yields {1080, 1920}.
     */
    public static int[] getSize(Context context) {
        final int[] sizes = new int[2];
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(metrics);

        sizes[0] = Math.min(metrics.widthPixels, metrics.heightPixels);
        sizes[1] = Math.max(metrics.widthPixels, metrics.heightPixels);
        return sizes;
    }

    /**
     * While delete mode is on, Back only leaves it and the event is consumed; the next Back goes
     * to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mAdapter != null && mAdapter.getBoolean()) {
                mAdapter.setBoolean(false);
                mAdapter.notifyDataSetChanged();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
