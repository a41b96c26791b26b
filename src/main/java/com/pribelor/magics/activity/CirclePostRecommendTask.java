/*
 * Posts a recommend request for the id passed as the task's first argument; the body is JSON
 * holding only the cached user's access_token. Any exception is printed and swallowed, and
 * asynchronous returns 0 whether or not the post worked.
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

class CirclePostRecommendTask extends BaseTask{
	final CircleMessagePreviewActivity activity;
	
	CirclePostRecommendTask(CircleMessagePreviewActivity paramCircleMessagePreviewActivity, Object... paramArrayOfObject) {
		super(paramArrayOfObject);
		this.activity = paramCircleMessagePreviewActivity;
	}
	@Override
	public int asynchronous(Context paramContext) {
		try{
			ContentTypes dataHttpClient = new ContentTypes();
			// The content type is set through the class, not through the dataHttpClient instance.
			ContentTypes.setContentType("application/json");
			String url = ServiceCodes.getPostRecommendCode(String.valueOf(_obj[0]) );
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", PribeLorApplication.getCachedUser().getAccessToken());
			
			dataHttpClient.post(url, AppUtils.getGson().toJson(params));
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
}
