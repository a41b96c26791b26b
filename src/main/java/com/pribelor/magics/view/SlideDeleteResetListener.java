package com.pribelor.magics.view;

import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

/**
 * When a slide snaps back, clears the touched view so the slide animation stops moving it, then
 * reports the slide end.
 */
class SlideDeleteResetListener extends AnimationEndListener {

	final SlideDeleteListView view;
	
	SlideDeleteResetListener (SlideDeleteListView view) {
		this.view = view;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		view.touchedView = null;
		if (view.listener != null) {
			view.listener.onSlideEnd(view.position);
		}
	}

}
