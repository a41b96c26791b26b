/*
 * Background worker for the live activity. Handle 1 resets initState to 0 and fetches the user's
 * live code, caches the first entry and posts it to the UI. initState ends as 1 on success or an
 * empty list, and as -1 when there is no response or parsing fails. Any other handle does nothing.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.LiveMessageBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.net.HttpRequest;
import com.dratatec.basic.util.AppUtils;

import org.json.JSONArray;

/**
 * 异步计算任务
 */
class LiveCacheWorker implements AsyncCallback {
	
	final MyLiveActivity host;
	
	LiveCacheWorker(MyLiveActivity host) {
		this.host = host;
	}
	
	/**
	 * Only the first element of the returned JSON array is cached and shown.
	 */
	private void fetchLiveCode() {
		UserInfoBean user = PribeLorApplication.getUser(PribeLorApplication.getInstance());
		String url = ServiceCodes.getMyLiveCode(user.getAccessToken());
		HttpRequest hr = new HttpRequest();
		String response = hr.get(url);
		if (response != null) {
			try {
				JSONArray array = new JSONArray(response);
				if (array.length() > 0) {
					String json = array.getJSONObject(0).toString();
					//更新缓存
					host.saveCache(MyLiveActivity.liveCacheKey(user.getId()), json);
					//通知ui
					if (host.THIS_ACTIVITY_STATE) {
						LiveMessageBean bean = AppUtils.getGson().fromJson(json, LiveMessageBean.class);
						// Message 10 carries the parsed bean to the handler so the UI is updated
						// from the handler rather than this worker.
						host.securityHandler.sendMessage(host.securityHandler.obtainMessage(10, bean));
						host.initState = 1;
					}
				} else {
					host.initState = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				host.initState = -1;
			}
		} else {
			host.initState = -1;
		}
	}
	
	@Override
	public Object async(int handle, Object param) {	
		if (handle == 1) {
			//获取liveCode
			host.initState = 0;
			fetchLiveCode();
		}
		return null;
	}
}
