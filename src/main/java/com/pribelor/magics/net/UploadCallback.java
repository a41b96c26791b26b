package com.pribelor.magics.net;

import android.os.Message;

/**
 * The callback of SendMessageTask. Implementors override either the short forms
 * (onSuccess(id, picture, sound) / onFailure()) or the message forms (onSuccess(response,
 * Message) with the picture name in msg.obj / onFailed(response)); each form hands on to the
 * other.
 */
public interface UploadCallback {
	public default void onSuccess(String messageId, String sourcePicName, String sourceSoundName) {
		Message msg = new Message();
		msg.obj = sourcePicName;
		onSuccess(messageId, msg);
	}

	public default void onFailure() {
		onFailed(null);
	}

	public default void onSuccess(String response, Message msg) {
	}

	public default void onFailed(String response) {
	}

	public default void onLoading(long count, long current) {
	}
}
