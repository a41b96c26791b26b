/*
 * Shows a feed of friends' posts in a pull-to-refresh list, with buttons that open the camera
 * screen or set the selected menu item. Each load runs on a background thread that stores the raw
 * JSON response in the shared Utils.mMyFriend, updates the paging cursor mMaxId and posts a
 * message code to MyHandler. The handler then parses that response through getList and updates
 * mList and the views on the handler's thread. mstart records which kind of load is running (2
 * initial or forced, 0 header pull, 1 footer pull) and decides whether posts replace the list or
 * are appended to it. onResume reloads only while ApplicationStatic.friendGroupRefresh is true,
 * and onDestroy sets that flag so a recreated fragment reloads.
 */
package com.pribelor.magics.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.MyPostsListAdapter;
import com.pribelor.magics.camera.CameraActivity;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.PullToRefreshView;
import com.pribelor.magics.dialog.DialogUpload;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.model.PostModel;
import com.pribelor.magics.utils.ApplicationStatic;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FriendGroupFrament extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, View.OnClickListener{
	private View mView;
	/**
	 * Built without a Looper argument, so the handler runs messages on the looper of the thread
	 * that constructs the fragment.
	 */
	private Handler mHandler = new MyHandler();
	private int width = 0;
	/**
	 * Static, so the first visible row saved in onPause outlives this instance.
	 */
	private static int position=0;
	/**
	 * Paging cursor sent as maxId; -1 asks for the newest page, later it holds the last response's
	 * sinceId minus one.
	 */
	private int mMaxId = -1;
	private List<Post> mList = new ArrayList<Post>();
	/**
	 * Load mode read by MyHandler: 2 shows a loading dialog and replaces the list, 0 replaces it
	 * after a header pull, 1 appends after a footer pull.
	 */
	private int mstart = 2;
	private ImageView mCamear;
	private ImageView mFindPro;
	private JSONObject mUserInfo;
	private LinearLayout mNoContent;
	private DialogUpload mDup;
	private MyPostsListAdapter mPLA;
	private PullToRefreshView mrlThreads;
	private ListView mlvMyProduction;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.view_friend_group, null);
		// Screen width in pixels, passed to each new MyPostsListAdapter.
		width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		setupView();
		return mView;
	}
	

	
	/**
	 * 
	 * 暂停时清除缓存并记录列表位置
	 * 
	 */
	@Override
	public void onPause() {
		if(mPLA!=null){
			mPLA.clearCache();
		}
		// Relies on setupView having assigned the list view in onCreateView.
		position=mlvMyProduction.getFirstVisiblePosition();
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(ApplicationStatic.friendGroupRefresh == true){
			// Resetting to mode 2 and cursor -1 makes this a full reload from the newest page,
			// with the loading dialog.
			mstart = 2;
			mMaxId = -1;
			loadingData(true);
			ApplicationStatic.friendGroupRefresh = false;
		}
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}


	@Override
	public void onDestroy() {
		ApplicationStatic.friendGroupRefresh = true;
		super.onDestroy();
	}

	/**
	 * 加载数据
	 * 
	 */
	private void loadingData(final boolean boo) {
		// Read here on the calling thread; onFooterRefresh also uses mUserInfo, so a footer pull
		// before any load throws inside its thread, and that exception is caught there and
		// reported as message 7.
		mUserInfo = ((PribeLorApplication)getActivity().getApplicationContext()).getUserInfo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Message 5 makes the handler create and show the loading dialog, so only mode
					// 2 loads show it.
					if(mstart == 2){
						mHandler.sendEmptyMessage(5);
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("tags", "");
					params.put("comments", "0");
					params.put("rows", "30");
					params.put("sinceId", "0");
					params.put("maxId", mMaxId+"");
					params.put("accessToken", mUserInfo.getString("accessToken"));
					// The cached response in Utils.mMyFriend is reused unless a reload is forced,
					// nothing is cached yet, or the list is empty.
					if(Utils.mMyFriend==null||boo||mList.size()<=0){
						Utils.mMyFriend = PostModel.getMyHomePosts(params);
					}
					// The next page asks for posts older than this batch: a response with sinceId
					// 120 sets mMaxId to 119. If parsing fails, the list stays as it is and only the
					// dialog and the header spinner are closed.
					mMaxId = new JSONObject(Utils.mMyFriend).getInt("sinceId")-1;
					mHandler.sendEmptyMessage(0);
					String accessToken = mUserInfo.getString("accessToken");
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(6);
				}
			}
		}).start();
	}

	/**
	 * 初始化控件
	 * 
	 */

	private void setupView(){
		mlvMyProduction = (ListView) mView.findViewById(R.id.friend_listview);
		mrlThreads = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView);
		
		mrlThreads.setOnHeaderRefreshListener(this);
		mrlThreads.setOnFooterRefreshListener(this);

		mNoContent = (LinearLayout) mView.findViewById(R.id.nocontent_linear);
		mNoContent.setVisibility(View.GONE);
		
		mCamear = (ImageView)mView.findViewById(R.id.find_camear_image);
		mFindPro = (ImageView)mView.findViewById(R.id.find_friend_image);
		
		mCamear.setOnClickListener(this);
		mFindPro.setOnClickListener(this);
	}

	// 获取屏幕的宽度和高度
	public static int[] getSize(Context paramContext) {
		int[] arrayOfInt = new int[2];
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		((WindowManager) paramContext
				.getSystemService("window")).getDefaultDisplay().getMetrics(
				localDisplayMetrics);
		arrayOfInt[0] = Math.min(localDisplayMetrics.widthPixels,
				localDisplayMetrics.heightPixels);
		arrayOfInt[1] = Math.max(localDisplayMetrics.widthPixels,
				localDisplayMetrics.heightPixels);
		return arrayOfInt;
	}

	public List<Post> getList(){
		List<Post> subList = new ArrayList<Post>();
		List<List<Post>> list;
		ArrayList<Post> postsAList = new ArrayList<Post>();
		// Parsing happens only when the response text holds the exact substring "code":200;
		// otherwise an empty list is returned and the handler shows the no-content view.
		if(Utils.mMyFriend!=null&&Utils.mMyFriend.indexOf("\"code\":200")!=-1){
			try {
				JSONArray jsonObjs = new JSONObject(Utils.mMyFriend).getJSONArray("statuses");
				int length = jsonObjs.length();
				list = new ArrayList<List<Post>>();
				for (int i = 0; i < length; i++) {
					//数据循环,每组四条
					if(i%4==0&&i>0){
						list.add(subList);
						subList = new ArrayList<Post>();
					}
					JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
					String id = jsonObj.optString("id");
					String uid = jsonObj.optString("uid");
					String userName = jsonObj.optString("userName");
					String avatar = jsonObj.optString("avatar");
					String status = jsonObj.optString("status");
					//转发
					String repostCount = jsonObj.optString("repostCount");
					//收藏
					String favoriteCount = jsonObj.optString("favoriteCount");
					String prosCount = jsonObj.optString("prosCount");
					//点击数量
					String clickCount = jsonObj.optString("clickCount");
					//评论数量
					String comments = jsonObj.optString("commentCount");
					
					//时间
					long cTime = jsonObj.optLong("ctime");
					
					//标签
					String tags = jsonObj.optString("tags");
					
					String type = jsonObj.optString("type");
					String isPraise = jsonObj.optString("isPraise");
					String url = jsonObj.optString("url");
					//没有附件时地址为空
					String zipUrl = "";
					String imageUrl = "";
					// Only the first attachment is read; a post without one keeps empty zip and
					// image URLs.
					if(jsonObj.optJSONArray("attachments")!=null&&jsonObj.optJSONArray("attachments").optJSONObject(0)!=null){
						zipUrl = jsonObj.optJSONArray("attachments").optJSONObject(0).optString("url");
						imageUrl = jsonObj.getJSONArray("attachments").optJSONObject(0).optString("imageUrl");
					}
					Post post = new Post();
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
					subList.add(post);
				}
			} catch (JSONException e) {
				e.fillInStackTrace();
			}
		}
		return postsAList;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull starts again from the newest page; mode 0 skips the loading dialog.
		mstart = 0;
		mMaxId = -1;
		loadingData(true);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mstart = 1;
		// With no network, the footer spinner is closed at once and a toast is shown instead of
		// fetching.
		if (!HttpUtil.isOpenNetwork(getActivity())) {
			mrlThreads.onFooterRefreshComplete();
			Toast.makeText(getActivity(), "您的网络好像出问题了！", Toast.LENGTH_LONG).show();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("tags", "");
						params.put("comments", "0");
						params.put("rows", "30");
						params.put("sinceId", "0");
						params.put("maxId", mMaxId+"");
						params.put("accessToken", mUserInfo.getString("accessToken"));
						// The footer pull always fetches, using the cursor left by the previous
						// load, and overwrites the shared cached response.
						Utils.mMyFriend = PostModel.getMyHomePosts(params);
						mMaxId = new JSONObject(Utils.mMyFriend).getInt("sinceId")-1;
						mHandler.sendEmptyMessage(0);
						String accessToken = mUserInfo.getString("accessToken");
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(7);
					}

				}
			}).start();
		}

	}
	/**
	 * Runs the results of the loading threads: 0 means a response is ready, 5 shows the dialog, 6
	 * ends a failed full or header load, and 7 ends a failed footer load.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 0) {
					if(mstart == 2){
						// Modes 2 and 0 both replace the whole list with the newly parsed page.
						mList.removeAll(mList);
						mList.addAll(getList());
					} else if (mstart == 0) {
						mList.removeAll(mList);
						mList.addAll(getList());
					} else if (mstart == 1) {
						// Appends the page and refreshes the existing adapter, then returns early,
						// so the adapter is not rebuilt and the list keeps its position.
						mList.addAll(getList());
						mrlThreads.onFooterRefreshComplete();
						mPLA.notifyDataSetChanged();
						if(mList.size()<=0){
							mNoContent.setVisibility(View.VISIBLE);
							mrlThreads.setVisibility(View.GONE);
						} else {
							mrlThreads.setVisibility(View.VISIBLE);
							mNoContent.setVisibility(View.GONE);
						}
						return;
					}
					if(mDup!=null){
						mDup.dismiss();
					}
					
					if(mList.size()<=0){
						mNoContent.setVisibility(View.VISIBLE);
						mrlThreads.setVisibility(View.GONE);
					} else {
						mrlThreads.setVisibility(View.VISIBLE);
						mNoContent.setVisibility(View.GONE);
					}
					
					// Full loads create a fresh adapter, so the list view starts again from its
					// first row.
					mPLA = new MyPostsListAdapter(getActivity(),mList,width) ;
					mlvMyProduction.setAdapter(mPLA);
					SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
					String reTime = format.format(new Date());
					// The header shows the local time of this update in HH:mm:ss form, for example
					// 14:05:09.
					mrlThreads.onHeaderRefreshComplete(" "+getResources().getString(R.string.update_of)	+ reTime);
				} else if(msg.what ==5){
					// The dialog cannot be dismissed by an outside touch. It closes when a
					// mode 2 or 0 result arrives or that load fails.
					mDup = new DialogUpload(getActivity(),R.string.loading_str);
					mDup.setCanceledOnTouchOutside(false);
					mDup.show();
				} else if(msg.what ==6){
					if(mDup!=null){
						mDup.dismiss();
					}
					// Passing null closes the header spinner without a new update time.
					mrlThreads.onHeaderRefreshComplete(null);
				} else if(msg.what ==7){
					mrlThreads.onFooterRefreshComplete();
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == mCamear.getId()){
			Intent intent = new Intent(getActivity(), CameraActivity.class);
			startActivity(intent);
		} else if(v.getId() == mFindPro.getId()){
			// Only stores radiobutton2 in the static MenuFragment.mCurrMenu; this fragment does
			// not switch screens itself.
			MenuFragment.mCurrMenu = R.id.radiobutton2;
		}
	}
}
