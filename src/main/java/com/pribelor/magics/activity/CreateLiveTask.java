/*
 * Handles the server reply to creating a live channel, then sends the post for it. parseResponse
 * fills a new LiveMessageBean on the activity from the reply's name, id, avatar, uname and
 * list_imGroup, sets channelId and returns the result of uploadMessage. A mask and a progress bar
 * cover the screen from resetState until onFinish.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.LiveMessageBean;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CreateLiveTask extends HttpCallback {
	final CreateLiveActivity activity;
	
	CreateLiveTask(CreateLiveActivity paramCreateLiveActivity, String... tags) {
		super(tags);
		this.activity = paramCreateLiveActivity;
	}
	@Override
	public Object parseResponse(String result) {
		String rs = null;
		try{
			JSONObject ret = new JSONObject(result);
			
			activity.liveMessage = new LiveMessageBean();
			
			activity.liveMessage.setChannel_name(ret.optString("name"));
			activity.liveMessage.setChannel_id(ret.optInt("id"));
			
			activity.liveMessage.setSender_avatar(ret.optString("avatar"));
			activity.liveMessage.setSender_name(ret.optString("uname"));
			
			JSONArray arr = ret.optJSONArray("list_imGroup");
			
			// receiverIds is reset first. Each id is then appended with a trailing comma, so ids
			// 5 and 7 give "5,7,".
			activity.receiverIds = "";
			long id = 0;
			// A missing list_imGroup gives a length of 0, so receiverIds stays empty.
			int len = arr == null ? 0 : arr.length();
			for(int i=0; i<len; i++){
				id = arr.getLong(i);
				activity.receiverIds += id+",";
			}
			
			activity.liveMessage.setListImGroup(activity.receiverIds);
			
			activity.channelId = ret.optString("id");
			rs = activity.uploadMessage();
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return rs;
	}
	
	@Override
	public void resetState() {
		View maskBar = activity.getView(R.id.maskBar);
		maskBar.setVisibility(View.VISIBLE);
		
		activity.getView(R.id.progressBar1).setVisibility(View.VISIBLE);
	}

	@Override
	public void onFailure(Context context, int responseCode, String msg) {
		activity.showShort(" responseCode = " + responseCode);
	}

	@Override
	public void onSuccess(Object response) {
		if(activity.THIS_ACTIVITY_STATE){
			// Only "0" counts as success; null or any other result takes the retry branch.
			if("0".equals(response)){
				activity.showShort("创建成功");
				
				activity.finishAnim();
			}else{
				// keep the created live channel so the post can be sent again
				SharedPrefsHelper prefs = new SharedPrefsHelper(activity);
				// The live message is stored as JSON under a key built from the user id, and
				// cacheBool is set, before the button is relabelled for another try.
				prefs.putString("client_info_cache_file", 
						MyLiveActivity.liveCacheKey(PribeLorApplication.getCachedUser().getId()),
						AppUtils.getGson().toJson(activity.liveMessage));
				PribeLorApplication.cacheBool = true;
				
				activity.setText(R.id.create, "重试");
				activity.showShort("直播创建成功，帖子发送失败，请重新上传！");
			}
		}
	}
	
	@Override
	public void onFinish() {
		View maskBar = activity.getView(R.id.maskBar);
		maskBar.setVisibility(View.GONE);
		
		activity.getView(R.id.progressBar1).setVisibility(View.GONE);
	}
}
