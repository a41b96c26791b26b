/*
 * Callback for a request that deletes the user's own live channel, driving a loading overlay and
 * resetting the on-screen slot. onStart shows the mask and spinner, and onFinish hides them again.
 * On success the pending slot view in MyLiveActivity is turned back into an empty create slot. The
 * cached live data for the current user is then overwritten with null, both the entry keyed by its
 * channel id and the per-user live entry.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.LiveMessageBean;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.StringUtils;

class DeleteLiveTask extends HttpCallback {
	final MyLiveActivity activity;
	
	DeleteLiveTask(MyLiveActivity activity, String... params) {
		super(params);
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.getView(R.id.maskBar).setVisibility(View.VISIBLE);
		activity.getView(R.id.progressBar1).setVisibility(View.VISIBLE);
	}

	@Override
	public void onFinish() {
		activity.getView(R.id.maskBar).setVisibility(View.GONE);
		activity.getView(R.id.progressBar1).setVisibility(View.GONE);
	}

	@Override
	public void onFailure(Context context, int errorCode, String message) {
		activity.showShort("删除失败");
	}

	@Override
	public void onSuccess(Object result) {
		// pendingView must already point at the slot being deleted; its long-click listener is
		// dropped along with the image.
		ImageView headImage = (ImageView)activity.pendingView.findViewById(R.id.headImage);
		headImage.setImageResource(R.drawable.create_my_live_ic_normal);
		headImage.setBackgroundResource(R.drawable.create_live_view_bg);
		headImage.setScaleType(ImageView.ScaleType.CENTER);
		headImage.setOnLongClickListener(null);
		TextView text = (TextView)activity.pendingView.findViewById(R.id.myLiveName);
		text.setText("");
		activity.pendingView.findViewById(R.id.newMessageView).setVisibility(View.GONE);
		
		// The channel id is only known from the cached JSON, so when that cache is empty or fails
		// to parse, both cache entries are left as they are.
		String album = activity.queryCache(MyLiveActivity.liveCacheKey(PribeLorApplication.getCurrentUser().getId()));
		if (!StringUtils.isEmpty(album)) {
			LiveMessageBean old = null;
			try {
				old = AppUtils.getGson().fromJson(album, LiveMessageBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (old != null) {
				activity.saveCache(old.getChannel_id() + "", null);
				activity.saveCache(MyLiveActivity.liveCacheKey(PribeLorApplication.getCurrentUser().getId()), null);
			}
		}
		
		activity.showShort("删除成功");
	}

	@Override
	public Object parseResult(String string_result) {
		return null;
	}
}
