/*
 * Syncs praise data for circle messages from the server into the local table, then reloads the
 * preview pager. parseResponse reads the JSON list, runs batched SQL updates and returns "1" when
 * the list is non-empty. onSuccess rebuilds the adapter from ChatMessageDao only for "1" and while
 * THIS_ACTIVITY_STATE holds, then restores the current page. The failure callbacks are empty.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.adapter.CircleMessageAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.dao.ChatMessageDao;
import com.pribelor.magics.entity.CircleMessageBean;
import com.pribelor.magics.entity.PraiseListBean;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.util.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

class CirclePraiseUpdateTask extends HttpCallback {
	final CircleMessagePreviewActivity activity;
	
	CirclePraiseUpdateTask(CircleMessagePreviewActivity paramCircleMessagePreviewActivity, String... tags) {
		super(tags);
		this.activity = paramCircleMessagePreviewActivity;
	}
	
	@Override
	public Object parseResponse(String result) {
		Type listType = new PraiseListTypeToken(this).getType();
		
		List<PraiseListBean> retList = null;
		try {
			// A parse error is printed and leaves retList null, so parseResponse returns null and
			// onSuccess skips the reload.
			retList = AppUtils.getGson().fromJson(result, listType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Object ret = null;
		if(retList != null && retList.size() > 0){
			List<String> sqls = new ArrayList<String>();
			List<String[]> argsList = new ArrayList<String[]>();
			
			for(PraiseListBean bean : retList){
				// An entry with both praised and praise_num at 0 produces no update.
				if(bean.getPraised() != 0 || bean.getPraise_num() != 0){
					// When the server reports the message as not praised, praise_num is written
					// and praised is set to 0 only where it is already 0, so a praised flag set
					// locally stays as it is. Otherwise both columns are overwritten.
					if(bean.getPraised() == 0){
						String sql = "update "+CircleMessageBean.getTableNameToUser()+" set praise_num = ? where id = ?";
						sqls.add(sql);
						
						argsList.add(new String[]{""+bean.getPraise_num(), ""+bean.getId()});
						
						String sql2 = "update "+CircleMessageBean.getTableNameToUser()+" set praised = ? where id = ? and praised = ?";
						sqls.add(sql2);
						
						argsList.add(new String[]{""+bean.getPraised(), ""+bean.getId(), "0"});
					}else{
						String sql = "update "+CircleMessageBean.getTableNameToUser()+" set praise_num = ?, praised = ? where id = ?";
						sqls.add(sql);
						
						argsList.add(new String[]{""+bean.getPraise_num(), ""+bean.getPraised(), ""+bean.getId()});
					}
				}
			}
			
			SessionManager helper = SessionManager.getInstance(PribeLorApplication.getInstance());
			// Statements and argument arrays are matched by index, so every sqls.add must be
			// paired with exactly one argsList.add.
			DbHelper.executeBatch(helper.getWritableDatabase(), sqls.toArray(new String[sqls.size()]), argsList.toArray(new String[argsList.size()][]));
			
			// "1" is returned even if every entry was skipped and the batch was empty.
			ret = "1";
		}
		
		return ret;
	}

	@Override
	public void resetState() {}

	@Override
	public void onNetworkError(Context context) {}

	@Override
	public void onFailure(Context context, int responseCode, String msg) {}

	@Override
	public void onSuccess(Object response) {
		if(activity.THIS_ACTIVITY_STATE){
			if(response != null && "1".equals(response)){
				ChatMessageDao dao = new ChatMessageDao(activity);
				List<CircleMessageBean> beans = dao.getCircleMessages(activity.fromId);
				
				int position = activity.viewPager.getCurrentItem();
				
				activity.pagerAdapter = new CircleMessageAdapter(activity, beans, activity, activity.fromName, activity.fromAvatar);
				activity.viewPager.setAdapter(activity.pagerAdapter);
				activity.viewPager.setCurrentItem(position);
			}
		}
	}
	@Override
	public void onNoArFound(Context context) {}

	@Override
	public void onFinish() {}
}
