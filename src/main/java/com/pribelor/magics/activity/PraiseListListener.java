/*
 * Swipe-to-delete listener for MyPraiseListActivity; only a dismissal does anything, and the
 * click, slide and state callbacks are empty.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.PraiseMessageBean;
import com.pribelor.magics.view.SlideDeleteListener;

class PraiseListListener implements SlideDeleteListener {
	final MyPraiseListActivity activity;
	
	PraiseListListener(MyPraiseListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(int position) {

	}

	@Override
	public void onItemDismissed(int position, int direction, Object o) {
		// The dismissed item arrives as an Object; a null one is ignored, otherwise its _id is
		// passed as a string to deleteMessage.
		PraiseMessageBean data = (PraiseMessageBean)o;
		if (data != null) {
			activity.deleteMessage("" + data.get_id());
		}
	}

	@Override
	public void onSlideStateChanged(int position, boolean up) {

	}

	@Override
	public void onSlideStart(int position) {
	}

	@Override
	public void onSlideEnd(int position) {

	}
}
