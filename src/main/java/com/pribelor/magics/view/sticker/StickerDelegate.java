package com.pribelor.magics.view.sticker;

/**
 * Told of the taps on a sticker: on its content (single or double), on its delete handle (top
 * right) and on its left-top handle (mirror).
 */
public interface StickerDelegate {

	void onContentClicked(BitmapStickerView view);

	void onContentDoubleTap(BitmapStickerView view);

	void onDeleteClicked(BitmapStickerView view);

	void onLeftTop(BitmapStickerView view);

}
