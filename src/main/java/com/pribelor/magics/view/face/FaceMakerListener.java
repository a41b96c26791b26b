package com.pribelor.magics.view.face;

/**
 * Receives where FaceMakerView placed the photo (top, left) and at which scale.
 */
public interface FaceMakerListener {

	void onPhotoPositionChanged(float top, float left, float scale);

}
