/*
 * After playback finishes, stops and releases the player given to the constructor rather than the
 * one passed to onCompletion.
 */
package com.pribelor.magics.callback;

import android.media.MediaPlayer;

/**
 * 播放完成监听
 * 播放完成后停止并释放媒体播放器。
 */
class ImageCompletionListener implements MediaPlayer.OnCompletionListener {

    //父对象组件
    final MessageReceiver owner;
    // 本地媒体播放器
    private MediaPlayer player;

    /**
     * 构造
     * 初始播放器
     *
     * @param player 本地媒体播放器
     */
    public ImageCompletionListener(MessageReceiver owner, MediaPlayer player) {
        this.owner = owner;
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Stopping a player in the wrong state throws IllegalStateException, which is caught and
        // printed here.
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
