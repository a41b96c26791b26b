/*
 * HTTP callback that loads the live message list. parseResponse fills the activity's toId and the
 * messages field, then swaps sender names for local aliases. It returns null, so onFinish reads
 * messages directly. onStart clears messages, so a failed parse leaves it null and onFinish closes
 * the activity.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.database.Cursor;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.LiveMessageAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.LiveMessageBean;
import com.pribelor.magics.utils.TripleDesCipher;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.util.AppUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class LiveMessageLoadTask extends HttpCallback{

	final LiveMessagePreviewActivity activity;
	
	/**
	 * List handed from parseResponse to onFinish; it stays null until a parse succeeds.
	 */
	List<LiveMessageBean> messages;
	
	LiveMessageLoadTask(LiveMessagePreviewActivity activity, String... data){
		super(data);
		this.activity = activity;
	}
	
	@Override
	public Object parseResponse(String response){
		try {
			JSONObject responseJSON = new JSONObject(response);
			JSONArray toIds = responseJSON.optJSONArray("imGroup_list");
			// toId is reset before appending so ids from an earlier load do not pile up. Each id
			// gets a trailing comma, so [12, 34] gives "12,34,".
			activity.toId = "";
			for(int i = 0; null != toIds && i < toIds.length(); i++){
				activity.toId += (toIds.getLong(i) + ",");
			}
			// A non-empty id list turns on scrolling for dropUpLayout; an empty or missing
			// imGroup_list leaves that setting unchanged.
			if(activity.toId.length() > 0){
				activity.dropUpLayout.setIsOpenScroll(true);
			}
			JSONArray result = responseJSON.getJSONArray("list");
			Type type = new LiveMessageListType(this).getType();
			messages = AppUtils.getGson().fromJson(result.toString(), type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Cursor cur = null;
		try {
			// Only friend rows whose alias is non-empty are selected.
			String sql = "select id, alias from "+FriendBean.getTableNameToUser(PribeLorApplication.getInstance())+" where length(alias) > 0";
			cur = SessionManager.getInstance(PribeLorApplication.getInstance()).rawQuery(sql, null);
			if(null != cur && cur.getCount() > 0){
				Map<String, String> kvs = new HashMap<String, String>();
				cur.moveToFirst();
				int idIndex = cur.getColumnIndex("id");
				int aliasIndex = cur.getColumnIndex("alias");
				// Stored ids are decrypted so they can be compared with the plain sender ids of
				// the messages.
				do {
					kvs.put(TripleDesCipher
									.decrypt(cur.getString(idIndex)), cur.getString(aliasIndex));
				} while(cur.moveToNext());
				// The cursor is closed here once its rows are read, and again safely in finally.
				cur.close();
				
				//发送者有备注名时，使用备注名作为昵称
				for(LiveMessageBean bmk : messages){
					// Sender ids are compared as strings: sender 1001 matches key "1001" and takes
					// that row's alias as its name.
					if(kvs.containsKey(bmk.getSender_id() + "")){
						bmk.setSender_name(kvs.get(bmk.getSender_id() + ""));
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			if(null != cur){
				cur.close();
			}
		}
		return null;
	}

	@Override
	public void onStart(){
		messages = null;
		activity.presenter.showLoading();
	}

	@Override
	public void onFinish(){
		if(activity.THIS_ACTIVITY_STATE){
			activity.presenter.hideLoading();
			if(null != messages && messages.size() > 0){
				activity.adapter = new LiveMessageAdapter(activity, messages, activity);
				activity.pager.setAdapter(activity.adapter);
				// The delete text is set from the first message once the adapter is attached;
				// getMessage can return null, so it is checked first.
				LiveMessageBean message = activity.adapter.getMessage(0);
				if(null != message){
					activity.updateDeleteText(message);
				}
			} else {
				activity.showShort("列表加载失败，请稍后重试！");
				activity.finishAnim(R.anim.fade2_in_08, R.anim.push_left_out);
			}
		}
	}

	@Override
	public void onSuccess(Object result){}

	@Override
	public void onPrepare(Context context){}

	@Override
	public void onRelease(Context context){}

	@Override
	public void onFailure(Context context, int statusCode, String content){
		activity.showShort("列表加载失败！");
		activity.finishAnim();
	}
	
}
