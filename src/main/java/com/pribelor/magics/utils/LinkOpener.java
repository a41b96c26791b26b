/*
 * Plays voice messages through one statically held AudioPlayer, created on the first non-null
 * message and reused; null does nothing.
 */
package com.pribelor.magics.utils;

import android.media.MediaPlayer;

import com.pribelor.magics.R;
import com.pribelor.magics.audio.AudioPlayer;
import com.dratatec.basic.BaseActivity;

public class LinkOpener {

	private static AudioPlayer voicePlayer;

	public static void play(final BaseActivity mContext, String audioMessage,
			MediaPlayer.OnCompletionListener compListener) {
		if (audioMessage != null) {
			if (voicePlayer == null) {
				voicePlayer = AudioPlayer.getInstance(mContext);
				// Listeners from later calls are not attached.
				voicePlayer.setOnCompletionListener(compListener);
			}
			try {

				voicePlayer.play(audioMessage);
			} catch (Exception e) {
				// An exception with message "play error" gets the playback-error toast; others get
				// the invalid-file toast.
				if ("play error".equals(e.getMessage()))
					mContext.showShort(mContext
							.getString(R.string.play_record_error));
				else
					mContext.showShort(mContext
							.getString(R.string.record_file_invalid));
			}
		}
	}

}
