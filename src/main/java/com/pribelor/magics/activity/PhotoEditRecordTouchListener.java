/*
 * Press-and-hold recording. ACTION_DOWN creates the shared recorder on first use, wires its
 * callback and starts a recording capped by recordFor(30000L). ACTION_UP or ACTION_CANCEL stops
 * it. Every other action is ignored.
 */
package com.pribelor.magics.activity;

import android.view.MotionEvent;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.audio.AudioRecorder;

class PhotoEditRecordTouchListener implements View.OnTouchListener {
    final PhotoEditActivity activity;

    PhotoEditRecordTouchListener(PhotoEditActivity photoEditActivity) {
        this.activity = photoEditActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action != 0) {
            if (action == 1 || action == 3) {
                // Stops only when a recorder exists and reports state 1. A release with no active
                // recording does nothing.
                if (this.activity.audioRecorder != null && this.activity.audioRecorder.getState() == 1) {
                    this.activity.audioRecorder.stop();
                }
            }
        } else {
            if (this.activity.audioRecorder == null) {
                this.activity.audioRecorder = AudioRecorder.getInstance(this.activity);
                // The callback is set once, when the recorder is created, and then kept for later
                // presses.
                this.activity.audioRecorder.setCallback(this.activity.uploadListener);
            }
            try {
                // If this throws, the animation is not started and a record_error toast is shown.
                this.activity.audioRecorder.recordFor(30000L);
                this.activity.animationIV.setVisibility(View.VISIBLE);
                this.activity.animationDrawable.start();
            } catch (Exception e) {
                e.printStackTrace();
                this.activity.showShort(this.activity.getString(R.string.record_error));
            }
        }
        // Returning true also consumes ACTION_DOWN, which the view needs to receive the later UP
        // or CANCEL of the same gesture.
        return true;
    }
}
