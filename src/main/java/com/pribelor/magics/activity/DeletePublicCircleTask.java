/*
 * Callback for deleting the picture currently shown in the details pager of
 * OfficialActivitiesDetailsActivity, then removing it from the pager, the local database and the
 * sender's history entry. onStart and onFinish show and dismiss a progress dialog through
 * shareHelper, and results are reported only while THIS_ACTIVITY_STATE is true. deleteCurrentItem
 * sets activity.isRefreshing, which RefreshDetailsRunnable later consumes to restart the list
 * refresh. It then rebuilds the pager adapter over the remaining items.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.CircleMessagePagerAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.entity.CircleHistoryBean;
import com.pribelor.magics.entity.CircleMessageBean;
import com.pribelor.magics.entity.PublicCircleBean;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.http.HttpCallback;

import java.util.List;

class DeletePublicCircleTask extends HttpCallback {
	final OfficialActivitiesDetailsActivity activity;

	DeletePublicCircleTask(OfficialActivitiesDetailsActivity activity, String... params) {
		super(params);
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.shareHelper.showWithMessage(activity.getString(R.string.add_friend_loading_text));
	}

	@Override
	public void onError(Context context) {
		if (activity.THIS_ACTIVITY_STATE) {
			activity.showShort(activity.getString(R.string.delete_failure_text));
		}
	}

	@Override
	public void onFinish() {
		activity.shareHelper.dismiss();
	}

	@Override
	public void onFailure(Context context, int errorCode, String message) {
		if (activity.THIS_ACTIVITY_STATE) {
			// an already deleted picture counts as a successful deletion
			if ("Picture message does not exist!".equals(message)) {
				activity.showShort(activity.getString(R.string.delete_success_text));
				deleteCurrentItem();
			} else {
				activity.showShort(activity.getString(R.string.delete_failure_text));
			}
		}
	}

	@Override
	public void onSuccess(Object result) {
		if (activity.THIS_ACTIVITY_STATE) {
			activity.showShort(activity.getString(R.string.delete_success_text));
			deleteCurrentItem();
		}
	}

	private void deleteCurrentItem() {
		// The bean is read before removeItem so its id and sender stay available for the database
		// steps below.
		int index = activity.pager.getCurrentItem();
		PublicCircleBean bean = activity.pagerAdapter.getItem(index);

		List<String> groups = PribeLorApplication.getCurrentUser().getFriendImGroups();
		// Each friend IM group gets a command carrying the deleted item's id; a null or empty
		// group list skips this.
		if (groups != null && groups.size() > 0) {
			for (String gid : groups) {
				MessageSender.sendGroupJoinCmd(gid, bean.getId() + "");
			}
		}
		

		Activity ref = activity;
		if (activity.pagerAdapter.itemCount() >= 1) {
			activity.pagerAdapter.removeItem(index);
			activity.isRefreshing = true;

			SessionManager session = SessionManager.getInstance(ref);
			session.delete(CircleMessageBean.getTableNameToUser(ref), "id = ?",
					new String[] { bean.getId() + "" });
			try {
				// If a history row has the deleted message's id, it is moved to another stored
				// message from the same sender by copying that message's id and url. With no such
				// message the history row is deleted, and either way NEW_MESSAGE_ACTION_TYPE_1 is
				// broadcast.
				CircleHistoryBean history = DbHelper.queryOne(ref, 
						CircleHistoryBean.getTableNameToUser(ref),
						CircleHistoryBean.class, "id = ?", new String[] { bean.getId() + "" });
				if (history != null) {
					CircleMessageBean circleBean = DbHelper.queryOne(ref,
							CircleMessageBean.getTableNameToUser(ref),
							CircleMessageBean.class,
							"fromId = ?",
							new String[] { bean.getSender_id() + "" });
					if (circleBean != null) {
						history.setId(circleBean.getId());
						history.setUrl(circleBean.getUrl());
						DbHelper.save(ref,
								CircleHistoryBean.getTableNameToUser(ref), history);
					} else {
						session.delete(CircleHistoryBean.getTableNameToUser(ref),
								"id = ?", new String[] { bean.getId() + "" });
					}
					ref.sendBroadcast(new Intent("NEW_MESSAGE_ACTION_TYPE_1"));
				}
			} catch (Exception e) {
				// Database failures are printed and skipped, so the pager is still rebuilt.
				e.printStackTrace();
			}
			
			activity.pagerAdapter.release();
			// With no items left the preview is closed; otherwise a fresh adapter is built over
			// the remaining list and attached.
			if (activity.pagerAdapter.getItems().size() <= 0) {
				activity.closePreview();
			} else {
				activity.pagerAdapter = 
						new CircleMessagePagerAdapter(ref, activity.pagerAdapter.getItems(), activity);
				activity.pager.setAdapter(activity.pagerAdapter);
				
				// The old index is clamped to the last detailAdapter position: index 3 with a
				// count of 3 becomes 2, while a count of 0 gives -1, so the pager is not
				// repositioned.
				if (index >= activity.detailAdapter.getCount()) {
					index = activity.detailAdapter.getCount() - 1;
				}
				if (index >= 0) {
					activity.pager.setCurrentItem(index, false);
					activity.updateMoreButton(index);
				}
			}
		}
	}

	@Override
	public Object parseResult(String string_result) {
		return null;
	}
}
