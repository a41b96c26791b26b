package com.pribelor.magics.net;

public interface UploadCallback {
	public void onSuccess(String messageId, String sourcePicName, String sourceSoundName);

	public void onFailure();
}
