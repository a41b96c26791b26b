package com.pribelor.magics.view;

import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

class SlideDeleteRemoveListener extends AnimationEndListener {

	final SlideDeleteListView view;
	
	SlideDeleteRemoveListener (SlideDeleteListView view) {
		this.view = view;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Clearing touchedView stops further SlideDeleteSlideAnimation frames.
		view.touchedView = null;
		// Data is read before removal, so the listener receives the removed item.
		Object data = view.adapter.getData(view.touchedPosition);
		view.adapter.removeData(view.touchedPosition);
		view.adapter.notifyDataSetChanged();
		if (view.listener != null) {
			// Direction is 0 for leftward, 1 otherwise; position is the index before removal.
			view.listener.onItemDismissed(view.touchedPosition, view.leftward ? 0 : 1, data);
			view.listener.onSlideEnd(view.touchedPosition);
		}
	}

}
