/*
 * Click listener that reads the clicked view's tag as a String and, when it is non-empty, passes
 * it to LinkOpener.play with the owner adapter's activity cast to BaseActivity. Null or empty tags
 * do nothing, and a tag that is not a String throws ClassCastException.
 */
package com.pribelor.magics.adapter;

import android.text.TextUtils;
import android.view.View;

import com.pribelor.magics.utils.LinkOpener;
import com.dratatec.basic.BaseActivity;

class TagClickListener implements View.OnClickListener{
	final CircleMessageAdapter owner;

	TagClickListener(CircleMessageAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		if (!TextUtils.isEmpty(tag)) {
			LinkOpener.play((BaseActivity)owner.activity, tag, null);
		}
	
	}
}
