/*
 * Shows one campaign's detail page: a banner image, a description header with an AR entry, and a
 * three-column grid of related posts. The campaign object arrives in the launching intent. A
 * background thread fetches the posts and hands the raw JSON to MyHandler, which parses it on the
 * UI thread and builds MyLVAdapter. The AR entry's state lives in mStatusDownload, mARJSONObject
 * and localTags. It is resolved from the local arfolders.json cache or from the server, and
 * download() plus save() fill that cache so that a later tap opens CameraActivity.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.app.ServiceCodes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.camera.CameraActivity;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.HorizontalListView;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.model.ActivityModel;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.utils.ImageAsyBack;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现	--	活动页
 */
public class ActivityActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "ActivityActivity";
	/**
	 * Both endpoints are passed through ServiceCodes.server before use; the download flow calls
	 * AR_LIST_URL and the uncached-tag lookup calls TAGS_LIST_URL.
	 */
	private static final String AR_LIST_URL		= ServiceCodes.server("http://api.arphoto.example/api/ar/list.json");
	private static final String TAGS_LIST_URL	= ServiceCodes.server("http://api.arphoto.example/api/tags/list.json");
	
	private ListView mListView;
	private MyLVAdapter mAdapter;
	private Context mContext;
	private Button mBtnBack;
	private TextView mTVTitle,mTVAr;
	private com.pribelor.magics.entity.Activity mActivity;
	private CachedImageView mIVImage;
	private CachedBitmapLoader mAsyncLoader = new CachedBitmapLoader();

	private TextView mTVDescription;
	private LinearLayout mLinearLayout;
	private HorizontalListView mlvProduction;

	private Handler mHandler = new MyHandler();
	
	private String mContent;
	private int mWidthPixels;
	private int mHeightPixels;
	/**
	 * Side length in pixels of each square grid cell; set in onCreate and read by
	 * MyLVAdapter.getView.
	 */
	private int mWidth = 0;
	private int mLine;
	private View mHeadView;
	private Bundle savedInstanceState;
	private String mUid;
	private String mUName;
	
	private LinearLayout mLLAr;
	private ImageView mIVAr;
	
	// AR后台传来的tag
	private String mARTag;
	private TextView mActivityName;
	//保存URL,name,image
	private JSONObject mARJSONObject;
	// 0未下载 1已下载 2正在下载
	private int mStatusDownload = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (com.pribelor.magics.entity.Activity) getIntent().getSerializableExtra("activity");
		this.savedInstanceState = savedInstanceState;
		// One third of the screen width, less 10 pixels, leaves room for the 5-pixel left margins
		// of three cells; a 1080-pixel-wide screen gives 350.
		mWidth = getWindowManager().getDefaultDisplay().getWidth()/3 - 10;
		
		Log.d("TAG", "" + mActivity.toString());
		// The AR folder name is the second comma-separated element of the campaign tags, so tags
		// must hold at least one comma followed by text; ",halloween," splits to ["", "halloween"]
		// and gives "halloween".
		mARTag = mActivity.getTags().split(",")[1];
		
		mContext = this;
		setContentView(R.layout.act_activity);
		// setupView must run before loadingData, which writes into the title, AR and banner views
		// that setupView looks up.
		setupView();
		loadingData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); 
	    MobclickAgent.onResume(this);  
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName()); 
	    MobclickAgent.onPause(this);
	}
	
	//加载数据
	private void loadingData(){
		//设置Activity标签名称
		mTVTitle.setText(mActivity.getTitle());
		//AR文件夹名字
		mActivityName.setText(mARTag);
		//获取用户信息
		mUserInfo = ((PribeLorApplication)getApplicationContext()).getUserInfo();
		//加载AR文件夹
		try {
			// Rebuilds localTags from the cached folder list, keyed by folder name. This map is
			// the base that save() rewrites whole, so entries already on disk are kept after a new
			// download.
			String arfoldersPath = Utils.AR_CACHE_DIR + "/arfolders.json";
			JSONObject oldTags = Utils.readJsonFromFile(arfoldersPath);
			JSONArray tagArray = oldTags.getJSONArray("tags");
			localTags = new HashMap<String, JSONObject>();
			for (int i = 0, count = tagArray.length(); i < count; ++i) {
				JSONObject tag = tagArray.optJSONObject(i);
				localTags.put(tag.optString("name"), tag);
			}
		} catch (Exception e) {
			// On any failure the map is left as it stood: either the empty field initializer or a
			// partly filled new map.
			Log.e(TAG, "loadFolderList error, ex=" + e);
		}
		//加载活动详情
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String,String> requestParams = new HashMap<String, String>();
				requestParams.put("tags", mActivity.getTags());
				requestParams.put("rows", "80");
				requestParams.put("mark", "0");
				requestParams.put("comments", "0");
				requestParams.put("accessToken", "");
				requestParams.put("sinceId", "0");
				requestParams.put("maxId", "-1");
				// Runs off the UI thread; the raw response is parked in mContent and message 0
				// asks MyHandler to parse it on the thread that created mHandler.
				mContent = ActivityModel.getActivityDetail(requestParams);
				
				Log.d("TAG", "" + mContent);
				mHandler.sendEmptyMessage(0);
			}
		}).start();
		try {
			// The cache is read again to decide the AR entry's state: a matching folder name means
			// the AR was downloaded before, so mStatusDownload becomes 1.
			String arfoldersPath = Utils.AR_CACHE_DIR + "/arfolders.json";
			JSONObject oldTags = Utils.readJsonFromFile(arfoldersPath);
			// no folder list saved yet (nothing downloaded): nothing is cached, so the AR is fetched below
			JSONArray tagArray = oldTags == null ? new JSONArray() : oldTags.getJSONArray("tags");
			for (int i = 0, count = tagArray.length(); i < count; ++i) {
				JSONObject tag = tagArray.optJSONObject(i);
				String folerName = tag.optString("name");
				if(folerName.equals(mARTag)){
					mARJSONObject = tag;
					mStatusDownload = 1;
					break;
				}
			}
			//如果当时标签已经本地缓存过直接加载缓存的AR标签
			if(mStatusDownload == 1){
				// Cached path: the AR image is loaded from local storage and the label invites the
				// user to take photos, with no network call.
				Bitmap bitmap = Utils.loadArImage(Utils.arCachePath(mARJSONObject.optString("image")), 24000);
				mLLAr.setVisibility(View.VISIBLE);
				mIVAr.setImageBitmap(bitmap);
				mTVAr.setText(getResources().getString(R.string.take_photos));
				//如果当时标签没有本地缓存过从网络加载AR标签信息并缓存
			}else{
				// Uncached path: the server's tag list is searched for mARTag. On a match, only
				// its preview image is fetched and message 1 shows the entry with a download
				// label. mStatusDownload stays 0, so a tap then starts download(). With no match
				// or on an error, no message is sent.
				new Thread(){
					public void run() {
						HashMap<String, String> requestParams = new HashMap<String, String>();
						requestParams.put("tags", "sub");
						requestParams.put("rows", "1000000");
						String content = HttpUtil.getRequest(TAGS_LIST_URL, requestParams);
						try {
							JSONObject root = new JSONObject(content);
							JSONArray tagArray = root.optJSONArray("tags");
							for (int i = 0, count = tagArray.length(); i < count; ++i) {
								JSONObject tag = tagArray.optJSONObject(i);
								String folerName = tag.optString("name");
								if(folerName.equals(mARTag)){
									mARJSONObject = tag;
									Utils.downloadAr(mARJSONObject.optString("image"));
									mHandler.sendEmptyMessage(1);
									return;
								}
							}
						} catch (Exception e) {
						}
					};
				}.start();
			}
		} catch (Exception e) {
		}
		//加载Activity标签图片
		mIVImage.setImageUrl(Utils.activityThumbUrl(mActivity.getImage()));
	}
	private int mStatusDescribe = 0;
	private JSONObject mUserInfo;
	//下载AR信息缓存并把AR图片加载出来并显示AR名字
	private void download(final JSONObject tag) {
		// Status 2 makes the mLLAr click listener ignore further taps until the thread below sets
		// 0 or 1.
		mTVAr.setText(getResources().getString(R.string.downloading));
		mStatusDownload = 2;
		new Thread() {
			public void run() {
				final HashMap<String, String> requestParams = new HashMap<String, String>();
				String tagName = tag.optString("name");
				// The tag name is wrapped in commas, matching the ",name," form the campaign tags
				// use.
				requestParams.put("tags", "," + tagName + ",");
				requestParams.put("rows", "1000000");
				String content = HttpUtil.getRequest(AR_LIST_URL, requestParams);
				JSONArray linkArray = null;
				try {
					JSONObject root = new JSONObject(content);
					linkArray = root.optJSONArray("items");
				} catch (Exception e) {
					Log.e(TAG, "load ar list failed, ex=" + e);
				}
				// If the item list cannot be read, the state goes back to 0 and message 1 restores
				// the download label, so the user can tap again.
				if (linkArray == null) {
					mStatusDownload = 0;
					mHandler.sendEmptyMessage(1);
					return;
				}

				// Every item's image in the tag's AR list is downloaded, walking the array from
				// its last entry to its first.
				for (int i = linkArray.length() - 1; i >= 0; --i) {
					JSONObject link = linkArray.optJSONObject(i);
					String url = link.optString("image");
					Utils.downloadAr(url);
				}
				// The tag is recorded only after every image fetch has run. The list response is
				// then saved under the URL-encoded tag name, and arfolders.json is rewritten, so
				// the next visit takes the cached path.
				localTags.put(tag.optString("name"), tag);
				String arPath = Utils.AR_CACHE_DIR + "/" + Utils.urlEncode(tagName) + ".json";
				Utils.saveContent(arPath, content);
				save();
				mStatusDownload = 1;
				mHandler.sendEmptyMessage(2);
			};
		}.start();
	}
	//本地缓存AR标签
	private HashMap<String, JSONObject> localTags = new HashMap<String, JSONObject>();
	/**
	 * Serialises every entry of localTags as {"tags":[...]} and overwrites arfolders.json. A
	 * "downloading" key is stripped from each entry first so it is not written to disk. Failures
	 * are only logged.
	 */
	private void save() {
		try {
			JSONArray tagArray = new JSONArray();
			for (JSONObject tag : localTags.values()) {
				tag.remove("downloading");
				tagArray.put(tag);
			}
			JSONObject root = new JSONObject();
			root.putOpt("tags", tagArray);

			String arfoldersPath = Utils.AR_CACHE_DIR + "/arfolders.json";
			BufferedWriter writer = new BufferedWriter(new FileWriter(arfoldersPath));
			writer.write(root.toString());
			writer.close();
		} catch (Exception e) {
			Log.e(TAG, "save failed, ex=" + e);
		}
	}
	//初始化View控件
	private void setupView() {
		// The header is inflated without a parent and added to the ListView here, before MyHandler
		// sets an adapter.
		mHeadView = getLayoutInflater().inflate(R.layout.activity_list_head, null);
		mTVDescription = (TextView) mHeadView.findViewById(R.id.tvDescription);
		mLinearLayout = (LinearLayout) mHeadView.findViewById(R.id.activity_ar);
		mLinearLayout.setOnClickListener(this);
		mListView = (ListView)findViewById(R.id.activity_listeview);
		mListView.addHeaderView(mHeadView);
		mTVAr = (TextView) mHeadView.findViewById(R.id.tvAr);
		mLLAr = (LinearLayout) mHeadView.findViewById(R.id.llAr);
		mIVAr = (ImageView) mHeadView.findViewById(R.id.ivAr);
		
		mActivityName = (TextView) mHeadView.findViewById(R.id.tvArName);
		
		mLLAr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap does different things by state: 1 opens the camera for this AR folder, 0
				// starts the download, and 2 (download running) does nothing.
				if (mStatusDownload == 1) {
					Intent i = new Intent(ActivityActivity.this, CameraActivity.class);
					i.putExtra("folder", mARTag);
					startActivity(i);
				} else if (mStatusDownload == 0) {
					download(mARJSONObject);
		    	}
			}
		});
		
		// Called before mTVTitle is looked up; the description comes from the intent's campaign
		// object, so it needs no network data.
		mTVDescription.setText(mActivity.getDescription().trim());
		mTVTitle = (TextView)findViewById(R.id.tvTitle);
		mBtnBack = (Button)findViewById(R.id.btnBack);
		mIVImage = (CachedImageView) findViewById(R.id.ivImage);
		mIVImage.setLoader(mAsyncLoader);
		mBtnBack.setOnClickListener(this);
		
		mWidthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
		mHeightPixels = mContext.getResources().getDisplayMetrics().heightPixels;
		// The banner keeps a fixed 0.41 height-to-width ratio at full screen width; a 1080-pixel
		// width gives a 442-pixel height.
		int height = (int) (0.41f * mWidthPixels);
		LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(mWidthPixels, height);
		mIVImage.setLayoutParams(localLayoutParams);
		
	}
	/**
	 * Returns {shorter side, longer side} in pixels whatever the orientation; a 1080x1920 display
	 * gives {1080, 1920} in portrait and in landscape.
	 */
	public static int[] getSize(Context paramContext) {
		int[] arrayOfInt = new int[2];
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		WindowManager localWindowManager = (WindowManager) paramContext.getSystemService(Context.WINDOW_SERVICE);
		localWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
		int i = Math.min(localDisplayMetrics.widthPixels, localDisplayMetrics.heightPixels);
		int j = Math.max(localDisplayMetrics.widthPixels, localDisplayMetrics.heightPixels);

		arrayOfInt[0] = i;
		arrayOfInt[1] = j;

		return arrayOfInt;
	}
	@Override
	public void onClick(View v) {
		// The ids of the clicked view and the stored views are compared, since this listener
		// serves both the back button and the header's activity_ar layout.
		if (v.getId() == mBtnBack.getId()) {
			finish();
		}else if(v.getId() == mLinearLayout.getId()){
			
		}
	}
	
	//加载AR活动详情和活动图片列表
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				if(msg.what == 0){
					// A response is used only if it contains the exact text "code":200 with no
					// space around the colon; otherwise the grid is left empty.
					if (null == mContent || mContent.indexOf("\"code\":200") == -1) {
						return;
					}
					try { 
						//解析Json数据
						JSONObject jsonObj = new JSONObject(mContent);  
						JSONArray jsonObjs = jsonObj.getJSONArray("statuses");
						int length = jsonObjs.length();
						List<List<Post>> list = new ArrayList<List<Post>>();
						List<Post> list2 = new ArrayList<Post>();
						for (int i = 0; i < length; i++) {
							 // Posts are cut into rows of three: reaching index 3, 6 and so on
							 // closes the current row. Seven posts become rows of 3, 3 and 1, the
							 // last added after the loop.
							 if(i%3 == 0 && i > 0){
								list.add(list2);
								list2 = new ArrayList<Post>();
							 }
							 JSONObject mjsonObj = (JSONObject) jsonObjs.opt(i);
							 String id = mjsonObj.optString("id");
							 String uid= mjsonObj.optString("uid");
							 String userName = mjsonObj.optString("userName");
							 String avatar = mjsonObj.optString("avatar");
							 String status = mjsonObj.optString("status");
							 String repostCount = mjsonObj.optString("repostCount");
							 String favoriteCount = mjsonObj.optString("favoriteCount");
							 String prosCount = mjsonObj.optString("prosCount");
							 String clickCount = mjsonObj.optString("clickCount");
							 String commentCount = mjsonObj.optString("commentCount");
							 long ctime = mjsonObj.optLong("ctime");
							 String tags = mjsonObj.optString("tags");
							 String type = mjsonObj.optString("type");
							 String isPraise = mjsonObj.optString("isPraise");
							 String url = mjsonObj.optString("url");
							 String zipUrl = "";
							 String imageUrl = "";
							 // Only the first attachment is read. A post without attachments keeps
							 // empty zip and image URLs.
							 if(mjsonObj.optJSONArray("attachments") != null && mjsonObj.optJSONArray("attachments").optJSONObject(0) != null){
								 zipUrl = mjsonObj.optJSONArray("attachments").optJSONObject(0).optString("url");
								 imageUrl = mjsonObj.getJSONArray("attachments").optJSONObject(0).optString("imageUrl");
							 }
							 Post p = new Post();
							 p.setId(id);
							 p.setUid(uid);
							 p.setUserName(userName);
							 p.setAvatar(avatar);
							 p.setStatus(status);
							 p.setCommentCount(commentCount);
							 p.setRepostCount(repostCount);
							 p.setFavoriteCount(favoriteCount);
							 p.setProsCount(prosCount);
							 p.setcTime(ctime);
							 p.setTags(tags);
							 p.setType(type);
							 p.setUrl(url);
							 p.setImageUrl(imageUrl);
							 p.setZipUrl(zipUrl);
							 p.setClickCount(clickCount);
							 p.setIsPraise(isPraise);
							 list2.add(p);
						}
						if(list2 != null && list2.size() > 0){
							list.add(list2);
						}
						//图片显示适配器
						mAdapter = new MyLVAdapter(list);
						mListView.setAdapter(mAdapter);
						
					} catch (Exception e) {  
						e.printStackTrace();
					}  
				}else if(msg.what == 1){
					mLLAr.setVisibility(View.VISIBLE);
					// Reads the image that the background thread saved before sending message 1.
					Bitmap bitmap = Utils.loadArImage(Utils.arCachePath(mARJSONObject.optString("image")), 24000);
					mIVAr.setImageBitmap(bitmap);
					mTVAr.setText(getResources().getString(R.string.download));
				}else if(msg.what == 2){
					mTVAr.setText(getResources().getString(R.string.take_photos));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each list row holds up to three posts, drawn into three fixed image slots of the reused row
	 * layout. Tapping a slot opens that single post.
	 */
	class MyLVAdapter extends BaseAdapter implements View.OnClickListener{
		
		private List<List<Post>> list = new ArrayList<List<Post>>();
		private ImageAsyBack mImageAsyBack = new ImageAsyBack(false);
		private int[] imageView = new int[]{
				R.id.ivWallImage1,R.id.ivWallImage2,
				R.id.ivWallImage3};		
		public MyLVAdapter(List<List<Post>> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row view keeps the slot views and visibility of its previous row, so
				// every slot below is reset on each call.
				convertView = getLayoutInflater().inflate(R.layout.item_main_wall_column, null);
			}
			//取出某一行的N条数据
			List<Post> lr = list.get(position);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, mWidth);
			params.setMargins(5,5,0,0);
			//遍历N设置每一个Item的数据
			for(int i = 0;i < lr.size();i ++){
				// Because rows hold at most three posts, i%3 equals i here and picks slot 1, 2 or
				// 3.
				CachedImageView iv = (CachedImageView) convertView.findViewById(imageView[i%3]);
				// The post is stored as the view's tag; both the image callback and onClick read
				// it back from there.
				iv.setTag(lr.get(i));
				iv.setVisibility(View.VISIBLE);
				iv.setLayoutParams(params);
				iv.setImageDrawable(mImageAsyBack.loadDrawable(iv, Utils.postMainSmallThumbUrl(lr.get(i).getImageUrl(), 200), new ImageAsyBack.ImageCallback() {
					@Override
					public void imageLoaded(ImageView iv,String url, Drawable imageDrawable) {
						if (imageDrawable != null) {
							// An image that arrives late is applied only if the view's current
							// post still maps to the same thumbnail URL, so a recycled slot does
							// not show an earlier row's picture.
							if (Utils.postMainSmallThumbUrl(((Post)iv.getTag()).getImageUrl(), 200).equals(url)) {
								iv.setImageDrawable(imageDrawable);
							}
						}
					}
				}));
				iv.setOnClickListener(this);
			}
			// Slots past the row's size are hidden but still take space, so a short last row keeps
			// its column alignment.
			for(int i = lr.size();i < imageView.length;i ++){
				convertView.findViewById(imageView[i]).setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
		@Override
		public void onClick(View v) {
			Post post = (Post)v.getTag();
			if (null != post) {
				// The viewer receives a one-item list with position 0, so it shows only the tapped
				// post.
				Intent i = new Intent(ActivityActivity.this,PostOverActivity.class);
				ArrayList<Post> postList = new ArrayList<Post>();
				postList.add(post);
				i.putExtra("list", postList);
				i.putExtra("position", 0);
				startActivity(i);
			}
		}
	}
}
