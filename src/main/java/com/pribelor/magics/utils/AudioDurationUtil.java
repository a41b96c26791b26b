/*
 * Measures an audio file's length in seconds by loading it into a MediaPlayer through a file
 * descriptor and reading its duration after prepare. The finally block releases the player and
 * closes the stream even when prepare fails.
 */
package com.pribelor.magics.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;

/**
 * 获取语音的时长
 */
public class AudioDurationUtil {
    public static float getAudioDuration(String path) throws Exception {
        // 录音文件为 null 或则文件不存在时会走入这个。
        if (path == null || !(new File(path)).exists()) {
            // A missing file fails before any MediaPlayer is created.
            throw new Exception("file not find " + path);
        }
        MediaPlayer mMediaPlayer = new MediaPlayer();
        FileInputStream mFileInputStream = null;
        // Holds milliseconds from getDuration; the return divides by 1000 and rounds, so 2360
        // becomes 2.4 seconds.
        int duration;
        try {
            mMediaPlayer.reset();
            // 获取目标 路径下的文件流
            mFileInputStream = new FileInputStream(path);
            // 通过 FileInputStream 获取 文件标识，MediaPlayer通过支持多种来源的数据，来进行播放
            mMediaPlayer.setDataSource(mFileInputStream.getFD());
            // 默认将播放设置为 AudioManager.STREAM_MUSIC
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 准备，加载流文件，之后才能得到 duration
            mMediaPlayer.prepare();
            // 获取时长
            duration = mMediaPlayer.getDuration();
        } finally {
            // 释放资源
            mMediaPlayer.release();
            // Null only when the FileInputStream constructor threw.
            if (mFileInputStream != null) {
                mFileInputStream.close();
            }
        }
        // 四舍五入保留一位小数
        return new BigDecimal((float)duration/1000).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

    }
}
