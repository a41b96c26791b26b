/*
 * Background task that posts a recommendation. The first data argument becomes part of the service
 * URL, and the body is a JSON object holding only the current access_token. Exceptions are printed
 * and swallowed, and asynchronous returns 0 in every case, so the return value carries no outcome.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.dratatec.basic.BaseTask;
import com.dratatec.basic.http.ContentTypes;
import com.dratatec.basic.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

class RecommendPostTask extends BaseTask{

	final LiveMessagePreviewActivity activity;
	
	RecommendPostTask(LiveMessagePreviewActivity activity, Object... data){
		super(data);
		this.activity = activity;
	}
	
	@Override
	public int asynchronous(Context context) {
		try {
			ContentTypes ct = new ContentTypes();
			// The content type is set through a static call on ContentTypes, not on the ct
			// instance that sends the request.
			ContentTypes.setContentType("application/json");
			String url = ServiceCodes.getPostRecommendCode(String.valueOf(_obj[0]));
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", PribeLorApplication.getCurrentUser().getAccessToken());
			ct.post(url, AppUtils.getGson().toJson(params));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
}
