/*
 * Listener for autofocus results and for image bytes when the camera stops.
 */
package com.pribelor.magics.camera;

public interface OnCameraStatusListener {

	void onAutoFocus(boolean success);

	void onCameraStopped(byte[] imgData);
}
