package com.pribelor.magics.entity;

import com.pribelor.magics.share.BaseShare;

/**
 * Shares a video by its link (shareUrl).
 */
public class VideoShare extends BaseShare {
	public VideoShare() {
		shareType = 3;
	}
}
