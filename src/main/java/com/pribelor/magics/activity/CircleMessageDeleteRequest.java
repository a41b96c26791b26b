/*
 * Sends an HTTP DELETE for one circle message from a background task. run builds the URL from the
 * stored user's access token and the bean's id, and the activity's imageDownloadCallback receives
 * the response. When the task finishes, the activity is put back into full screen.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.CircleMessageBean;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.task.BackgroundTask;
import com.dratatec.basic.util.AppUtils;

class CircleMessageDeleteRequest extends BackgroundTask{
	final CircleMessagePreviewActivity activity;
	final CircleMessageBean bean;
	
	CircleMessageDeleteRequest(CircleMessagePreviewActivity paramCircleMessagePreviewActivity, CircleMessageBean bean) {
		this.activity = paramCircleMessagePreviewActivity;
		this.bean = bean;
	}
	@Override
	public void run() {
		String rt = PribeLorApplication.getUser(PribeLorApplication.getInstance()).getAccessToken();
		String url = ServiceCodes.getDeleteLiveImageCode(rt, "" + bean.getId());
		HttpClient2.delete(activity, 
				url, 
				activity.imageDownloadCallback);
	}
	@Override
	public void onFinish() {
		AppUtils.setFullScreen(activity);
	}
}
