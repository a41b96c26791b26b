/*
 * Saves the moment privacy setting. When the server responds, parseResponse stores
 * MyHomeActivity.momentPrivacy under a per-user key in the "client_info_cache_file" preferences
 * and returns the response. onSuccess reports success only for a non-null result. resetState
 * clears saved and shows the region mask and progress bar, and onFinish hides them.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.entity.UserInfoBean;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.prefs.SharedPrefsHelper;

class SaveCircleRegionTask extends HttpCallback {

	final MyHomeActivity host;
	
	/**
	 * Becomes true only after onSuccess receives a non-null result, and is reset to false by each
	 * resetState.
	 */
	boolean saved = false;
	
	SaveCircleRegionTask(MyHomeActivity host, String... args) {
		super(args);
		this.host = host;
	}
	
	@Override
	public Object parseResponse(String response) {
		SharedPrefsHelper sp = new SharedPrefsHelper(PribeLorApplication.getInstance());
		UserInfoBean user = PribeLorApplication.getUser(PribeLorApplication.getInstance());
		String key = Constant.getCircleRegionLocalKey(user.getId());
		// The local copy is written whenever parseResponse runs, even when the response is null
		// and onSuccess then shows the error text.
		sp.putString("client_info_cache_file", key, MyHomeActivity.momentPrivacy);
		return response;
	}
	
	@Override
	public void resetState() {
		saved = false;
		host.getView(R.id.circleRegionMaskBar).setVisibility(View.VISIBLE);
		host.getView(R.id.progressBar3).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onFailure(Context context, int code, String responseString) {
		host.showShort(host.getString(R.string.save_error));
	}
	
	@Override
	public void onSuccess(Object result) {		
		String success;
		if (result != null) {
			success = host.getString(R.string.save_success);
			saved = true;
		} else {
			success = host.getString(R.string.save_error);
		}
		host.showShort(success);
	}
	
	@Override
	public void onFinish() {	
		host.getView(R.id.circleRegionMaskBar).setVisibility(View.GONE);
		host.getView(R.id.progressBar3).setVisibility(View.GONE);
	}
	
	@Override
	public void onNoArFound(Context context) {
	}
}
