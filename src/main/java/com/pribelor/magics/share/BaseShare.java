package com.pribelor.magics.share;

import com.pribelor.magics.model.ShareContent;

/**
 * Share content held in fields; an image-only share unless the type is set otherwise.
 */
public abstract class BaseShare implements ShareContent {
	public int shareType = 1;
	public String shareContent;
	public String shareImageUrl;
	public String shareUrl;
	public String wXShareUrl;

	@Override
	public int getShareType() {
		return shareType;
	}

	@Override
	public String getShareContent() {
		return shareContent;
	}

	@Override
	public String getShareImageUrl() {
		return shareImageUrl;
	}

	@Override
	public String getShareUrl() {
		return shareUrl;
	}

	@Override
	public String getWXShareUrl() {
		return wXShareUrl;
	}
}
