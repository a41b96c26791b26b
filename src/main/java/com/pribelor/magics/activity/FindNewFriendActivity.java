/*
 * Shows a paged list of users that the signed-in user can follow or unfollow, and opens a user's
 * home page when a row is tapped. onCreate registers the asynchronous callback and then starts
 * task 0. The callback's async() builds each numbered request with UserModel, and handleMessage
 * handles the outcome under the same number. Every request reads its accessToken from mUserInfo,
 * which loadingData refreshes. The clicked row's index is kept in nowPosition between the follow
 * tap and its result. Message 13, sent 800 ms after the list changes, clears the adapter's
 * animation position.
 */
package com.pribelor.magics.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.FindNewFriendAdapter;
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

public class FindNewFriendActivity extends BasicActivity{
	/**
	 * Incremented inside task 0 before the request is built, so the first request asks for page 1,
	 * the next for page 2, and so on.
	 */
	private int mPager=0;
	private PullToRefreshListView mListView;
	private FindNewFriendAdapter mAdapter;
	private JSONObject mUserInfo;
	private DialogUpload mDu;
	private DialogUpload mDup;
	/**
	 * Index of the row whose follow button was tapped; handleMessage reads it again for tasks 11
	 * and 12 to update that same user, and sets it to -1 after a success.
	 */
	private int nowPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_new_friend);

		// The callback has to be registered before loadingData starts task 0.
		setAsynchronous(asynchronous);
		setupView();
		loadingData();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter exists only once the first page has arrived, so it can still be null if the
		// screen closes earlier.
		if(mAdapter != null) {
			mAdapter.stop();
		}
	}
	
	private void setupView(){
		setText(R.id.back, getResources().getString(R.string.f_add_friend));
		mListView=(PullToRefreshListView) getView(R.id.listView1);
		// Reaching the end of the list calls loadingData again, and task 0 then asks for the next
		// page number.
		mListView.openLoadPagingFn(new PullToRefreshListView.LoadPaging() {
			
			@Override
			public void loadPaging() {
				loadingData();
			}
		});
	}
	
	private void initList(List<User> list){
		if(mAdapter==null){
			// The first page creates the adapter and passes it the current user's id; mUserInfo
			// was set by loadingData before the task ran.
			mAdapter=new FindNewFriendAdapter(this, list,this,mUserInfo.optString("id"));
			mAdapter.setStartTwoWayAnimation(true);
			mListView.setAdapter(mAdapter);
		}else{
			// Later pages mark the first appended index as the animation start, e.g. position 20
			// when 20 rows are already shown; message 13 resets it after 800 ms.
			mAdapter.setAnimPosition(mAdapter.getCount());
			if(list.size() > 0) {
				mAdapter.addAll(list);
				mAdapter.notifyDataSetChanged();
				securityHandler.sendEmptyMessageDelayed(13, 800);
			}
		}
	}
	
	private void loadingData(){
		// Re-read for every page so that each request uses the current token.
		mUserInfo=PribeLorApplication.getInstance().getUserInfo();
		startAsyncTask(0);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch(view.getId()){
		case R.id.addFriendNode:
			if(view.getTag()!=null){
				mAdapter.setAnimPosition(10000);
				Map<String, Object> params = new HashMap<String, Object>();
				// The tag carries the user id, passed on to MyHomeActivity as "uid".
				params.put("uid", String.valueOf(view.getTag())); 
				intent(MyHomeActivity.class, params);
			}else{
				showShort("\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u5237\u65b0\u5217\u8868\u540e\u91cd\u8bd5\uff01");
			}
			break;
		case R.id.addBtn:
			// The button tag holds the row index as text; a tag that can't be parsed gives -1.
			nowPosition = StringUtils.parseInt(String.valueOf(view.getTag()), -1);
			User u = mAdapter.getItem(nowPosition);
			
			if(u!=null){
				// 初始化进度条
				mDu = new DialogUpload(FindNewFriendActivity.this, R.string.add_friend_loading_text);
				mDu.setCanceledOnTouchOutside(false);
				mDu.show();
				// Friendship 2 (following) starts task 12 (delFriend). Any other value starts
				// task 11 (createFriend).
				if(u.getFriendShip()!=2){
					startAsyncTask(11, u.getUid());
				}else{//取消关注
					startAsyncTask(12, u.getUid());
				}
			}else{
				showShort("\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u5237\u65b0\u5217\u8868\u540e\u91cd\u8bd5\uff01");
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    if (keyCode == KeyEvent.KEYCODE_BACK
	            && event.getRepeatCount() == 0) {
	    	// The first back press goes through finishAnim and is consumed; repeats from a held
	    	// key fall through to the default handling.
	    	finishAnim();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);  
	}  
	
	private Asynchronous asynchronous = new Asynchronous() {
		
		@SuppressWarnings("unchecked")
		@Override
		public Object async(int what, Object object) {
			if(what == 0){
				Map<String, String> map = new HashMap<String, String>();
				mPager++;
				map.put("currentPage",mPager+"");
				map.put("pageSize", "20");
				try {
					// A missing token sends an empty string rather than stopping the request.
					map.put("accessToken", mUserInfo.getString("accessToken"));
				} catch (JSONException e) {
					map.put("accessToken", "");
				}
				String content = UserModel.getFindFriend(map);
				// Stays null if the response can't be parsed or has no "users" array, and
				// handleMessage treats null as the end of paging.
				List<User> list = null;
				try {
					JSONArray ja = new JSONObject(content).getJSONArray("users");
					int length=ja.length();
					list = new ArrayList<User>();
					for(int i=0; i<length; i++){
						list.add(new User(ja.getJSONObject(i)));
					}
					return list;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// users parsed before a failure are still returned
				return list;
			}else if(what == 11){
				try {
					Map<String, String> map = new HashMap<String, String>();
					// fid is the uid that onClick passed to startAsyncTask.
					map.put("fid", String.valueOf(object));
					map.put("accessToken", mUserInfo.getString("accessToken"));
					return UserModel.createFriend(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(what == 12){
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("fid", String.valueOf(object));
					map.put("accessToken", mUserInfo.getString("accessToken"));
					return UserModel.delFriend(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Unknown codes, and tasks 11 and 12 when the token can't be read, return null;
			// handleMessage reports null as a failure.
			return null;
		}
	};
	
	@SuppressWarnings("unchecked")
	@Override
	protected void handleMessage(int what, Object object) {
		if(what == 0) {
			if(getView(R.id.progressBar1).getVisibility() == View.VISIBLE) getView(R.id.progressBar1).setVisibility(View.GONE);
			
			List<User> list = (List<User>) object;
			if(list!=null){
				initList(list);
				// Fewer rows than the page size of 20 ends paging. Exactly 20 keeps it open, so
				// one more request is made, and it may come back empty.
				if(list.size()<20){
					mListView.loadPagingCompleted(false);
				}else{
					mListView.loadPagingCompleted();
				}
			}else{
				mListView.loadPagingCompleted(false);
			}
		}else if(what == 1){
			// 初始化进度条
			mDu = new DialogUpload(FindNewFriendActivity.this, R.string.commint_str);
			mDu.setCanceledOnTouchOutside(false);
			mDu.show();
		}else if(what == 11 || what == 12){
			if(mDu.isShowing()) mDu.dismiss();
			if(object!=null){
				String result = (String) object;
				// Success is found by searching the raw response text for "code":200, not by
				// parsing it.
				if(result.contains("\"code\":200")){
					User u = mAdapter.getItem(nowPosition);
					if(u!=null){
						// The failure text is chosen from the relationship before it is toggled.
						String ss=null;
						if(u.getFriendShip()==2)
							ss="\u53d6\u6d88\u5931\u8d25";
						else
							ss="\u5173\u6ce8\u5931\u8d25";
						if(result.contains("\"code\":200")){
							// Toggles the relationship: 2 becomes 1, and any other value becomes
							// 2.
							u.setFriendShip(u.getFriendShip()==2?1:2);
							mAdapter.setAnimPosition(mAdapter.getCount());
							mAdapter.notifyDataSetChanged();
							nowPosition=-1;
							
							PribeLorApplication.cacheBool=true;
							securityHandler.sendEmptyMessageDelayed(13, 800);
						}else{
							// 失败提示
							showShort(ss+"\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5\uff01");
						}
					}
				}else{
					// 失败提示
					showShort("\u6dfb\u52a0\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5\uff01");
				}
			}else{
				// 失败提示
				showShort("\u6dfb\u52a0\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5\uff01");
			}
		}else if(what == 5){
			// 初始化进度条
			mDup = new DialogUpload(FindNewFriendActivity.this, R.string.loading_str);
			mDup.setCanceledOnTouchOutside(false);
			mDup.show();
		}else if(what == 13){
			// -1 clears the animation position that was set when rows were added or changed.
			mAdapter.setAnimPosition(-1);
		}
	}
	
	
	
}
