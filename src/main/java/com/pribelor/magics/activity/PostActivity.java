/*
 * Shows a list of posts passed in the starting intent as swipeable pages, opening at the given
 * position. Each page has a header with the author's avatar, text and image, and a comment list
 * filled by a background request. Every background job (comment fetch, new comment, like, image
 * save) sends its result to MyHandler, which updates views on the main thread according to
 * msg.what. The option toggle opens a popup for commenting, sharing, liking, magic or repost,
 * deleting and saving. Per-page views and adapters are kept in position-keyed maps that
 * instantiateItem fills and destroyItem empties, and mPosition tracks the page the other actions
 * apply to.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.app.ServiceCodes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeDemo;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.CommentListAdapter;
import com.pribelor.magics.camera.CameraActivity;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.EmojiEditText;
import com.pribelor.magics.common.EmojiTextView;
import com.pribelor.magics.common.RoundedImageView;
import com.pribelor.magics.dialog.DialogLogin;
import com.pribelor.magics.entity.Comment;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.model.CommentModel;
import com.pribelor.magics.model.PostModel;
import com.pribelor.magics.model.UserModel;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.utils.EmojiParser;
import com.pribelor.magics.utils.FunctionManager;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;
import com.dratatec.basic.BasicActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single onClick below handles the back, option and send-comment buttons by comparing view
 * ids; setOnListener registers the activity itself as their listener.
 */
public class PostActivity extends BasicActivity {

    private static final String TAG = "PostActivity";

