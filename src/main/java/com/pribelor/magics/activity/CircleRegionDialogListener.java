/*
 * Forwards completion of the circle-region dialog to its fragment as message 12; one instance is
 * made in the fragment's constructor.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.CompletionListener;

class CircleRegionDialogListener implements CompletionListener {
	final MyProfileFragment fragment;

	CircleRegionDialogListener(MyProfileFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onComplete() {
		this.fragment.sendMessage(12, null);
	}
}
