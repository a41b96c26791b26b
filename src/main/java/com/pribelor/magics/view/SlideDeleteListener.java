/*
 * Callbacks from the slide-delete list for item clicks, dismissals, slide start and end, and slide
 * state changes.
 */
package com.pribelor.magics.view;

public interface SlideDeleteListener {

	void onItemClick(int position);
	
	void onItemDismissed(int position, int direction, Object data);
	
	void onSlideStart(int position);
	
	void onSlideEnd(int position);
	
	void onSlideStateChanged(int lastState, boolean opened);

}
