/*
 * A loading dialog in the translucent background style that shows the progress_view layout with no
 * title bar. Because setCancelable is false, the back key and outside touches do not close it, so
 * the caller must dismiss it.
 */
package com.pribelor.magics.progress;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.pribelor.magics.R;

public class LoadingDialog extends Dialog {
	public LoadingDialog(Context context) {
		super(context, R.style.translucentBackgroundDialog);
		init();
	}

	private void init() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The content is set only after the no-title request above, because a window feature must
		// be requested before content is added.
		View view = getLayoutInflater().inflate(R.layout.progress_view, null, false);
		view.setVisibility(View.VISIBLE);
		setContentView(view);
		//点击不会消失
		setCancelable(false);
	}


}
