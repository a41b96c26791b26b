/*
 * Handles platform callbacks for action value 2 only. onComplete builds SinaFriendBean items, asks
 * the app server which are already friends, and drops those. It then sends the list as message 3
 * and advances pageIndex. Errors and an empty first page send message 2 with text to show.
 */
package com.pribelor.magics.activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.SinaFriendBean;
import com.dratatec.basic.http.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博好友加载回调
 */
class SinaFriendsListener implements PlatformActionListener{
	
	final InviteSinaFriendsActivity activity;
	
	SinaFriendsListener(InviteSinaFriendsActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		// Only a failure on the first page reaches the handler; a failure on a later page is only
		// printed.
		if(action == 2) {
    		if(activity.pageIndex == 0){
    			activity.securityHandler.sendMessage(activity.securityHandler.obtainMessage(2, "列表刷新失败！"));
    		}
    	}
	}
	
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		if(action == 2) {
			List<SinaFriendBean> te = new ArrayList<SinaFriendBean>();
			ArrayList<?> friendList = (ArrayList<?>)res.get("users");
			if(null != friendList && friendList.size() > 0){
				String sinaIds = "";
				HashMap<?, ?> friendData = null;
				int len = friendList.size();
				// A full page signals more to load: with pageSize 50, 50 users gives hasMore true
				// and 30 gives false.
				activity.hasMore = len >= activity.pageSize;
				for(int i = 0; i < len; i++){
					friendData = (HashMap<?,?>) friendList.get(i);
					// Ids are joined with a trailing comma, as in "11,22,". Missing fields become
					// the text "null" through String.valueOf.
					sinaIds += friendData.get("id") + ",";
					SinaFriendBean friend = new SinaFriendBean();
					friend.setAvatar_hd(String.valueOf(friendData.get("avatar_hd")));
					friend.setAvatar_large(String.valueOf(friendData.get("avatar_large")));
					friend.setLocation(String.valueOf(friendData.get("location")));
					friend.setRemark(String.valueOf(friendData.get("remark")));
					friend.setName(String.valueOf(friendData.get("name")));
					friend.setId(String.valueOf(friendData.get("id")));
					te.add(friend);
				}
				
				HttpHelper utils = new HttpHelper();
				String params = ServiceCodes.getSinaFriendsCode(PribeLorApplication.getUser(PribeLorApplication.getInstance()).getAccessToken(), sinaIds);
				// This request blocks the calling thread. A null response still sends the list,
				// with no friend annotated.
				String responseData = utils.get(params);
				
				if(null != responseData){
					try {
						JSONArray responseJSON = new JSONArray(responseData);
						// The response array is read by the same index as the users list. Walking
						// backwards lets te.remove(i) drop a friend without shifting the entries
						// still to visit: with 3 users and index 1 a friend, index 0 stays put.
						for(int i = len - 1; i >= 0; i--){
							JSONObject data = responseJSON.getJSONObject(i);
							if(data.optInt("isFriend") == 1){
								te.remove(i);
								// 已是好友的条目不再显示
								continue;
							}
							SinaFriendBean te2 = te.get(i);
							te2.setHuid(data.optInt("huid"));
							te2.setIsFriend(data.optInt("isFriend"));
							te2.setIsHatuUser(data.optInt("isHatuUser"));
							te2.setUid(data.optInt("uid"));
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				
				activity.securityHandler.sendMessage(activity.securityHandler.obtainMessage(3, te));
				activity.pageIndex++;
			} else if(activity.pageIndex == 0){
    			activity.securityHandler.sendMessage(activity.securityHandler.obtainMessage(2, "您还没有关注任何人！"));
			}
		}
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		if(action == 2) {
    		activity.postShowShort("用户取消");
		}
	}
}
