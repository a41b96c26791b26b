/*
 * Click handler for the audio button on a circle message page. The tag is cast to String. A null
 * or empty tag does nothing; otherwise the adapter's activity, cast to BaseActivity, is passed to
 * LinkOpener.play.
 */
package com.pribelor.magics.adapter;

import android.text.TextUtils;
import android.view.View;

import com.pribelor.magics.utils.LinkOpener;
import com.dratatec.basic.BaseActivity;

class TagClickListener2 implements View.OnClickListener {
	final CircleMessagePagerAdapter owner;

	TagClickListener2(CircleMessagePagerAdapter adapter) {
		owner = adapter;
	}

	// plays the audio message kept in the clicked view's tag
	@Override
	public void onClick(View view) {
		String audioMessage = (String) view.getTag();
		if (!TextUtils.isEmpty(audioMessage)) {
			LinkOpener.play((BaseActivity) owner.activity, audioMessage, null);
		}
	}
}
