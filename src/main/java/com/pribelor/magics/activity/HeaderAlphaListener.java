/*
 * Fades the header background as the scroll fraction grows: fraction 0 gives alpha 255, 0.5 gives
 * 127, and 1 gives 0.
 */
package com.pribelor.magics.activity;

import com.dratatec.basic.views.ScrollFractionListener;

class HeaderAlphaListener implements ScrollFractionListener {

	final MyHomeActivity host;
	
	HeaderAlphaListener(MyHomeActivity host) {
		this.host = host;
	}
	
	@Override
	public void onReset() {
	}

	@Override
	public void onFraction(float fraction) {
		host.level1View.getBackground().setAlpha((int) (255 * (1 - fraction)));
	}

}
