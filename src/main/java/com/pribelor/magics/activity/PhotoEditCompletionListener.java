/*
 * When media playback finishes, calls the activity's toggleMiniAudio, so the mini audio control
 * changes state without user input.
 */
package com.pribelor.magics.activity;

import android.media.MediaPlayer;

class PhotoEditCompletionListener implements MediaPlayer.OnCompletionListener {
    final PhotoEditActivity activity;

    PhotoEditCompletionListener(PhotoEditActivity photoEditActivity) {
        this.activity = photoEditActivity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        this.activity.toggleMiniAudio();
    }
}
