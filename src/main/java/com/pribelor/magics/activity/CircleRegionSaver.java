/*
 * HTTP callback for saving the circle privacy choice. onStart resets the saved flag and shows the
 * dialog's mask and progress bar, and onEnd hides both. doInBackground stores
 * MyProfileFragment.selectedPrivacy under the user's circle-region key and passes the raw response
 * on. onSuccess then toasts success for a non-null response and the error text otherwise.
 */
package com.pribelor.magics.activity;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.prefs.SharedPrefsHelper;

/**
 * One instance lives in the fragment and serves every save request, which is why the per-request
 * flag is reset in onStart.
 */
class CircleRegionSaver extends HttpCallback {
	final MyProfileFragment fragment;
	boolean saved;

	CircleRegionSaver(MyProfileFragment fragment, String... args) {
		super(args);
		this.saved = false;
		this.fragment = fragment;
	}

	@Override
	public Object doInBackground(String response) {
		// showCircleRegionDialog reads this stored value first to preselect its radio button.
		new SharedPrefsHelper(PribeLorApplication.getInstance()).putString("client_info_cache_file", Constant.getCircleRegionLocalKey(PribeLorApplication.getUser(PribeLorApplication.getInstance()).getId()), MyProfileFragment.selectedPrivacy);
		return ((Object)response);
	}

	@Override
	public void onCancel(Context context) {
	}

	@Override
	public void onEnd() {
		this.fragment.findView(R.id.circleRegionMaskBar).setVisibility(View.GONE);
		this.fragment.findView(R.id.progressBar3).setVisibility(View.GONE);
	}

	@Override
	public void onError(Context context, int code, String message) {
		Toast.makeText(this.fragment.context, this.fragment.getString(R.string.save_error), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStart() {
		this.saved = false;
		this.fragment.findView(R.id.circleRegionMaskBar).setVisibility(View.VISIBLE);
		this.fragment.findView(R.id.progressBar3).setVisibility(View.VISIBLE);
	}

	@Override
	public void onSuccess(Object result) {
		String message;
		if(result != null) {
			message = this.fragment.getString(R.string.save_success);
			this.saved = true;
		}
		else {
			message = this.fragment.getString(R.string.save_error);
		}

		Toast.makeText(this.fragment.context, message, Toast.LENGTH_SHORT).show();
	}
}
