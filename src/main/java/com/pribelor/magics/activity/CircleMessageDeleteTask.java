/*
 * Handles the server's answer to deleting the circle message on the preview's current page. A
 * progress indicator shows between resetState and onFinish. A success, or a failure saying the
 * picture no longer exists, runs deleteCurrentAndAdvance; any other failure only shows a toast.
 * Every callback does nothing once THIS_ACTIVITY_STATE is false.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.CircleMessageAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.entity.CircleHistoryBean;
import com.pribelor.magics.entity.CircleMessageBean;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.db.SessionManager;

import java.util.List;

class CircleMessageDeleteTask extends HttpCallback {
	final CircleMessagePreviewActivity activity;
	
	CircleMessageDeleteTask(CircleMessagePreviewActivity paramCircleMessagePreviewActivity, String... tags) {
		super(tags);
		this.activity = paramCircleMessagePreviewActivity;
	}
	@Override
	public Object parseResponse(String result) {
		// The response body is never read; reaching onSuccess is enough to remove the page.
		return null;
	}
	@Override
	public void resetState() {
		activity.helper.showProgress(activity.getString(R.string.add_friend_loading_text));
	}

	@Override
	public void onFailure(Context context, int responseCode, String msg) {
		if(activity.THIS_ACTIVITY_STATE){
			// The server reporting the picture as already gone is treated as a successful delete,
			// so the page is still removed.
			if("Picture message does not exist!".equals(msg)){
				activity.showShort(activity.getString(R.string.delete_success_text));
				deleteCurrentAndAdvance();
			}else{
				activity.showShort(activity.getString(R.string.delete_failure_text));
			}
		}
	}

	@Override
	public void onSuccess(Object response) {
		if(activity.THIS_ACTIVITY_STATE){
			activity.showShort(activity.getString(R.string.delete_success_text));
			deleteCurrentAndAdvance();
		}
	}
	
	@Override
	public void onNoArFound(Context context) {
		if(activity.THIS_ACTIVITY_STATE){
			activity.showShort(activity.getString(R.string.delete_failure_text));
		}
	}

	/**
	 * Removes the message on the current page. With more than one page, it drops the item,
	 * rebuilds the pager and clamps the position: deleting page 4 of 4 (position 3) leaves 3
	 * pages, so the position becomes 2. With a single page, it clears the local rows and finishes
	 * the activity.
	 */
	private void deleteCurrentAndAdvance(){
		int position = activity.viewPager.getCurrentItem();
		CircleMessageBean temp = activity.pagerAdapter.getBean(position);
		
		// Each friend IM group is sent a command carrying the deleted message's id; a null or
		// empty list sends nothing.
		final List<String> reachList = PribeLorApplication.getCachedUser().getFriendImGroups();
		if(reachList != null && reachList.size() > 0){
			for(String to : reachList){
				MessageSender.sendGroupJoinCmd(to, temp.getId());
			}
		}
		
		Context context=activity;
		if(activity.pagerAdapter.getCount() > 1){
			activity.pagerAdapter.removeItem(position);
			
			// The old adapter's image cache is cleared before a new adapter, built from its
			// remaining beans, replaces it.
			activity.pagerAdapter.clearImageCache();
			activity.pagerAdapter = new CircleMessageAdapter(activity, activity.pagerAdapter.getBeans(), activity, activity.fromName, activity.fromAvatar);
			
			activity.viewPager.setAdapter(activity.pagerAdapter);
			if(position >= activity.pagerAdapter.getCount()){
				position = activity.pagerAdapter.getCount() - 1;
			}
			if(position >= 0){
				activity.viewPager.setCurrentItem(position);
				activity.updateMoreButton(activity.pagerAdapter.getBean(position));
			}
			
			// Messages that came from the local database are also deleted from it by _id; pages
			// loaded from cache only set cacheBool.
			if(!activity.isFromCache){
				SessionManager helper = SessionManager.getInstance(context);
				int _id = temp.get_id();
				
				helper.delete(CircleMessageBean.getTableNameToUser(context), 
						"_id = ?", 
						new String[]{""+_id});
				
				if(activity.pagerAdapter.getCount() <= 0){
					String tableName = CircleHistoryBean.getTableNameToUser(context);
					helper.delete(tableName, 
							"fromId = ?",
							new String[]{temp.getFromId()});
					
					HomeCircleFragment.refreshOnResume = true;
					
					activity.finishAnim(R.anim.fade2_in_08, R.anim.push_left_out);
					return;
				}
				
				// The sender's history row takes the url of the first remaining message, and
				// HomeCircleFragment is told to refresh on resume.
				CircleMessageBean lastBean = activity.pagerAdapter.getBean(0);
				if(lastBean != null){
					String sql = "update " + CircleHistoryBean.getTableNameToUser(context) + " set url = ? where fromId = ?";
					
					helper.execSql(sql, new Object[]{
						lastBean.getUrl(), 
						lastBean.getFromId()
					});
					HomeCircleFragment.refreshOnResume = true;
				}
			}else{
				//从Cache加载而来时
				PribeLorApplication.cacheBool = true;
				
				if(activity.pagerAdapter.getCount() <= 0){
					activity.finishAnim(R.anim.fade2_in_08, R.anim.push_left_out);
				}
			}
		}else{
			if(!activity.isFromCache){
				SessionManager helper = SessionManager.getInstance(context);
				int _id = temp.get_id();
				
				helper.delete(CircleMessageBean.getTableNameToUser(context), 
						"_id = ?", 
						new String[]{""+_id});
				
				helper.delete(CircleHistoryBean.getTableNameToUser(context), 
						"fromId = ?",
						new String[]{temp.getFromId()});
				
				HomeCircleFragment.refreshOnResume = true;
			}else{
				PribeLorApplication.cacheBool = true;
			}
			activity.finishAnim(R.anim.fade2_in_08, R.anim.push_left_out);
		}
	}
	@Override
	public void onFinish() {
		activity.helper.hideProgress();
	}
}
