/*
 * Shows the signed-in user's own profile: a header with follow, fan and post counts, name,
 * description and avatar, above a list of that user's posts. onResume starts a background thread
 * that fetches the user info and sends message 1 to MyHandler, which fills the header on the main
 * thread. Scrolling near the end of the list starts another thread that fetches a page of posts
 * and sends message 0; the handler parses that page into Post objects and appends them to mList.
 * The threads pass their results through the fields mUserInfoBack and mMyPosts, and the flag boo
 * keeps a second page request from starting while one is running. A cropped avatar is saved to a
 * file, shown at once, uploaded, and on success written back into the stored user JSON.
 */
package com.pribelor.magics.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.MyListViewAdaprer;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.RoundedImageView;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.model.PostModel;
import com.pribelor.magics.model.UserModel;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.utils.FunctionManager;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;
import com.dratatec.basic.BasicActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and scroll listener. Scroll callbacks drive paging, and
 * clicks on the header rows are dispatched in onClick.
 */
@SuppressLint("ValidFragment")
public class MyHomeActivity1111 extends BasicActivity implements AbsListView.OnScrollListener {

    /**
     * These request codes are matched in onActivityResult. startPhotoZoom reuses
     * PHOTO_REQUEST_CUT, so the crop result comes back to the same switch.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;
    /**
     * The header is inflated once and added to the list as a header view. Every profile TextView
     * and the avatar view are looked up inside it, not in the activity layout.
     */
    private View mHeadView;
    private ListView mListView;
    private List<Post> mList;
    private TextView mtvMyFollowNum;// 我的关注数量
    private TextView mtvFansNum;// 我的粉丝数量
    private TextView mtvMyProductionNum;// 我的作品数量
    private TextView mtvMyProduction;

    private TextView mUserName;
    /**
     * Raw user-info response written by the loadingData thread and read by handler message 1.
     */
    private String mUserInfoBack;
    private MyListViewAdaprer mAdapter;

    private CachedImageView mivHeadIcon;
    private LinearLayout mrlMyFollow;
    private LinearLayout mProduction;// 我的作品Layout

