package com.pribelor.magics.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes photos with the camera app and crops pictures with the system crop screen. The results
 * arrive in the activity's onActivityResult: the photo under the given request code, a crop under
 * 2453.
 */
public class ImageHelper {
	public static final int REQUEST_CROP = 2453;

	private final Activity activity;
	/**
	 * The file that the camera or the crop screen writes to.
	 */
	public String saveFilePath;

	public ImageHelper(Activity activity) {
		this.activity = activity;
	}

	private String newImageFile(String suffix) {
		File dir = new File(FileNameUtil.temporaryCacheDir);
		dir.mkdirs();
		return new File(dir, System.currentTimeMillis() + suffix).getAbsolutePath();
	}

	public void takePhoto(int requestCode) {
		saveFilePath = newImageFile(".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(saveFilePath)));
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The picture a result refers to: the path in its "data" extra, else the file written for it.
	 */
	public String getImagePath(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
		if (data != null && data.getStringExtra("data") != null) {
			return data.getStringExtra("data");
		}
		return saveFilePath;
	}

	/**
	 * Crops the picture of a result (see getImagePath) to width x height.
	 */
	public void cropImage(int requestCode, int resultCode, Intent data, int width, int height) {
		String path = getImagePath(requestCode, resultCode, data);
		if (path != null) {
			cropImage(path, width, height);
		}
	}

	public void cropImage(String path, int width, int height) {
		saveFilePath = newImageFile(".jpg");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(saveFilePath)));
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * The cropped picture's path, or null when the crop was cancelled.
	 */
	public String handleCropResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CROP || resultCode != Activity.RESULT_OK) {
			return null;
		}
		return saveFilePath;
	}
}
