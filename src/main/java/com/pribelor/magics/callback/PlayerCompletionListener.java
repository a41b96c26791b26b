/*
 * Frees the notification player given at construction once its sound completes, rather than the
 * player passed to onCompletion.
 */
package com.pribelor.magics.callback;

import android.media.MediaPlayer;

/**
 * Stops and releases the notification sound player of MessageReceiver once the sound has played.
 */
class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    final MessageReceiver owner;
    private MediaPlayer player;

    PlayerCompletionListener(MessageReceiver owner, MediaPlayer player) {
        this.owner = owner;
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (this.player != null) {
            // stop or release in a wrong player state throws IllegalStateException, which is only
            // logged.
            try {
                this.player.stop();
                this.player.release();
            } catch (IllegalStateException exception) {
                exception.printStackTrace();
            }
        }
    }
}