    private LinearLayout mrlMyFans;
    private LinearLayout mBtnLinear;
    private RoundedImageView mivHeadIcontt;
    /**
     * Value sent as maxId on the next page request. It is -1 before any page has loaded, then the
     * response's sinceId minus one; for example, sinceId 120 makes the next request use maxId 119.
     */
    private int mMaxId = -1;
    /**
     * Comes from the application object. Its "id" is required for both requests, and setPicToView
     * adds "userIcon" to it and persists the whole object.
     */
    private JSONObject mUserInfo;
    /**
     * Raw posts-page response written by the onScroll thread and read by handler message 0.
     */
    private String mMyPosts;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * main looper where views may be touched.
     */
    private Handler mHandler = new MyHandler();
    /**
     * Path the PHOTO_REQUEST_TAKEPHOTO branch hands to the cropper.
     */
    private File tempFile = new File("/mnt/sdcard/pribelor/images", "tmp_pic_"
            + SystemClock.currentThreadTimeMillis() + ".jpg");
    /**
     * The cropped avatar JPEG is written here before upload and deleted after a successful upload.
     */
    private File resultFile = new File("/mnt/sdcard/pribelor/images", "result_avatar.jpg");
    /**
     * Paging gate. onScroll starts a request only while this is true and sets it false first;
     * message 0 sets it true again only for a full page.
     */
    private boolean boo = true;
    /**
     * Each downloaded avatar is decoded, then cut to a round bitmap 72 dp across, so the header
     * icon arrives already round.
     */
    private CachedBitmapLoader mAsyncLoader = new CachedBitmapLoader(Utils.IMAGE_CACHE_DIR) {
        @Override
        public Bitmap decodeBitmap(byte[] data, String url, String cachePath) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return RoundedImageView.getCroppedBitmap(bitmap,
                    FunctionManager.dip2px(MyHomeActivity1111.this, 72));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_home);
        // mUserInfo is read here because the threads started from onResume and onScroll need its
        // "id".
        mUserInfo = ((PribeLorApplication) getApplicationContext()).getUserInfo();
        // setupView must run before setupListener, which attaches listeners to the views it finds.
        setupView();
        setupListener();
    }

    private void setupListener() {
        mrlMyFollow.setOnClickListener(this);
        mrlMyFans.setOnClickListener(this);
        mProduction.setOnClickListener(this);
        mListView.setOnScrollListener(this);
    }


    @Override
    public void onPause() {
        // Both image caches are cleared on every pause. The avatar is loaded again through
        // loadingData on the next resume.
        mAsyncLoader.pauseAndClear();
        if (mAdapter != null) {
            mAdapter.clearCache();
        }
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    // 每次回到界面时刷新用户信息
    @Override
    public void onResume() {
        // Only the header is refreshed here. The result arrives later through message 1, and the
        // posts list is not reloaded.
        loadingData();
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        // Only the first back press is handled by finishAnim and consumed. Key repeats and all
        // other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishAnim();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * Dispatches on msg.what: 0 is a posts page, 1 is user info, 3 and 4 show and hide
     * home_rl_state, and 2 does nothing. The outer try means a JSON error only prints a stack
     * trace and skips the rest of that message.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 0) {
                    // A response counts as successful when its raw text contains the substring
                    // "code":200. A null response, from a failed request, is skipped.
                    if (mMyPosts != null && mMyPosts.indexOf("\"code\":200") != -1) {
                        try {
                            JSONArray jsonObjs = new JSONObject(mMyPosts).getJSONArray("statuses");
                            // The response is parsed twice here, once for "statuses" and once for
                            // "sinceId". getInt throws if sinceId is missing, which skips the
                            // whole page.
                            mMaxId = new JSONObject(mMyPosts).getInt("sinceId") - 1;
                            int size = jsonObjs.length();
                            // The request asks for 15 rows. A page of 13 entries turns paging off
                            // for good; a page of 14 or 15 turns it back on below.
                            if (size < 14) {
                                boo = false;
                            }
                            List<List<Post>> temps = new ArrayList<List<Post>>();
                            List<Post> temp = new ArrayList<Post>();
                            ArrayList<Post> posts = new ArrayList<Post>();
                            for (int i = 0; i < size; i++) {
                                if (i % 4 == 0 && i > 0) {
                                    temps.add(temp);
                                    temp = new ArrayList<Post>();
                                }
                                // Each field is read with opt methods, so a missing key gives an
                                // empty string, or 0 for ctime, rather than an exception.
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
                                // Only the first attachment supplies the zip and image URLs. An
                                // entry without an attachment keeps empty strings.
                                if (jsonObj.optJSONArray("attachments") != null
                                        && jsonObj.optJSONArray("attachments").optJSONObject(0) != null) {
                                    zipUrl = jsonObj.optJSONArray("attachments").optJSONObject(0)
                                            .optString("url");
                                    imageUrl = jsonObj.optJSONArray("attachments")
                                            .optJSONObject(0).optString("imageUrl");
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

                                posts.add(post);
                                temp.add(post);
                                // mList is the adapter's own list, so appending here and calling
                                // notifyDataSetChanged on the main thread shows the new rows.
                                mList.add(post);
                            }
                            if (temp != null && temp.size() > 0) {
                                temps.add(temp);
                            }
                            mAdapter.notifyDataSetChanged();
                            // 不足一页说明已到末尾，不再继续加载
                            if (size >= 14) {
                                boo = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (msg.what == 1) {
                    // The same "code":200 substring check applies to the user-info response.
                    if (mUserInfoBack != null && mUserInfoBack.indexOf("\"code\":200") != -1) {
                        JSONObject jsonObjs = new JSONObject(mUserInfoBack).getJSONObject("user");
                        // getString throws when a key is missing. The outer catch then leaves
                        // every later header field unchanged.
                        mtvMyFollowNum.setText(jsonObjs.getString("friendCount"));// 我的关注数量也放在用户信息中
                        mtvMyProductionNum.setText(jsonObjs.getString("postCount"));// 我的作品数量也放在用户信息中
                        mtvFansNum.setText(jsonObjs.getString("followerCount"));// 我的粉丝数量也放在用户信息中
                        Log.d("TAG", "jsonObjs测试username = " + jsonObjs.toString());
                        // An empty description, or the literal text "null" sent by the server, is
                        // shown as the placeholder text.
                        if (jsonObjs.getString("description") == null
                                || jsonObjs.getString("description").equals("")
                                || jsonObjs.getString("description").equals("null")) {
                            mtvMyProduction.setText("未填写");
                        } else {
                            mtvMyProduction.setText(jsonObjs.getString("description"));
                        }
                        mUserName.setText(jsonObjs.getString("name"));
                        Log.d("TAG", "我的哈币：" + jsonObjs.toString());

                        // The URL is stored as the view's tag before the load starts, and the
                        // image is decoded through mAsyncLoader so it comes out round.
                        mivHeadIcon.setTag(jsonObjs.getString("avatar"));
                        mivHeadIcon.setLoader(mAsyncLoader);
                        mivHeadIcon.setImageUrl(jsonObjs.getString("avatar"));

                    }
                } else if (msg.what == 2) {
                } else if (msg.what == 3) {
                    // Message 3 shows the home_rl_state view and message 4 hides it.
                    findViewById(R.id.home_rl_state).setVisibility(View.VISIBLE);
                } else if (msg.what == 4) {
                    findViewById(R.id.home_rl_state).setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The network call runs on a worker thread. If mUserInfo has no "id", the JSONException is
     * printed and no message is sent, so the header keeps its old values.
     */
    private void loadingData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", mUserInfo.getString("id"));
                    mUserInfoBack = UserModel.getUserInfo(params);
                    mHandler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A camera result is cropped from tempFile, a gallery result from the returned URI, and a
        // crop result is saved and uploaded. Both crop paths request a 200 × 200 output.
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:
                startPhotoZoom(Uri.fromFile(tempFile), 200);
                break;

            case PHOTO_REQUEST_GALLERY:
                if (data != null)
                    startPhotoZoom(data.getData(), 200);
                break;

            case PHOTO_REQUEST_CUT:
                if (data != null)
                    setPicToView(data);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startPhotoZoom(Uri uri, int size) {/* 设置裁剪 */

        // Cropping is asked for a square 1:1 area at size × size pixels. With return-data set, the
        // bitmap comes back in the result extras under "data", where setPicToView reads it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /* 保存裁剪后的头像并上传服务器 */

    private void setPicToView(Intent picdata) {
        // When the result has no extras, nothing is saved, uploaded or shown.
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            Bitmap bmp = bundle.getParcelable("data");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // The bitmap is compressed at full JPEG quality into memory first, then written to
            // resultFile in one call.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // 将图片保存到sd卡
            try {
                FileOutputStream fos = new FileOutputStream(resultFile);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Map<String, File> files = new HashMap<String, File>();
            // The file is attached only if it exists after the write. If writing failed and no
            // file exists, the upload is sent with no avatar file.
            if (resultFile.isFile()) {
                files.put("avatar", resultFile);
            }
            final Map<String, String> params = new HashMap<String, String>();
            params.put("accessToken", mUserInfo.optString("accessToken"));
            // The upload runs off the main thread. On success, the new avatar URL is read from the
            // returned "user" object.
            new Thread() {
                @Override
                public void run() {
                    String ret = UserModel.updateAvatar(params, files);
                    if (ret != null && ret.indexOf("\"code\":200") != -1) {
                        try {
                            String newIcon = new JSONObject(ret).optJSONObject("user").optString(
                                    "avatar");
                            // The new avatar URL is stored under "userIcon" and the whole user
                            // JSON is written back to "PribeLorSP" under "userInfo". This is how
                            // the change survives a restart.
                            mUserInfo.put("userIcon", newIcon);
                            SharedPreferences sp = getSharedPreferences("PribeLorSP",
                                    MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            // The removal and the put go through the same editor. commit writes
                            // them synchronously on this worker thread.
                            String s = sp.getString("userInfo", null);
                            if (s != null) {
                                editor.remove("userInfo");
                            }
                            editor.putString("userInfo", mUserInfo.toString());
                            editor.commit();
                            if (resultFile.isFile()) {
                                resultFile.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();

            // The cropped bitmap is shown at once by swapping to the second image view, without
            // waiting for the upload result.
            mivHeadIcon.setVisibility(View.GONE);
            mivHeadIcontt.setVisibility(View.VISIBLE);
            mivHeadIcontt.setImageBitmap(bmp);

        }
    }

    private void setupView() {
        // The header is inflated with no parent and added before setAdapter, the order a header
        // view needs here.
        mHeadView = this.getLayoutInflater().inflate(R.layout.view_my_info, null);
        mBtnLinear = (LinearLayout) mHeadView.findViewById(R.id.btn_linear);
        // The action buttons in the shared profile header are hidden, because this screen shows
        // the user's own profile.
        mBtnLinear.setVisibility(View.GONE);

        mListView = (ListView) findViewById(R.id.lvProduction);
        mListView.addHeaderView(mHeadView);

        mtvMyFollowNum = (TextView) mHeadView.findViewById(R.id.tvFollowNum);
        Button mBtnFollow = (Button) mHeadView.findViewById(R.id.btn_Follow);
        mBtnFollow.setVisibility(View.GONE);
        mtvFansNum = (TextView) mHeadView.findViewById(R.id.tvFansNum);
        mtvMyProductionNum = (TextView) mHeadView.findViewById(R.id.tvProductionNum);
        mivHeadIcon = (CachedImageView) mHeadView.findViewById(R.id.ivHeadIcon);
        mUserName = (TextView) mHeadView.findViewById(R.id.text_username);
        mtvMyProduction = (TextView) mHeadView.findViewById(R.id.tvMyProduction);
        mProduction = (LinearLayout) mHeadView.findViewById(R.id.rlTagThree);
        mrlMyFans = (LinearLayout) mHeadView.findViewById(R.id.rlFans);
        mrlMyFollow = (LinearLayout) mHeadView.findViewById(R.id.rlfollow);
        // mList is created empty and handed to the adapter, and handler message 0 appends to this
        // same instance.
        mList = new ArrayList<Post>();
        mAdapter = new MyListViewAdaprer(MyHomeActivity1111.this, mList);
        mListView.setAdapter(mAdapter);
    }

	/* 操作尺寸帮助类 */

    public static int[] getSize(Context paramContext) {
        // Returns the screen's shorter side at index 0 and its longer side at index 1, whatever
        // the orientation. For example, a 1920 × 1080 landscape display gives [1080, 1920].
        // "window" is the value of Context.WINDOW_SERVICE.
        int[] arrayOfInt = new int[2];
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        ((WindowManager) paramContext.getSystemService("window")).getDefaultDisplay()
                .getMetrics(localDisplayMetrics);
        arrayOfInt[0] = Math.min(localDisplayMetrics.widthPixels, localDisplayMetrics.heightPixels);
        arrayOfInt[1] = Math.max(localDisplayMetrics.widthPixels, localDisplayMetrics.heightPixels);
        return arrayOfInt;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id against the three header rows. Any other id does nothing beyond
        // the superclass handling.
        super.onClick(v);
        if (v.getId() == mrlMyFollow.getId()) {// 点击关注数暂不处理
        } else if (v.getId() == mrlMyFans.getId()) {// 点击粉丝数，切换至我的粉丝
            Intent intent = new Intent(MyHomeActivity1111.this, MyFansActivity1111.class);
            startActivity(intent);
        } else if (v.getId() == mProduction.getId()) {// 点击作品数切换至我的作品
            Intent intent = new Intent(MyHomeActivity1111.this, MyProductionActivity.class);// 我的作品切换至我的作品界面
            startActivity(intent);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Called on the main thread on every scroll, and also when the list first lays out.
     */
    @Override
    public synchronized void onScroll(AbsListView view, int firstVisibleItem,
                                      int visibleItemCount, int totalItemCount) {
        // 滚动到底部自动加载，总数-当前显示*2：即预加载
        // 到以当前显示的数量2倍多的时候就开始自动加载下一页数据,后面是判断是否有网
        if (firstVisibleItem > mList.size() - visibleItemCount * 2 && boo
                && (mList.size() == 0 || HttpUtil.isOpenNetwork(MyHomeActivity1111.this))) {// ==0代表还没数据就去网络请求数据;当走到这的时候才发现是否有网
            // The flag is cleared before the thread starts, so the rapid scroll callbacks that
            // follow do not start parallel requests.
            boo = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("comments", "0");
                        // A page of 15 rows is requested, ending at mMaxId (-1 for the first page)
                        // with sinceId 0.
                        params.put("rows", "15");
                        params.put("accessToken", "");
                        params.put("sinceId", "0");
                        params.put("maxId", "" + mMaxId);
                        try {
                            // A missing "id" is only printed, and the request is sent without a
                            // uid.
                            params.put("uid", mUserInfo.getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The response is stored in a field for the handler to read, then message
                        // 0 is posted.
                        mMyPosts = PostModel.getUserPosts(params);
                        mHandler.sendEmptyMessage(0);
                        mUserInfo.getString("accessToken");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

}
