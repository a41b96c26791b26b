/*
 * Shows the signed-in user's profile header (follow, fan and post counts, description, name and
 * round avatar) above a list of their posts, and lets them replace the avatar by cropping a
 * picture. Each resume fetches the profile on a worker thread, keeps the raw reply in
 * mUserInfoBack and posts message 1 so MyHandler fills the header on the main thread. Scrolling
 * near the list's end fetches a page of posts into mMyPosts and posts message 0; the handler
 * appends them to mList and updates mMaxId and boo, which decide the next request. Crop results
 * reach setPicToView, which uploads the picture and saves the returned avatar URL into the stored
 * user info.
 */
package com.pribelor.magics.fragment;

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
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.MyFansActivity;
import com.pribelor.magics.activity.MyProductionActivity;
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

@SuppressLint("ValidFragment")
public class MyHomeFrament extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * mView is the fragment's root layout; mHeadView is the profile layout, attached to mListView
	 * as a header row so it scrolls with the posts.
	 */
	private View mView, mHeadView;

	private LinearLayout mrlMyFollow,mrlMyFans;
	private TextView mtvMyFollowNum, mtvFansNum, mtvMyProductionNum, mUserName,mtvMyProduction;
	private LinearLayout mProduction;
	/**
	 * The application's user info object: "id" and "accessToken" are read from it, and
	 * setPicToView writes the new "userIcon" into it.
	 */
	private JSONObject mUserInfo;
	private MyListViewAdaprer mAdapter;
	/**
	 * Shared with mAdapter. Posts are only appended, in MyHandler message 0, and nothing shown
	 * clears them.
	 */
	private List<Post> mList;
	private CachedImageView mivHeadIcon;
	private RoundedImageView mivHeadIcontt;

	/**
	 * Raw JSON replies written by worker threads; each is read by MyHandler only after the message
	 * sent right after the assignment.
	 */
	private String mMyPosts, mUserInfoBack;
	private ListView mListView;
	// 最大发帖id
	private int mMaxId = -1;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, the
	 * main thread, so handleMessage may touch views.
	 */
	private Handler mHandler = new MyHandler();
	
	private LinearLayout mBtnLinear;
	

	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果

	/**
	 * The name gets the thread CPU time at construction; after a camera result this file is what
	 * is handed to the crop step.
	 */
	private File tempFile = new File("/mnt/sdcard/pribelor/images", "tmp_pic_" + SystemClock.currentThreadTimeMillis()
			+ ".jpg");
	/**
	 * One fixed name, so every crop overwrites the previous one; it is deleted only after a
	 * successful upload.
	 */
	private File resultFile = new File("/mnt/sdcard/pribelor/images", "result_avatar.jpg");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.view_home, null);

		mUserInfo = ((PribeLorApplication) getActivity().getApplicationContext()).getUserInfo();

		// setupView must run first, because the views that setupListener registers on are looked
		// up there.
		setupView();
		setupListener();
		return mView;
	}

	// 初始化点击事件
	private void setupListener() {

		mrlMyFollow.setOnClickListener(this);
		mrlMyFans.setOnClickListener(this);
		mProduction.setOnClickListener(this);
		mListView.setOnScrollListener(this);

	}

	@Override
	public void onPause() {

		// 清除所有线程执行的异步图片加载
		mAsyncLoader.pauseAndClear();
		if(mAdapter != null){
			mAdapter.clearCache();
		}
		
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		// Runs on every resume, so the header counts are refreshed after returning from the fans
		// or production screens.
		loadingData();
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	private void loadingData() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					Map<String, String> params = new HashMap<String, String>();

					// getString throws if "id" is missing; then no message is sent and the header
					// keeps its old values.
					params.put("uid", mUserInfo.getString("id"));
					String content = UserModel.getUserInfo(params);
					mUserInfoBack = content;

					mHandler.sendEmptyMessage(1);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch goes by requestCode only; both picture sources end in the crop request, whose
		// result is saved and uploaded.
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

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri, int size) {

		// Asks for a square crop of size by size pixels; return-data makes the crop come back as a
		// bitmap in the "data" extra, which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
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

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			final Bitmap bmp = bundle.getParcelable("data");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Compressed at full quality into memory, then written to resultFile; a write failure
			// is only printed.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			try {
				FileOutputStream fos = new FileOutputStream(resultFile);
				fos.write(baos.toByteArray());
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Left empty if resultFile was not written, in which case the upload carries no
			// "avatar" part.
			final Map<String, File> files = new HashMap<String, File>();
			if (resultFile.isFile()) {
				files.put("avatar", resultFile);
			}

			final Map<String, String> params = new HashMap<String, String>();
			params.put("accessToken", mUserInfo.optString("accessToken"));
			// Taken on the main thread before the worker starts, so the worker never has to call
			// getActivity().
			final Context appContext = getActivity().getApplicationContext();

			new Thread() {
				@Override
				public void run() {
					String content = UserModel.updateAvatar(params, files);
					// A cheap substring test for a success code before the reply is parsed.
					if (content != null && content.indexOf("\"code\":200") != -1) {
						try {
							JSONObject response = new JSONObject(content);
							JSONObject obj = response.optJSONObject("user");
							String avatar = obj.optString("avatar");

							// The new avatar URL goes into the shared user info and is saved under
							// "userInfo" in "PribeLorSP", so it outlasts a restart.
							mUserInfo.put("userIcon", avatar);
							// 存储数据
							SharedPreferences mSharedPreferences = appContext.getSharedPreferences("PribeLorSP",
									Context.MODE_PRIVATE);

							SharedPreferences.Editor mEditor = mSharedPreferences.edit();
							// The old entry is removed and the whole updated user info is written
							// back; commit runs synchronously, which is acceptable here because
							// this is the worker thread.
							if (mSharedPreferences.getString("userInfo", null) != null) {
								mEditor.remove("userInfo");
							}

							mEditor.putString("userInfo", mUserInfo.toString());
							mEditor.commit();

							if (resultFile.isFile())
								resultFile.delete();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.start();

			// Shows the local crop at once, without waiting for the upload; mivHeadIcon stays
			// hidden from here on, since message 1 does not make it visible again.
			mivHeadIcon.setVisibility(View.GONE);
			mivHeadIcontt.setVisibility(View.VISIBLE);
			mivHeadIcontt.setImageBitmap(bmp);
		}
	}

	private void setupView() {
		// The header is added before setAdapter is called, which older ListView versions require
		// for addHeaderView.
		mHeadView = getActivity().getLayoutInflater().inflate(R.layout.view_my_info, null);
		
		mBtnLinear = (LinearLayout) mHeadView.findViewById(R.id.btn_linear);
		mBtnLinear.setVisibility(View.GONE);
		
		mListView = (ListView) mView.findViewById(R.id.lvProduction);
		mListView.addHeaderView(mHeadView);

		mtvMyFollowNum = (TextView) mHeadView.findViewById(R.id.tvFollowNum);
		
		Button btn = (Button) mHeadView.findViewById(R.id.btn_Follow);
		btn.setVisibility(View.GONE);
		
		
		mtvFansNum = (TextView) mHeadView.findViewById(R.id.tvFansNum);
		mtvMyProductionNum = (TextView) mHeadView.findViewById(R.id.tvProductionNum);
		mivHeadIcon = (CachedImageView) mHeadView.findViewById(R.id.ivHeadIcon);
		mUserName = (TextView) mHeadView.findViewById(R.id.text_username);
		mtvMyProduction = (TextView) mHeadView.findViewById(R.id.tvMyProduction);
		mProduction = (LinearLayout) mHeadView.findViewById(R.id.rlTagThree);
		mrlMyFans = (LinearLayout) mHeadView.findViewById(R.id.rlFans);
		mrlMyFollow = (LinearLayout) mHeadView.findViewById(R.id.rlfollow);
		// The same list instance is handed to the adapter, so appending to mList and calling
		// notifyDataSetChanged updates the rows.
		mList = new ArrayList<Post>();
		mAdapter = new MyListViewAdaprer(getActivity(), mList);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 描述:获取屏幕的尺寸
	 * 
	 * @param context
	 * @return 短边和长边的像素值
	 */
	public static int[] getSize(Context context) {
		// Returns {short side, long side} in pixels whatever the orientation; for example, a
		// 1920x1080 landscape screen gives [1080, 1920].
		int[] size = new int[2];
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(
				metrics);
		int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		size[0] = shortSide;
		size[1] = longSide;
		return size;
	}

	@Override
	public void onClick(View v) {
		// A tap on the follow count does nothing; fans and posts open their activities.
		if (v.getId() == mrlMyFollow.getId()) {
		} else if (v.getId() == mrlMyFans.getId()) {
			Intent intent = new Intent(getActivity(), MyFansActivity.class);
			startActivity(intent);
		} else if (v.getId() == mProduction.getId()) {
			Intent intent = new Intent(getActivity(), MyProductionActivity.class);
			startActivity(intent);
		} 
	}

	/**
	 * Message codes: 0 is a posts page in mMyPosts, 1 is the profile in mUserInfoBack, 3 and 4
	 * show and hide home_rl_state, and 2 does nothing.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 0) {// 瀑布流信息流
					// Set back to true so that a page whose reply is not a success, or cannot be
					// parsed, does not block further loading.
					boo = true;
					if (mMyPosts != null && mMyPosts.indexOf("\"code\":200") != -1) {
						try {
							JSONArray jsonObjs = new JSONObject(mMyPosts).getJSONArray("statuses");
							// 获取最大id
							mMaxId = new JSONObject(mMyPosts).getInt("sinceId") - 1;
							// 加载条目数
							int length = jsonObjs.length();
							// 返回条目不足时，不再继续加载
							if (length < 14) {
								boo = false;
							}
							List<List<Post>> list = new ArrayList<List<Post>>();
							List<Post> posts = new ArrayList<Post>();
							ArrayList<Post> postsAList = new ArrayList<Post>();
							for (int i = 0; i < length; i++) {
								// 每4条数据放进1个LIST中
								if ((i % 4 == 0) && (i > 0)) {
									list.add(posts);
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
								String isPraise = jsonObj.optString("isPraise"); // 是否点赞
								String comments = jsonObj.optString("commentCount");
								String zipUrl = "";
								String imageUrl  = "";
								// 取第一个附件的地址和图片地址
								if (jsonObj.optJSONArray("attachments") != null
										&& jsonObj.optJSONArray("attachments").optJSONObject(0) != null) {
									zipUrl = jsonObj.optJSONArray("attachments").optJSONObject(0).optString("url");
									imageUrl = jsonObj.optJSONArray("attachments").optJSONObject(0).optString("imageUrl");
								}
								
								Post post = new Post();
								post.setId(id);
								post.setIsPraise(isPraise); // 是否点赞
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
								mList.add(post);
							}
							// Adds the last, possibly partial, group of four; for example, 15
							// posts give groups of 4, 4, 4 and 3.
							if (posts != null && posts.size() > 0) {
								list.add(posts);
							}
							mAdapter.notifyDataSetChanged();
							// The page asks for 15 rows; 14 or more keeps paging on, while a reply
							// of 10 marks the last page and stops further requests.
							boo = length >= 14;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (msg.what == 1) {
					// getString throws on a missing key, and the outer catch then stops the header
					// update part-way.
					if (mUserInfoBack != null && mUserInfoBack.indexOf("\"code\":200") != -1) {
						JSONObject jsonObjs = new JSONObject(mUserInfoBack).getJSONObject("user");
						mtvMyFollowNum.setText(jsonObjs.getString("friendCount"));
						mtvMyProductionNum.setText(jsonObjs.getString("postCount"));
						mtvFansNum.setText(jsonObjs.getString("followerCount"));
						Log.d("TAG", "jsonObjs测试username = "+jsonObjs.toString());
						// On Android, org.json returns the text "null" for a JSON null, so that
						// case shows the placeholder text just like an empty description.
						if(jsonObjs.getString("description") == null || jsonObjs.getString("description").equals("") || jsonObjs.getString("description").equals("null")){
							mtvMyProduction.setText("未填写");
						}else {
							mtvMyProduction.setText(jsonObjs.getString("description"));
						}
						mUserName.setText(jsonObjs.getString("name"));
						Log.d("TAG", "我的哈币："+jsonObjs.toString());
						mivHeadIcon.setTag(jsonObjs.getString("avatar"));
						// The loader is attached before the URL is set, so this image is decoded
						// by mAsyncLoader, which crops it to a circle.
						mivHeadIcon.setLoader(mAsyncLoader);
						mivHeadIcon.setImageUrl(jsonObjs.getString("avatar"));
					}
				} else if (msg.what == 2) {
					
					
				} else if (msg.what == 3) {
					// Messages 3 and 4 only toggle this state view; they do no other work in the
					// code shown.
					mView.findViewById(R.id.home_rl_state).setVisibility(View.VISIBLE);
					
					
				}else if(msg.what == 4) {
					mView.findViewById(R.id.home_rl_state).setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * True at the start, so the first scroll callback loads page one; false while a request is
	 * running or after the last page.
	 */
	private boolean boo = true;// 是否可以加载下一页
	
	/**
	 * Decodes the downloaded bytes and crops them to a round bitmap 72 dp across; onPause pauses
	 * it and clears its pending loads.
	 */
	private CachedBitmapLoader mAsyncLoader = new CachedBitmapLoader(Utils.IMAGE_CACHE_DIR) {
		@Override
		public Bitmap decodeBitmap(byte[] data, String url, String cachePath) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			return RoundedImageView.getCroppedBitmap(bitmap, FunctionManager.dip2px(getActivity(), 72));
		}
	};
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public synchronized void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the first visible position passes list size minus twice the visible count:
		// with 30 posts and 8 rows visible, that is position 15 or later. With an empty list the
		// threshold is negative, so the first page loads and the network check is skipped.
		if (firstVisibleItem > (mList.size() - 2 * visibleItemCount) && (boo)&&(mList.size() == 0 || HttpUtil.isOpenNetwork(getActivity()))) {
			// Cleared before the thread starts so that further scroll callbacks start no second
			// request. The handler sets it back to true once the reply is handled, unless the last
			// page has arrived.
			boo = false;
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("comments", "0");
						// Asks for 15 rows ending at mMaxId; the first request sends -1, because
						// no page has set mMaxId yet.
						params.put("rows", "15");
						params.put("accessToken", "");
						params.put("sinceId", "0");
						params.put("maxId", mMaxId + "");
						try {
							params.put("uid", mUserInfo.getString("id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Stored before the message is sent, so the handler reads this reply and
						// not an older one.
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
