package com.pribelor.magics.activity;

import com.c.a.a.a.b.f_2;
import com.pribelor.magics.R;
import com.pribelor.magics.utils.BitmapUtils;
import com.pribelor.magics.utils.ShareUtil;

/**
 * A GIF emoticon has loaded for WeChat Moments: the file is shared as an emoji with its thumbnail.
 */
class ShareWeixinCallback extends f_2.a {
	final EmojiDetailActivity activity;

	ShareWeixinCallback(EmojiDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Object data) {
		String path = String.valueOf(data);
		ShareUtil.shareEmojiToWeixinCircle(activity, BitmapUtils.createThumbnail(path), path);
	}

	@Override
	public void onFailure(Throwable error, String message) {
		activity.showShort(activity.getString(R.string.load_image_error_text));
	}
}
