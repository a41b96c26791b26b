/*
 * Background work for the home activity, chosen by handle. Handle 1 returns the size of the app
 * folder in megabytes as text. Handle 2 deletes cached images and files and empties the circle
 * message and history tables. Handle 3 uploads a new avatar, updates the matching circle history
 * row and saves the user. Only handle 1 can return a value; the outcome of handle 3 reaches the
 * activity through handler messages 11 and 12.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.content.Intent;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.entity.CircleHistoryBean;
import com.pribelor.magics.entity.CircleMessageBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.net.MultipartUploader;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.bean.BasicInternetRetBean;
import com.dratatec.basic.cache.ImageFileIndex;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.util.FileHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步计算任务
 */
class MyHomeAsyncWorker implements AsyncCallback {
	
	final MyHomeActivity host;
	
	MyHomeAsyncWorker(MyHomeActivity host) {
		this.host = host;
	}
	
	@Override
	public Object async(int asyncHandle, Object param) {	
		if (asyncHandle == 1) {
			//显示缓存
			long fileSize = FileHelper.getFolderSize(new File(Constant.APP_MAGICS_ROOT_DIRECTORY));		
			// A size of 0 returns null rather than "0.00".
			if (fileSize > 0) {			
				DecimalFormat df = new DecimalFormat("0.00");  
				// Converts bytes to megabytes with two decimals: 3,145,728 bytes gives "3.00".
				String fileSizeString = df.format((float) fileSize * 1.0f / 1024 / 1024);  //1M = 1024 * 1024
				return fileSizeString;
			}  
		} else if (asyncHandle == 2) {  
			//清除缓存
			ImageFileIndex.clear();
			FileHelper.deleteFolder(new File(Constant.APP_MAGICS_ROOT_DIRECTORY));
			
			//清除数据库
			SessionManager sm = SessionManager.getInstance(PribeLorApplication.getInstance());
			String tableName = CircleMessageBean.getTableNameToUser(PribeLorApplication.getInstance());
			sm.delete(tableName, null, null);	
			tableName = CircleHistoryBean.getTableNameToUser(PribeLorApplication.getInstance());
			sm.delete(tableName, null, null);
		}  else if (asyncHandle == 3) {  
			//保存头像异步
			UserInfoBean user = PribeLorApplication.getUser(host);			
	        Map<String, File> uploadFiles = new HashMap<String, File>();
	        // param is the path of the image file, uploaded as part "image0" together with the
	        // user's access token.
	        File f = new File(String.valueOf(param));		    
	        uploadFiles.put("image0", f);
	        Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", user.getAccessToken());	
				
			MultipartUploader multipart = new MultipartUploader();
			BasicInternetRetBean ret = multipart.upload(HttpUtil.headerPictureUrl, params, uploadFiles);
			// Code 0 means the upload succeeded; for any other code neither message 11 nor message
			// 12 is sent.
			if (ret.getCode() == 0) {
				try {
					JSONObject json = new JSONObject(ret.getSuccess());
					user.setUserIcon(json.getString("avatar"));
					Context context = PribeLorApplication.getInstance();
					
					//更新圈子聊天记录中的头像
					try {
						String sql = "fromId = ?";
						String hisIcon = user.getUserIcon();
						// The circle history row whose fromId is the user's own id gets the new
						// avatar, and a broadcast then refreshes the message list.
						CircleHistoryBean circleHistory = DbHelper.query(context, CircleHistoryBean.getTableNameToUser(context), CircleHistoryBean.class, sql, new String[]{user.getUserId()});
						if (circleHistory != null) {
							circleHistory.setFromAvatar(hisIcon);
							DbHelper.save(context, CircleHistoryBean.getTableNameToUser(context), circleHistory);
							//通知消息刷新链表
							context.sendBroadcast(new Intent("NEW_MESSAGE_ACTION_TYPE_1"));
						}
					} catch (Exception e) {
						// A failure while updating history does not stop the user from being saved
						// or message 11 from being sent.
						e.printStackTrace();
					}
					
					PribeLorApplication.saveUserInfoToLocal(PribeLorApplication.getInstance(), user);
					// Message 11 reports success after the user with the new icon has been saved
					// locally. Message 12 reports a response whose body is not JSON or has no
					// avatar field.
					host.securityHandler.sendEmptyMessage(11);
				} catch (JSONException e) {
					e.printStackTrace();
					host.securityHandler.sendEmptyMessage(12);
				}
			}
		}
		return null;
	}
}
