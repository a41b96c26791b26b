/*
 * Sends one recommend request as a BaseTask. asynchronous posts a JSON body holding the cached
 * user's access token to a URL built from the post id, keeps the reply, and returns 0 or -1. exit
 * then receives that tag and forwards the reply or a failure to the listener.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.net.ResponseListener;
import com.dratatec.basic.BaseTask;
import com.dratatec.basic.http.ContentTypes;
import com.dratatec.basic.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Marks the post given as the first task argument as recommended (the access token in a JSON
 * body) and tells the listener of the outcome.
 */
class PreviewRecommendTask extends BaseTask {
	final ResponseListener listener;
	private String answer;

	PreviewRecommendTask(ResponseListener listener, Object... args) {
		super(args);
		this.listener = listener;
	}

	@Override
	public int asynchronous(Context context) {
		try {
			// The content type is set before the post so the body is sent as JSON.
			ContentTypes.setContentType("application/json");
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", PribeLorApplication.getCachedUser().getAccessToken());
			answer = new ContentTypes().post(ServiceCodes.getPostRecommendCode(String.valueOf(_obj[0])),
					AppUtils.getGson().toJson(params));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception leaves answer null, which gives -1, so exit reports a failure with that
		// tag.
		return answer != null ? 0 : -1;
	}

	@Override
	public void exit(Context context, int tag) {
		if (tag == 0) {
			listener.onResponse(answer, 0);
		} else {
			listener.onFailure(null, 0, tag);
		}
	}
}