    private Button mTVBack;//关闭
    private ViewPager mVPPost;//放大显示界面
    private RelativeLayout mRlComment;//评论框
    private EmojiEditText mEtComment;
    private Button mBbtnConfirmComment;//评论发送按钮
    /**
     * Opens the option popup anchored to itself.
     */
    private ToggleButton mOption;
    /**
     * Overlay shown while an image is being downloaded and saved; hidden again by handler messages
     * 5 and 6.
     */
    private RelativeLayout loadingMask;
    // alert dialog add
    private PopupWindow mPopupWindow;
    /**
     * Inflated once together with mPopupWindow and reused; showMenu rebinds its listeners and
     * visibility on every call.
     */
    private View mPopupWindowView;
    // pageView
    private Map<Integer, HashMap<String, Object>> pageMap= new HashMap<Integer, HashMap<String, Object>>();
    /**
     * Loader for post images; its cached file for a thumbnail URL is also used as the image path
     * when sharing or reposting.
     */
    private CachedBitmapLoader asyncLoader = new CachedBitmapLoader();
    /**
     * Avatar loader that crops every decoded bitmap to a round image sized from 45 dp.
     */
    private CachedBitmapLoader asyncLoaderRounded = new CachedBitmapLoader(Utils.IMAGE_CACHE_DIR) {//用户头像
        public Bitmap decodeBitmap(byte[] data, String url, String cachePath) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Bitmap bRounded = RoundedImageView.getCroppedBitmap(bitmap,
                    FunctionManager.dip2px(PostActivity.this, 45.0F) );
            return bRounded;
        }
    };
    /**
     * Weak references, so image views of pages the pager has destroyed can still be collected;
     * onResume invalidates those still alive.
     */
    private ArrayList<WeakReference<CachedImageView>> civList = new ArrayList<WeakReference<CachedImageView>>();
    /**
     * Screen width in pixels, used to scale each post image to full width.
     */
    private int mWidthPixels;

    private PVAdapter mPVAdapter;
    private ArrayList<Post> mList;
    private JSONObject mUserInfo;
    /**
     * Index of the page shown, changed by onPageSelected and by deleting; like, comment, share and
     * the popup all act on the post at this index.
     */
    private int mPosition;
    /**
     * Per-position "commentListAdapter" and "tvCommentTimes", used to route refreshed comments to
     * the right page.
     */
    private Map<Integer, HashMap<String, Object>> mHashMapComment = new HashMap<Integer, HashMap<String, Object>>();
    private Handler mHandler;

    /**
     * Exposes the handler so other code holding this activity can send it messages.
     */
    public Handler getmHandler() {
        return mHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //第一次加载帖子，显示引导
        SharedPreferences sp = getSharedPreferences("PribeLorSP", Context.MODE_PRIVATE);
        // A stored 0 (also the default when the key is absent) means the guide has not been shown
        // yet; it is set to 1 right after showing it, so it appears once.
        int guidPost = sp.getInt("guidPost", 0);
        if (guidPost == 0) {
            GuidPostActivity.guid(this);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("guidPost", 1);
            editor.commit();
        }

        // setOnListener builds the adapter, which reads mList, so loadingContent must run before
        // it.
        setContentView(R.layout.act_enlarge);
        setupView();
        loadingContent();
        setOnListener();
    }

    private void setupView() {
        // Read once; used later by the image-loaded callback to fit post images to the screen
        // width.
        mWidthPixels = getResources().getDisplayMetrics().widthPixels;
        mTVBack = (Button) findViewById(R.id.btnBack);
        mVPPost = (ViewPager) findViewById(R.id.vpPost);
        mOption = (ToggleButton) findViewById(R.id.tbOption);

        mRlComment = (RelativeLayout) findViewById(R.id.rlComment);
        mEtComment = (EmojiEditText) findViewById(R.id.etComment);
        mBbtnConfirmComment = (Button) findViewById(R.id.btnConfirmComment);
        loadingMask = (RelativeLayout) findViewById(R.id.loadingMask);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and clears both loaders' pending work while the activity is not visible.
        asyncLoader.pauseAndClear();
        asyncLoaderRounded.pauseAndClear();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //刷新每个view
        mVPPost.setCurrentItem(mPosition);
        // Redraws surviving image views, since their loads were paused in onPause.
        for (WeakReference<CachedImageView> ref: civList){
            CachedImageView civ = ref.get();
            if (civ != null) {
                civ.invalidate();
            }
        }

        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    private void setOnListener() {
        mTVBack.setOnClickListener(this);
        mOption.setOnClickListener(this);
        // The change listener is set before the adapter so mPosition follows every later page
        // selection.
        mVPPost.setOnPageChangeListener(new MyPageChangeListener());
        mPVAdapter = new PVAdapter();
        mVPPost.setAdapter(mPVAdapter);
        mBbtnConfirmComment.setOnClickListener(this);
    }

    private void loadingContent() {
        mUserInfo = ((PribeLorApplication)getApplication()).getUserInfo();
        // Start page; defaults to 0 when the extra is absent.
        mPosition = getIntent().getIntExtra("position", 0);
        //使用安全的cast后,一个警告,不必理睬
        mList = (ArrayList<Post>) getIntent().getSerializableExtra("list");
        mList.get(mPosition).getId();
        // The handler keeps only a weak reference to this activity.
        mHandler = new MyHandler(this);
    }

    /**
     * Builds the JSON argument by hand with every value passed through PostOverActivity.esc,
     * giving
     * {"action":"game","status":{...,"attachments":[{"url":..,"imageUrl":..}]},"user":{...}}, then
     * starts MainActivity for a result.
     */
    private void  playGame(int position) {
        try {
            StringBuilder json = new StringBuilder();
            json.append("{\"action\":\"game\",");
            json.append("\"status\":{");
            json.append("\"uid\":\"" + PostOverActivity.esc(mList.get(position).getUid()) + "\",");
            json.append("\"userName\":\"" + PostOverActivity.esc(mList.get(position).getUserName()) + "\",");
            json.append("\"avatar\":\"" + PostOverActivity.esc(mList.get(position).getAvatar()) + "\",");
            json.append("\"id\":\"" + PostOverActivity.esc(mList.get(position).getId()) + "\",");
            json.append("\"type\":\"" + PostOverActivity.esc(mList.get(position).getType()) + "\",");
            json.append("\"attachments\":[{");
            json.append("\"url\":\"" + PostOverActivity.esc(mList.get(position).getZipUrl()) + "\",");
            json.append("\"imageUrl\":\"" + PostOverActivity.esc(mList.get(position).getImageUrl()) + "\"");
            json.append("}]}");

            // The "user" block is added only when user info exists; otherwise the object ends
            // right after "status".
            if (mUserInfo != null) {
                json.append(",\"user\":{");
                json.append("\"id\":\"" + PostOverActivity.esc(mUserInfo.getString("id")) + "\",");
                json.append("\"name\":\"" + PostOverActivity.esc(mUserInfo.getString("userName")) + "\",");
                json.append("\"avatar\":\"" + PostOverActivity.esc(mUserInfo.getString("userIcon")) + "\",");
                json.append( "\"accessToken\":\"" + PostOverActivity.esc(mUserInfo.getString ("accessToken")) + "\",");
                // Tags come from the application object, not from the post.
                json.append("\"tags\":\"" + PostOverActivity.esc(((PribeLorApplication) getApplication()).getTags()) + "\"");
                json.append("}");
            }

            json.append("}");
            Intent intent = new Intent(this, com.pribelor.magics.MainActivity.class);
            intent.putExtra("argument", json.toString());
            // Request code 100 is what onActivityResult checks for to reload comments.
            startActivityForResult(intent, 100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code for request 100 triggers a reload of the current page's comments, at
        // most 100 rows starting from maxId -1.
        if (requestCode == 100) {
            //刷新评论
            new Thread(new Runnable() {
                public void run() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("id", String.valueOf(mList.get(mPosition).getId()));
                    params.put("rows", "100");
                    params.put("maxId", "-1");

                    String comments = CommentModel.getComments(params);
                    HashMap<String, Object> hm = new HashMap<String, Object>();
                    hm.put("position", mPosition);
                    hm.put("comments", comments);
                    hm.put("type", "comment");
                    // Reuses the current page's adapter and count view so the reply is shown on
                    // that page.
                    hm.put("commentListAdapter", mHashMapComment.get(mPosition).get("commentListAdapter"));
                    hm.put("tvCommentTimes", mHashMapComment.get(mPosition).get("tvCommentTimes"));
                    // Message 0 with type "comment" is handled as a loaded comment list.
                    mHandler.sendMessage(mHandler.obtainMessage(0, hm));
                }
            }).start();
        }
    }

    /**
     * Static handler holding the activity weakly, so queued messages do not keep it alive. Codes:
     * 0 comment list loaded, 1 comment created, 2 like result, 5 image saved, 6 image saved for a
     * new post.
     */
    private static class MyHandler extends Handler {

        private WeakReference<Context> contextRef;

        MyHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            PostActivity self = (PostActivity)contextRef.get();
            View view = (View) self.pageMap.get(self.mPosition).get("view");

            try {
                if (msg.what == 0) {
                    Map<String, Object> hm = (HashMap<String, Object>) msg.obj;
                    String type = (String) hm.get("type");
                    // Only the "comment" type is handled; other types are ignored.
                    if (type.equals("comment")) {
                        CommentListAdapter cla = (CommentListAdapter) hm.get("commentListAdapter");

                        String comments = (String) hm.get("comments");
                        // Success is detected by finding the substring "code":200 in the raw
                        // response before any parsing; anything else leaves the page unchanged.
                        if (comments != null && comments.indexOf("\"code\":200") != -1) {
                            JSONArray jsonObjs = new JSONObject(comments).getJSONArray("comments");
                            int length = jsonObjs.length();
                            TextView tvCommentTimes = (TextView) hm.get("tvCommentTimes");
                            // The count text is replaced with the number of comments in this
                            // response.
                            tvCommentTimes.setText(String.valueOf(length));
                            List<Comment> list = new ArrayList<Comment>();
                            // Maps server keys to Comment fields: "cid" to uid, "cName" to user
                            // name, "cAvatar" to avatar and "ctime" to time.
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
                                String id = jsonObj.optString("id");
                                String uid = jsonObj.optString("cid");
                                String userName = jsonObj.optString("cName");
                                String avatar = jsonObj.optString("cAvatar");
                                String text = jsonObj.optString("text");
                                long cTime = jsonObj.optLong("ctime");
                                String uName = jsonObj.optString("uName");
                                Comment comment = new Comment();
                                comment.setId(id);
                                comment.setcTime(cTime);
                                comment.setAvatar(avatar);
                                comment.setcUserName(userName);
                                comment.setuName(uName);
                                comment.setUid(uid);
                                comment.setText(text);
                                list.add(comment);
                            }

                            // Adds the parsed comments to whatever the adapter already holds, then
                            // redraws the list.
                            cla.addAll(list);
                            cla.notifyDataSetChanged();
                        }
                    }
                } else if (msg.what == 1) {
                    // Reply to createComment: the raw response string, with the comments nested
                    // under "status".
                    String comments = (String) msg.obj;
                    if (comments != null && comments.indexOf("\"code\":200") != -1) {

                        // New comments go to the adapter of the page shown now, not of the page
                        // where the comment was typed.
                        CommentListAdapter cla = (CommentListAdapter) self.mHashMapComment.get(self.mPosition).get("commentListAdapter");
                        JSONObject json = new JSONObject(comments);
                        JSONArray jsonObjs = json.getJSONObject("status").getJSONArray("comments");
                        int length = jsonObjs.length();

                        List<Comment> list = new ArrayList<Comment>();

                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
                            String id = jsonObj.optString("id");
                            String uid = jsonObj.optString("cid");
                            String userName = jsonObj.optString("cName");
                            String avatar = jsonObj.optString("cAvatar");
                            String text = jsonObj.optString("text");
                            long cTime = jsonObj.optLong("ctime");
                            Comment comment = new Comment();
                            comment.setId(id);
                            comment.setcTime(cTime);
                            comment.setAvatar(avatar);
                            comment.setcUserName(userName);
                            comment.setUid(uid);
                            comment.setText(text);

                            list.add(comment);
                        }

                        cla.addAll(list);
                        cla.notifyDataSetChanged();

                        // add karma tips
                        Utils.rewardToast(self, self.getString(R.string.commit_success), json.optJSONObject("reward"));
                    }
                } else if (msg.what == 2) {
                    String content = (String) msg.obj;
                    if (content != null && content.indexOf("\"code\":200") != -1) {
                        JSONObject json = new JSONObject(content);
                        // The new like count is read from "status"."prosCount" and stored on the
                        // Post as a string.
                        String mark = json.getJSONObject("status").get("prosCount").toString();
                        self.mList.get(self.mPosition).setProsCount(mark);

                        // add karma tips
                        Utils.rewardToast(self, self.getString(R.string.commit_success), json.optJSONObject("reward"));
                    }
                } else if (msg.what == 5) {
                    // The saved album file, or null when download, decode or save failed.
                    File f = (File) msg.obj;
                    // The path toast appears only when a real file was written; the mask is hidden
                    // in either case.
                    if (f != null && f.isFile()) {
                        String s = self.getString(R.string.saved);
                        Toast.makeText(
                                self,
                                s + f.getAbsolutePath(),
                                Toast.LENGTH_LONG).show();
                    }

                    //隐藏mask
                    self.loadingMask.setVisibility(View.INVISIBLE);
                } else if (msg.what == 6) {
                    //隐藏mask
                    self.loadingMask.setVisibility(View.INVISIBLE);
                    // obj is Object[]{post, file}; the file may be null.
                    Post post = (Post) ((Object[])msg.obj)[0];
                    File f = (File) ((Object[])msg.obj)[1];
                    //调用发帖
                    Intent intent = new Intent(self, CameraActivity.class);
                    intent.putExtra("status", post);
                    // The camera screen gets the saved image as its data Uri only when saving
                    // succeeded; otherwise it opens with just the post.
                    if (f != null && f.isFile()) {
                        intent.setData(Uri.fromFile(f));
                    }
                    self.startActivity(intent);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fills a one-key share dialog with the current post; silent and platform are passed straight
     * through, and a null platform leaves the choice to the user.
     */
    private void showShare(boolean silent, String platform) {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
		oks.setTitle(getResources().getString(R.string.app_name));
		oks.setTitleUrl("http://www.sample-app.example");
        // The literal string "null" marks a post without a link; only then is the link left out of
        // the text.
        if (mList.get(mPosition).getUrl().equals("null")) {
            oks.setText(mList.get(mPosition).getStatus());
        } else {
            oks.setText(mList.get(mPosition).getStatus() + " " + mList.get(mPosition).getUrl());
        }

        String url = Utils.postThumbUrl(mList.get(mPosition).getImageUrl());
        // Uses the cached file for the same thumbnail URL that the page's image view loads, so the
        // shared image is the displayed one.
        String imagePath = asyncLoader.getCachedFile(url).getAbsolutePath();
        oks.setImagePath(imagePath);
		oks.setImageUrl(mList.get(mPosition).getImageUrl());
		oks.setUrl(mList.get(mPosition).getUrl());
		oks.setComment(getResources().getString(R.string.share));
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl("http://www.sample-app.example");
 
      	oks.setSilent(silent);
      	if (platform != null) {
      		oks.setPlatform(platform);
      	}

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(this);
    }
    
    /**
     * Only below API 14: replaces PopupWindow's private scroll listener through reflection with a
     * wrapper that calls the original only while the anchor view is still referenced. If any
     * reflection step throws, the exception is printed and the window keeps its own listener.
     */
    private void fixPopupWindow(final PopupWindow window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	try {
         		final Field fAnchor = PopupWindow.class.getDeclaredField("mAnchor");
	           	fAnchor.setAccessible(true);
	  
	           	Field listener = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
	           	listener.setAccessible(true);
	  
	          	final ViewTreeObserver.OnScrollChangedListener originalListener = (ViewTreeObserver.OnScrollChangedListener)listener.get(window);
	  
	          	ViewTreeObserver.OnScrollChangedListener newListener = new ViewTreeObserver.OnScrollChangedListener() {
	           		public void onScrollChanged() {
		                 try {
		                     // The anchor is kept by PopupWindow as a weak reference, read again
		                     // on every scroll event.
		                     WeakReference<View> mAnchor = (WeakReference<View>) fAnchor.get(window);
		                     if (mAnchor == null || mAnchor.get() == null) {
		                    	 return;
		                     } else {
		                    	 originalListener.onScrollChanged();
		                     }
		                 } catch (IllegalAccessException e) {
		                	 e.printStackTrace();
		                 }
	           		}
	           	};
	            listener.set(window, newListener);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }

    /**
     * The post id is read on the calling thread, before the request thread starts, so later paging
     * does not change the target; the result comes back as message 2.
     */
    public void commitLike() {
        final Map<String, String> params = new HashMap<String, String>();
        try {
            // If the token is missing the exception is printed and the request still goes out
            // without it.
            params.put("accessToken", mUserInfo.getString("accessToken"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("id", String.valueOf(mList.get(mPosition).getId()));

        new Thread(new Runnable() {
            public void run() {
                String content = PostModel.commitLike(params);
                mHandler.sendMessage(mHandler.obtainMessage(2, content));
            }
        }).start();
    }
    
    /**
     * Converts emoji in the text with EmojiParser.emojiText, sends it on a background thread and
     * reports the result as message 1; if the token is missing, nothing is sent.
     */
    public void commitComment(final String content) {
        try {
            final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("accessToken", mUserInfo.getString("accessToken")));
            params.add(new BasicNameValuePair("id", String.valueOf(mList.get(mPosition).getId())));
            params.add(new BasicNameValuePair("text", EmojiParser.emojiText(content)));

            new Thread(new Runnable() {
                public void run() {
                    // This local content is the server response, not the comment text passed in.
                    String content = CommentModel.createComment(params);
                    mHandler.sendMessage(mHandler.obtainMessage(1, content));
                }
            }).start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the popup on first use, then on every call rebinds all item listeners and sets item
     * visibility from the current post and login state, and shows it above the anchor.
     */
    private void showMenu(View v) {
        if (mPopupWindow == null) {
            mPopupWindowView = PostActivity.this.getLayoutInflater().inflate(R.layout.dialog_enlarge_option, null);
            mPopupWindow = new PopupWindow(mPopupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Must run right after construction, before any showing registers the scroll listener.
            fixPopupWindow(mPopupWindow);
            mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            // A background drawable lets outside touches and the back key dismiss the popup on
            // older platforms.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        
        LinearLayout llComment = (LinearLayout) mPopupWindowView.findViewById(R.id.llComment);
        llComment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Focuses the input bar and forces the soft keyboard before revealing the comment
                // bar.
                mEtComment.requestFocus();
                mEtComment.setFocusable(true);
                InputMethodManager inputManager =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEtComment, InputMethodManager.SHOW_FORCED);
                
                mRlComment.setVisibility(View.VISIBLE);
                mPopupWindow.dismiss(); 
            }
        });
        
        LinearLayout llShare = (LinearLayout) mPopupWindowView.findViewById(R.id.llShare);
        llShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showShare(false, null);
                mPopupWindow.dismiss(); 
            }
        });
        
        LinearLayout llLike = (LinearLayout) mPopupWindowView.findViewById(R.id.llLike);
        llLike.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPopupWindow.dismiss();

                // A like needs a login; DialogLogin results 5 or 1 reload user info and like, 3
                // and 4 only show a toast, and any other result does nothing.
                boolean isLogin = UserModel.isLogin(PostActivity.this);
                if (isLogin) {
                    commitLike();
                } else {
                    new DialogLogin(PostActivity.this, new DialogLogin.LoginCallBack() {
                        @Override
                        public void loginCallBack(int what) {
                            if (what == 5 || what == 1) {
                                mUserInfo = ((PribeLorApplication) getApplication()).getUserInfo();
                                commitLike();
                            } else if (what == 3) {
                                Toast.makeText(PostActivity.this, getResources().getString(R.string.oauth_cancel), Toast.LENGTH_SHORT).show();
                            } else if (what == 4) {
                                Toast.makeText(PostActivity.this, getResources().getString(R.string.oauth_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

        LinearLayout llMagic = (LinearLayout) mPopupWindowView.findViewById(R.id.llMagic);
        LinearLayout llRepost = (LinearLayout) mPopupWindowView.findViewById(R.id.llRepost);
        // Image posts show the magic item and hide repost; every other type shows repost and hides
        // magic.
        boolean isImage = "image".equals(mList.get(mPosition).getType());
        llMagic.setVisibility(isImage ? View.VISIBLE : View.INVISIBLE);
        llRepost.setVisibility(isImage ? View.INVISIBLE : View.VISIBLE);

        llMagic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The post is captured before the thread so the message carries this post even if
                // the page changes meanwhile.
                final Post post = mList.get(mPosition);

                //通知用户保存中
                Toast.makeText(
                        PostActivity.this,
                        R.string.saving,
                        Toast.LENGTH_SHORT).show();

                //显示加mask，转动等待框
                loadingMask.setVisibility(View.VISIBLE);
                //关闭弹出框
                mPopupWindow.dismiss();

                final String imgUrl = mList.get(mPosition).getImageUrl();

                new Thread(){
                    public void run() {

                        Bitmap bitmap;
                        File f = null;
                        // Downloads the full image, not the thumbnail; a failed download or decode
                        // leaves f null.
                        byte[] bb = Utils.downloadFromUrl(imgUrl);
                        if (bb != null) {
                            bitmap = BitmapFactory.decodeByteArray(bb, 0, bb.length);
                        } else {
                            bitmap = null;
                        }

                        if (bitmap != null) {
                            f = Utils.saveToAlbum(
                                    PostActivity.this,
                                    bitmap
                            );
                        }

                        // Message 6 is always sent, so the mask is hidden and the camera screen
                        // opens even when saving failed.
                        mHandler.sendMessage(
                                Message.obtain(mHandler, 6, new Object[]{post, f})
                        );
                    }
                }.start();
            }
        });

        llRepost.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Post post = mList.get(mPosition);
                Intent intent = new Intent(PostActivity.this, SendPostActivity.class);
                // Repost text has the form "//@name : status"; tags are split on commas into an
                // array.
                intent.putExtra("text", "//@" + post.getUserName() + " : " + post.getStatus() );
                intent.putExtra("repostId", post.getId());
                intent.putExtra("tags", post.getTags().split(","));
                // Uses the cached thumbnail file as the image to repost, with imageChanged false.
                intent.putExtra("imagePath", asyncLoader.getCachedFile( Utils.postThumbUrl( post.getImageUrl() ) ).getAbsolutePath() );
                intent.putExtra("imageChanged", false);
                intent.putExtra("type", post.getType());
                startActivity(intent);
                mPopupWindow.dismiss();
            }
        });

        LinearLayout llFavorite = (LinearLayout) mPopupWindowView.findViewById(R.id.llFavorite);
        LinearLayout llDelete = (LinearLayout) mPopupWindowView.findViewById(R.id.llDelete);
        // The parent of the favorite item is the row of logged-in actions, hidden as a whole when
        // not logged in.
        View llOperate = (View) llFavorite.getParent();

        boolean isLogin = UserModel.isLogin(this);
        llOperate.setVisibility(isLogin ? View.VISIBLE : View.INVISIBLE);
        if (isLogin && mList.size() > 0) {
            mUserInfo = ((PribeLorApplication)getApplication()).getUserInfo();
            String posterUid = mList.get(mPosition).getUid();
            // Delete appears only when the post's uid equals the logged-in user's "id".
            llDelete.setVisibility( posterUid.equals(mUserInfo.optString("id")) ? View.VISIBLE: View.INVISIBLE);
            // Favorite is always hidden; its click only logs and closes the popup.
            llFavorite.setVisibility(View.INVISIBLE);

            llFavorite.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.i(TAG, "add as favorite");
                    mPopupWindow.dismiss();
                }
            });
            
            // The delete request runs in the background and its result is only logged; the local
            // list is changed at once without waiting for it.
            llDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.i(TAG, "delete a post");


                    //删除此post
                    final Map<String, String> params = new HashMap<String, String>();
                    params.put("id", mList.get(mPosition).getId());
                    params.put("accessToken", mUserInfo.optString("accessToken"));
                    new Thread(new Runnable() {
                        public void run() {
                            String result = PostModel.deletePost(params);
                            if (result != null && result.indexOf("\"code\":200") != -1 )
                                Log.i(TAG, "delete post successful" + params.get("id") );
                            else
                                Log.i(TAG, "delete post failure" + params.get("id") );
                        }
                    }).start();

                    //如果是最后一张time line图，则需要回到父activity
                    if (mList.size() == 1)
                    {
                        mPopupWindow.dismiss();
                        PostActivity.this.finish();
                    }
                    else
                    {
                        //刷新此界面
                        if (mList.size() - 1 == mPosition) {
                            mList.remove(mPosition);
                            mPosition -= 1;
                        } else
                            mList.remove(mPosition);

                        // A fresh adapter and listener make the pager rebuild every page from the
                        // shortened list.
                        mPVAdapter    = new PVAdapter();
                        mVPPost.setOnPageChangeListener(new MyPageChangeListener());
                        mVPPost.setAdapter(mPVAdapter);
                        mVPPost.setCurrentItem(mPosition);
                        mPopupWindow.dismiss();
                    }
                }
            });
            
        }
        
        LinearLayout llSave = (LinearLayout) mPopupWindowView.findViewById(R.id.llSave);
        // Same download and save as magic, but message 5 only reports the saved path.
        llSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //通知用户保存中
                Toast.makeText(
                        PostActivity.this,
                        R.string.saving,
                        Toast.LENGTH_SHORT).show();

                //显示加mask，转动等待框
                loadingMask.setVisibility(View.VISIBLE);
                //关闭弹出框
                mPopupWindow.dismiss();

                final String imgUrl = mList.get(mPosition).getImageUrl();

                new Thread(){
                    public void run() {

                        Bitmap bitmap;
                        File f = null;
                        byte[] bb = Utils.downloadFromUrl(imgUrl);
                        if (bb != null) {
                            bitmap = BitmapFactory.decodeByteArray(bb, 0, bb.length);
                        } else {
                            bitmap = null;
                        }

                        if (bitmap != null) {
                            f = Utils.saveToAlbum(
                                        PostActivity.this,
                                        bitmap
                            );
                        }

                        // Message 5 is sent with a null file too, so the mask is always hidden.
                        mHandler.sendMessage(
                                Message.obtain(mHandler, 5, f)
                        );
                    }
                }.start();
            }
            
        });
        
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int winh = Utils.dp2px(this, 96);
        // Shows the popup above the toggle: the y offset is minus the toggle height minus winh,
        // e.g. height 100 and winh 192 give -292.
        mPopupWindow.showAsDropDown(v, 0, -v.getHeight()-winh);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mTVBack.getId()) {
            // The back button just closes this screen.
            this.finish();;
        } else if (v.getId() == mOption.getId()) {
            showMenu(v);
        } else if (v.getId() == mBbtnConfirmComment.getId()) {
            // The keyboard and bar are hidden before checking the text, so an empty comment also
            // closes the bar.
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);  
            imm.hideSoftInputFromWindow(mEtComment.getWindowToken(), 0);
            mEtComment.clearFocus();
            mRlComment.setVisibility(View.GONE);
            // Empty text only shows a prompt; nothing is sent.
            if (mEtComment.getText() == null || "".equals(mEtComment.getText().toString())) {
                Toast.makeText(PostActivity.this, getResources().getString(R.string.comment_content), Toast.LENGTH_SHORT).show();
             } else {
                 // add comment
                 boolean isLogin = UserModel.isLogin(this);
                 if (isLogin) {
                     commitComment(mEtComment.getText().toString());
                 } else {
                     new DialogLogin(PostActivity.this, new DialogLogin.LoginCallBack() {
                         @Override
                         public void loginCallBack(int what) {
                             if (what == 5 || what == 1) {
                                 mUserInfo = ((PribeLorApplication) getApplication()).getUserInfo();
                                 // The text is read again after login, when the callback runs.
                                 commitComment(mEtComment.getText().toString());
                             } else if (what == 3) {
                                 Toast.makeText(PostActivity.this, getResources().getString(R.string.oauth_cancel), Toast.LENGTH_SHORT).show();
                             } else if (what == 4) {
                                 Toast.makeText(PostActivity.this, getResources().getString(R.string.oauth_error), Toast.LENGTH_SHORT).show();
                             }
                         }
                     });
                 }
             }
        }
    }

    /**
     * Only page selection is used: it records the new page in mPosition.
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            mPosition = position;
        }
    }

    /**
     * Builds one page per post and records its view and adapter under its position in pageMap and
     * mHashMapComment.
     */
    private class PVAdapter extends PagerAdapter {

        /**
         * Releases both images of the page, detaches it and drops its entries from both position
         * maps.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View) pageMap.get(position).get("view");

            CachedImageView iv = (CachedImageView) v.findViewById(R.id.ivPost);
            iv.recycle();

            iv = (CachedImageView) v.findViewById(R.id.ivHead);
            iv.recycle();

            ((ViewPager)container).removeView(v);
            pageMap.remove(position);
            mHashMapComment.remove(position);
        }

        /**
         * Uses the older View-container signature; the container is cast to ViewPager when the
         * page is added.
         */
        public Object instantiateItem(View container, final int position) {
            final int nPosition = position;
            String type = mList.get(position).getType();

            View vEnlarge = LayoutInflater.from(PostActivity.this).inflate(R.layout.view_enlarge, null);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = false;
            BitmapFactory.decodeResource(getResources(), R.drawable.post_footer, opts);
            int outHeight = opts.outHeight;

            View vFooter = LayoutInflater.from(PostActivity.this).inflate(R.layout.view_enlarge_footer, null);

            ListView lvComment = (ListView) vEnlarge.findViewById(R.id.lvEnlargeComment);
            // Starts empty; the comment request below fills it through handler message 0.
            CommentListAdapter cla = new CommentListAdapter(PostActivity.this, new ArrayList<Comment>(), null, PostActivity.this);

            final View vHeader = LayoutInflater.from(PostActivity.this).inflate( R.layout.view_enlarge_header, null);
            CachedImageView ivHead = (CachedImageView) vHeader.findViewById(R.id.ivHead);
            civList.add(new WeakReference<CachedImageView>(ivHead));
            String avatar = mList.get(position).getAvatar();
            // Avatars missing or without "http" use the default avatar address given by
            // ServiceCodes.server.
            if (avatar == null || avatar.indexOf("http") == -1) {
                avatar = ServiceCodes.server("http://img.example/avatar/default.png");
            }

            // The tag is set to the URL before loading starts.
            ivHead.setTag(avatar);
            ivHead.setLoader(asyncLoaderRounded);
            ivHead.setImageUrl(avatar);

            ivHead.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("uid", mList.get(nPosition).getUid());
                    // Opens the author's home page, passing the uid through the base activity's
                    // intent helper.
                    intent(OtherHomeActivity.class, map);
                }
            });

            // comment times
            TextView tvCommentTimes = (TextView) vEnlarge.findViewById(R.id.tvAddComment);
            // A null, empty or literal "null" comment count is shown as "0".
            if (mList.get(position).getCommentCount() == null || mList.get(position).getCommentCount().equals("null") || mList.get(position).getCommentCount().equals("")) {
                tvCommentTimes.setText("0");
            } else {
                tvCommentTimes.setText(mList.get(position).getCommentCount());
            }

            HashMap<String, Object> mc = new HashMap<String, Object>();
            mc.put("commentListAdapter", cla);
            mc.put("tvCommentTimes", tvCommentTimes);
            // Registered before the request thread starts, so onActivityResult can find this
            // page's adapter.
            mHashMapComment.put(position, mc);

            // Each page fetches its own comments; the message carries this page's adapter and
            // count view, so results land on the right page even after paging.
            new Thread(new Runnable() {
                public void run() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("id", String.valueOf(mList.get(nPosition).getId()));
                    params.put("rows", "100");
                    params.put("maxId", "-1");
                    Log.d("TAG", "post" + params.toString());

                    String comments = CommentModel.getComments(params);
                    HashMap<String, Object> hm = new HashMap<String, Object>();
                    hm.put("position", nPosition);
                    hm.put("commentListAdapter", cla);
                    hm.put("comments", comments);
                    hm.put("tvCommentTimes", tvCommentTimes);
                    hm.put("type", "comment");
                    mHandler.sendMessage(mHandler.obtainMessage(0, hm));
                }
            }).start();

            // Posts of any type other than "image" show a play button that starts the game screen.
            if (!type.equals("image")) {
                Button btnPlay = (Button) vHeader.findViewById(R.id.btnPlay);
                btnPlay.setVisibility(View.VISIBLE);
                btnPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playGame(nPosition);
                    }
                });
            }

            EmojiTextView tvUserDisplayName = (EmojiTextView) vHeader.findViewById(R.id.tvUserDisplayName);
            if (mList.get(position).getUserName() == null || mList.get(position).getUserName().equals("null") || mList.get(position).getUserName().equals("")) {
                tvUserDisplayName.setText("");
            } else {
                tvUserDisplayName.setText( EmojiParser.demojizedText(mList.get(position).getUserName()) );
            }

            TextView tvPublished = (TextView) vHeader.findViewById(R.id.tvPublished);
            // Published time, formatted from the post's creation time by FunctionManager.getTime.
            tvPublished.setText("发表于：" + FunctionManager.getTime(mList.get(position).getcTime()));

            TextView tvLikeTimes = (TextView) vEnlarge.findViewById(R.id.tvLike);
            if (mList.get(position).getProsCount() == null
                    || mList.get(position).getProsCount().equals("null")
                    || mList.get(position).getProsCount().equals("")) {
                // A missing like count is shown as "10"; the favorite count below follows the same
                // rule.
                tvLikeTimes.setText("10");
            } else {
                tvLikeTimes.setText(mList.get(position).getProsCount());
            }

            TextView tvMagicsTimes = (TextView) vEnlarge.findViewById(R.id.tvMagic);
            if (mList.get(position).getFavoriteCount() == null
                    || mList.get(position).getFavoriteCount().equals("null")
                    || mList.get(position).getFavoriteCount().equals("")) {
                tvMagicsTimes.setText("10");
            } else {
                tvMagicsTimes.setText(mList.get(position).getFavoriteCount());
            }

            EmojiTextView tvMsg = (EmojiTextView) vHeader.findViewById(R.id.tvMsg);
            if (mList.get(position).getStatus() == null || mList.get(position).getStatus().equals("null") || mList.get(position).getStatus().equals("")) {
                tvMsg.setText("");
            } else {
                tvMsg.setText(
                   EmojiParser.demojizedText(mList.get(position).getStatus().replace("null", ""))
                );
            }

            // comment
            TextView tvAddComment = (TextView) vEnlarge.findViewById(R.id.tvAddComment);
            tvAddComment.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mEtComment.requestFocus();
                    mEtComment.setFocusable(true);
                    InputMethodManager inputManager =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mEtComment, InputMethodManager.SHOW_FORCED);
                    mEtComment.setText("");
                    mRlComment.setVisibility(View.VISIBLE);
                }
            });

            // Liking from the page follows the same login flow as the popup's like item.
            vEnlarge.findViewById(R.id.tvLike).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    boolean isLogin = UserModel.isLogin(PostActivity.this);
                    if (isLogin) {
                        commitLike();
                    } else {
                        new DialogLogin(PostActivity.this, new DialogLogin.LoginCallBack() {
                            @Override
                            public void loginCallBack(int what) {
                                if (what == 5 || what == 1) {
                                    mUserInfo = ((PribeLorApplication) getApplication()).getUserInfo();
                                    commitLike();
                                } else if (what == 3) {
                                    Toast.makeText(PostActivity.this, getResources().getString(R.string.oauth_cancel), Toast.LENGTH_SHORT).show();
                                } else if (what == 4) {
                                    Toast.makeText(PostActivity.this, getResources().getString(R.string.oauth_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            });
            
            CachedImageView ivPost = (CachedImageView) vHeader.findViewById(R.id.ivPost);
            civList.add(new WeakReference<CachedImageView>(ivPost));
            ivPost.setLoader(asyncLoader);
            // The page loads the thumbnail URL; share and repost use the cached file for this same
            // URL.
            String imageUrl = Utils.postThumbUrl( mList.get(position).getImageUrl() );
            ivPost.setTag(imageUrl);
            ivPost.setImageUrl(imageUrl);
            ivPost.setCallback(
	            new CachedImageView.Callback() {	            	
	            	public void onLoaded(int resultCode, Bitmap bitmap, String url) {
	            		if (resultCode == 0) {
	            			// Scales the image to screen width: a 540x400 bitmap on a
	            			// 1080-pixel-wide screen gives base 2.0 and a 1080x800 layout.
	            			float base = (float)PostActivity.this.mWidthPixels / bitmap.getWidth();
	            			int height = (int) (bitmap.getHeight() * base);
	                    	int width = (int) (bitmap.getWidth() * base);
	                        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(width, height);
	                        ivPost.setLayoutParams(localLayoutParams);
	            		}
	            	}            	
	            }
            );


            // Header and footer are added before setAdapter, as older ListView versions require.
            lvComment.addHeaderView(vHeader);
            lvComment.addFooterView(vFooter);
            lvComment.setAdapter(cla);
            ((ViewPager) container).addView(vEnlarge);

            HashMap<String, Object> pm = new HashMap<String, Object>();
            pm.put("view", vEnlarge);
            pm.put("commentListAdapter", cla);
            // Stored so MyHandler and destroyItem can find this page's view by position.
            pageMap.put(position, pm);
            return vEnlarge;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys, so a view matches only itself.
            return view == object;
        }

        @Override
        public int getCount() {
            // Follows the current list size, which drops by one after a delete.
            return mList.size();
        }
    }
}
