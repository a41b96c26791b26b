package com.pribelor.magics.view.sticker;

/**
 * Told by ClipImageView while a cut is drawn (the finger's place in picture pixels and the path),
 * when the finger lifts with the finished path, and when a touch arrives while cutting is off
 * because the picture is too small.
 */
public interface ClipDelegate {

	void onClipMove(float focusX, float focusY, ClipPath path);

	void onClipComplete(ClipPath path);

	void onClipTooSmall();

}
