package com.pribelor.magics.util;

import android.media.FaceDetector;

/**
 * The faces the platform's face detector found in a picture.
 */
public class FaceDetectResult {
	public int faceCount;
	public FaceDetector.Face[] faces;
}
