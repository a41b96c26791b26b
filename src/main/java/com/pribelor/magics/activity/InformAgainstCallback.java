/*
 * HTTP callback for submitting a report. onStart shows the mask and progress spinner and onFinish
 * hides both, and the outcome is shown as a short message. On success the activity also closes
 * with a fade and push animation. parseResponse returns null because only success or failure is
 * used.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.view.View;

import com.pribelor.magics.R;
import com.dratatec.basic.http.HttpCallback;

class InformAgainstCallback extends HttpCallback{

	final InformAgainstActivity activity;
	
	InformAgainstCallback(InformAgainstActivity activity, String... data){
		super(data);
		this.activity = activity;
	}

	@Override
	public Object parseResponse(String response){
		return null;
	}

	@Override
	public void onStart(){
		activity.getView(R.id.maskBar).setVisibility(View.VISIBLE);
		activity.getView(R.id.progressBar1).setVisibility(View.VISIBLE);
	}

	@Override
	public void onSuccess(Object result){
		// The toast and finish run only while the activity's THIS_ACTIVITY_STATE flag is set.
		if(activity.THIS_ACTIVITY_STATE){
			activity.postShowShort("举报成功！");
			activity.finishAnim(R.anim.fade2_in_08, R.anim.push_right_out);
		}
	}

	@Override
	public void onFinish(){
		activity.getView(R.id.maskBar).setVisibility(View.GONE);
		activity.getView(R.id.progressBar1).setVisibility(View.GONE);
	}

	@Override
	public void onFailure(Context context, int statusCode, String content){
		if(activity.THIS_ACTIVITY_STATE){
			activity.postShowShort("举报失败！");
		}
	}
	
}
