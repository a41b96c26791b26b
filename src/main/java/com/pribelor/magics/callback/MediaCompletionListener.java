/*
 * Frees a media player once its playback completes, stopping and releasing the player held from
 * construction rather than the argument.
 */
package com.pribelor.magics.callback;

import android.media.MediaPlayer;

/**
 * 媒体完成监听器
 * 播放完成后停止并释放媒体播放器。
 */
class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    final MessageHandler owner;
    //媒体播放器
    private MediaPlayer player;

    /**
     * 构造
     *
     * @param player 媒体播放器
     */
    public MediaCompletionListener(MessageHandler owner, MediaPlayer player) {
        this.owner = owner;
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // A null player skips cleanup; an IllegalStateException from stop or release is printed,
        // not rethrown.
        if (this.player != null) {
            try {
                this.player.stop();
                this.player.release();
            } catch (IllegalStateException exception) {
                exception.printStackTrace();
            }
        }
    }
}
