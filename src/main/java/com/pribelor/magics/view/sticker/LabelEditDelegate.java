package com.pribelor.magics.view.sticker;

/**
 * Told when a text label is tapped, to edit its text.
 */
public interface LabelEditDelegate {

	void onLabelClicked(StickerItem sticker);

}
