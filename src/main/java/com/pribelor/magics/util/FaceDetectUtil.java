package com.pribelor.magics.util;

import android.graphics.Bitmap;
import android.media.FaceDetector;

/**
 * Finds faces with the platform's face detector.
 */
public class FaceDetectUtil {
	private static final int MAX_FACES = 1;

	public static FaceDetectResult detect(Bitmap bitmap) {
		FaceDetectResult result = new FaceDetectResult();
		result.faces = new FaceDetector.Face[MAX_FACES];
		// the detector needs an RGB_565 picture of even width
		int width = bitmap.getWidth() - bitmap.getWidth() % 2;
		Bitmap input = bitmap.getConfig() == Bitmap.Config.RGB_565 && width == bitmap.getWidth()
				? bitmap : Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.getHeight()).copy(Bitmap.Config.RGB_565, false);
		FaceDetector detector = new FaceDetector(input.getWidth(), input.getHeight(), MAX_FACES);
		result.faceCount = detector.findFaces(input, result.faces);
		return result;
	}
}
