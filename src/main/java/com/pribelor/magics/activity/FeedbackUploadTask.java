/*
 * HTTP callback for FeedbackActivity's upload. It shows maskBar and progressBar1 while the request
 * runs and hides both in onFinish. On success it shows a toast and closes the screen; on failure
 * it posts a retry toast through postShowShort.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.view.View;

import com.pribelor.magics.R;
import com.dratatec.basic.http.HttpCallback;

/**
 * 上传反馈的数据回调
 * 
 */
class FeedbackUploadTask extends HttpCallback {
	final FeedbackActivity activity;

	FeedbackUploadTask(FeedbackActivity activity, String... params) {
		super(params);
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.getView(R.id.maskBar).setVisibility(View.VISIBLE);
		activity.getView(R.id.progressBar1).setVisibility(View.VISIBLE);
	}

	@Override
	public void onFailure(Context ctx, int failureCode, String errorCode) {
		activity.postShowShort("上传失败，请重试！");
	}

	@Override
	public void onSuccess(Object t) {
		activity.showShort("上传成功");
		activity.finishAnim();
	}

	@Override
	public void onFinish() {
		activity.getView(R.id.maskBar).setVisibility(View.GONE);
		activity.getView(R.id.progressBar1).setVisibility(View.GONE);
	}

}
