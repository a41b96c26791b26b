/*
 * Handles the HTTP result of deleting the live message shown in LiveMessagePreviewActivity's
 * pager. A loading indicator spans onStart to onFinish, and parseResult ignores the body. If more
 * than one message remains, the current page is removed and the pager rebuilt. If it was the last
 * one, the current user's cached live entry is reset when it belongs to this channel, and the
 * activity closes. Every UI step is guarded by THIS_ACTIVITY_STATE.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.LiveMessageAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.LiveMessageBean;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.StringUtils;

class LiveMessageDeleteTask extends HttpCallback {
	final LiveMessagePreviewActivity activity;

	LiveMessageDeleteTask(LiveMessagePreviewActivity livemessagepreviewactivity, String... as) {
		super(as);
		activity = livemessagepreviewactivity;
	}

	@Override
	public void onStart() {
		activity.presenter.showLoading("正在处理...");
	}

	@Override
	public Object parseResult(String result) {
		return null;
	}

	@Override
	public void onSuccess(Object obj) {
		if (activity.THIS_ACTIVITY_STATE) {
			activity.showShort(activity.getString(R.string.success_text));
			if (activity.adapter.getCount() > 1) {
				// The index is read before removal so the pager can return to the same slot
				// afterwards.
				int currentItem = activity.pager.getCurrentItem();
				activity.adapter.removeItem(currentItem);
				activity.adapter.notifyDataSetChanged();
				// A new adapter over the remaining items replaces the old one, and the pager is
				// set back to the same index.
				activity.adapter = new LiveMessageAdapter(activity, activity.adapter.getItems(), activity);
				activity.pager.setAdapter(activity.adapter);
				activity.pager.setCurrentItem(currentItem);
				activity.updateDeleteText(activity.adapter.getItem(currentItem));
				// The shared cacheBool flag is raised in each branch where stored data changed.
				PribeLorApplication.cacheBool = true;
			} else {
				// With the only message deleted, the current user's live cache entry is read to
				// check whether it refers to this channel.
				String liveCache = activity.queryCache(MyLiveActivity.liveCacheKey(PribeLorApplication.getCachedUser()
						.getId()));
				if (!StringUtils.isEmpty(liveCache)) {
					LiveMessageBean liveMessageBean = null;
					try {
						liveMessageBean = AppUtils.getGson().fromJson(liveCache, LiveMessageBean.class);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (activity.channelId.equals("" + liveMessageBean.getChannel_id())) {
						// On a match, the entry is rewritten with id -1 and this screen's toId as
						// group and receiver. The per-channel cache keyed by the channel id is
						// then set to null.
						liveMessageBean.setId(-1);
						liveMessageBean.setListImGroup(activity.toId);
						liveMessageBean.setReceiver_id(activity.toId);
						activity.saveCache(MyLiveActivity.liveCacheKey(PribeLorApplication.getCachedUser().getId()),
								AppUtils.getGson().toJson(liveMessageBean));
						activity.saveCache(liveMessageBean.getChannel_id() + "", null);
						PribeLorApplication.cacheBool = true;
					}

				}

				// The screen closes whether or not the cache matched, since there is no message
				// left to show.
				activity.finishAnim(R.anim.fade2_in_08, R.anim.push_left_out);
			}
		}
	}

	@Override
	public void onFinish() {
		// Hides the loading indicator that onStart showed.
		activity.presenter.hideLoading();
	}

	@Override
	public void onError(Context context, int i, String s) {
		if (activity.THIS_ACTIVITY_STATE) {
			// onError and onFailure show the same message.
			activity.showShort("删除失败");
		}
	}

	@Override
	public void onFailure(Context context) {
		if (activity.THIS_ACTIVITY_STATE)
			activity.showShort("删除失败");
	}
}
