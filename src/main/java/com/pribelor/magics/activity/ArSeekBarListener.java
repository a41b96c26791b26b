/*
 * Turns seek-bar movement in the AR scene editor into a signed tip text. When a drag ends, it
 * stores the chosen value on the activity and starts the activity's background task. The
 * R.id.seekBar bar drives brightness, and any other bar drives hue. Touch start and stop swap
 * handler messages 91 and 92, and 92 is posted 500 ms after release.
 */
package com.pribelor.magics.activity;

import android.widget.SeekBar;

import com.pribelor.magics.R;

class ArSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ArSceneEditActivity activity;

    ArSeekBarListener(ArSceneEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String text;
        // Progress is shown relative to 10 and the plus side is capped at 10, so 14 shows "+4" and
        // 7 shows "-3". At exactly 10, brightness shows "-0" and hue shows "+0".
        if (seekBar.getId() == R.id.seekBar) {
            if (progress > 10) {
                text = this.activity.brightnessTip + "+" + Math.min(progress - 10, 10);
            } else {
                text = this.activity.brightnessTip + "-" + (10 - progress);
            }
        } else if (progress >= 10) {
            text = this.activity.hueTip + "+" + Math.min(progress - 10, 10);
        } else {
            text = this.activity.hueTip + "-" + (10 - progress);
        }

        this.activity.pageText.setText(text);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.activity.securityHandler.removeMessages(92);
        this.activity.securityHandler.sendEmptyMessage(91);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.seekBar) {
            this.activity.brightnessProgress = seekBar.getProgress();
            // A brightness of 0 is stored as 1, so stored brightness is never below 1, while hue
            // may be 0.
            this.activity.brightnessProgress = this.activity.brightnessProgress == 0 ? 1 : this.activity.brightnessProgress;
        } else {
            this.activity.hueProgress = seekBar.getProgress();
        }

        // The new value is stored before runBackgroundTask, so the task reads the released
        // position.
        this.activity.runBackgroundTask();
        this.activity.securityHandler.removeMessages(91);
        this.activity.securityHandler.sendEmptyMessageDelayed(92, 500L);
    }
}
