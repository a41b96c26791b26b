package com.pribelor.magics.view;

/**
 * Told by ArSyntheticView when its show animation (open) or its hide animation (close) ends.
 */
public interface PanelListener {

	void onOpen();

	void onClose();

}
