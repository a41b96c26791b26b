/*
 * HTTP callback for saving the privacy choice made in MyHomeView. parseResponse stores the static
 * MyHomeView.momentPrivacy in preferences under the current user's id and passes the response
 * through unchanged. onSuccess then counts any non-null result as success, while onStart and
 * onFinish show and hide the mask and progress bar.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.prefs.SharedPrefsHelper;

class SaveRegionCallback extends HttpCallback{
	
	final MyHomeView owner;
	
	/**
	 * Reset in onStart and set only when onSuccess receives a non-null result.
	 */
	boolean saveSucceeded = false;

	SaveRegionCallback(MyHomeView owner,String... data){
		super(data);
		this.owner = owner;
	}

	@Override
	public Object parseResponse(String response){
		// The value is written for any response that reaches parsing; the response content itself
		// is not examined.
		new SharedPrefsHelper(PribeLorApplication.getInstance()).putString(
				"client_info_cache_file", 
				PribeLorApplication.getUser(PribeLorApplication.getInstance()).getId(), 
				MyHomeView.momentPrivacy);
		return response;
	}

	@Override
	public void onStart(){
		saveSucceeded = false;
		owner.findView(R.id.circleRegionMaskBar).setVisibility(View.VISIBLE);
		owner.findView(R.id.progressBar3).setVisibility(View.VISIBLE);
	}

	@Override
	public void onSuccess(Object result){
		String resultText = "保存失败";
		if(null != result){
			resultText = "保存成功";
			saveSucceeded = true;
		}
		Toast.makeText(owner.activity, resultText, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFinish(){
		owner.findView(R.id.circleRegionMaskBar).setVisibility(View.GONE);
		owner.findView(R.id.progressBar3).setVisibility(View.GONE);
	}

	@Override
	public void onFailure(Context context, int statusCode, String content){
		Toast.makeText(owner.activity, "保存失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRelease(Context context){}
	
}
