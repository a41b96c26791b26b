package com.dratatec.basic.views;

/**
 * Told when an LImageView has drawn a newly set bitmap, so the size it is drawn at is known.
 */
public interface OnDrawListener {
	void updateArPose();
}
