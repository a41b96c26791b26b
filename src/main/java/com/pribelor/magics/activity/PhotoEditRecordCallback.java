/*
 * Receives the outcome of a voice recording. Both callbacks end the same way: the record button is
 * shown, the start button is hidden, and the recording animation is hidden and stopped.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.audio.RecordCallback;
import com.pribelor.magics.utils.AudioDurationUtil;
import com.dratatec.basic.util.FileHelper;

import android.view.View;
class PhotoEditRecordCallback implements RecordCallback {
    final PhotoEditActivity activity;

    PhotoEditRecordCallback(PhotoEditActivity photoEditActivity) {
        this.activity = photoEditActivity;
    }

    @Override
    public void onRecordSaved(String path) {
        this.activity.recordText.setText(path);
        this.activity.audioFilePath = path;
        try {
            // The duration is shown with an "s" suffix. If the lookup throws, the mini audio bar
            // keeps its visibility, but the path is already stored and the reset below still runs.
            this.activity.recordTime.setText(AudioDurationUtil.getAudioDuration(this.activity.audioFilePath) + "s");
            this.activity.miniAudioBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.activity.recordBtn.setVisibility(View.VISIBLE);
        this.activity.recordStartBtn.setVisibility(View.GONE);
        this.activity.animationIV.setVisibility(View.GONE);
        this.activity.animationDrawable.stop();
    }

    @Override
    public void onRecordError(String error) {
        this.activity.recordText.setText(error);
        // A file saved earlier is deleted and the path cleared, so audioFilePath is never left
        // pointing at a deleted file.
        if (this.activity.audioFilePath != null) {
            FileHelper.delete(this.activity.audioFilePath);
            this.activity.audioFilePath = null;
        }
        this.activity.recordBtn.setVisibility(View.VISIBLE);
        this.activity.recordStartBtn.setVisibility(View.GONE);
        this.activity.animationIV.setVisibility(View.GONE);
        this.activity.animationDrawable.stop();
    }
}
