/*
 * Answers the confirm dialog that ArImageDownloadTask raises when a download fails. Retry calls
 * loadArImage on the task's activity again, and cancel calls finishAnim on it.
 */
package com.pribelor.magics.activity;

import com.dratatec.basic.dialog.ConfirmCallback;

class ArDownloadRetryCallback extends ConfirmCallback {
    final ArImageDownloadTask owner;

    ArDownloadRetryCallback(ArImageDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onRetry() {
        this.owner.activity.loadArImage();
    }

    @Override
    public void onCancel() {
        this.owner.activity.finishAnim();
    }
}
