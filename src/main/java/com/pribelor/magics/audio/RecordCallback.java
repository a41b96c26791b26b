/*
 * Receives AudioRecorder's outcome: the saved file path, or a localized error message.
 */
package com.pribelor.magics.audio;

public interface RecordCallback {
	public void onRecordSaved(String url);

	public void onRecordError(String error);
}
