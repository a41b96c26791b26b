package com.pribelor.magics.view;

import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

/**
 * When a removal slide ends, clears the touched view and removes the item at the view's position
 * from the adapter. It then reports the dismissal and the slide end.
 */
class SlideDeleteRemoveListener extends AnimationEndListener {

	final SlideDeleteListView view;
	
	SlideDeleteRemoveListener (SlideDeleteListView view) {
		this.view = view;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		view.touchedView = null;
		// The data is read before removeData so the removed item can still be handed to the
		// listener.
		Object data = view.adapter.getData(view.position);
		view.adapter.removeData(view.position);
		view.adapter.notifyDataSetChanged();
		if (view.listener != null) {
			// The direction is 0 when left is set and 1 otherwise.
			view.listener.onItemDismissed(view.position, view.left ? 0 : 1, data);
			view.listener.onSlideEnd(view.position);
		}
	}

}
