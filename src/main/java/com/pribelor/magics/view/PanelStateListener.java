/*
 * Called with the Panel when it has opened or closed.
 */
package com.pribelor.magics.view;

public interface PanelStateListener {
	void onPanelOpened(Panel panel);

	void onPanelClosed(Panel panel);
}
