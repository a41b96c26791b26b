/*
 * Image request that decodes the avatar at the owning adapter's avatarSize, stores it in the
 * inherited bitmap field, and returns the result of makeCircular on it.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class FriendApplyLoadTask extends ImageRequest{
	final FriendApplyAdapter owner;

	FriendApplyLoadTask(FriendApplyAdapter owner, String name, String url, View target, String dir, int position) {
		super(name, url, target, dir, position);
		this.owner = owner;
	}

	@Override
	public Bitmap decodeBitmap(String path, BitmapUtils bitmapUtils) {
		
		bitmap = bitmapUtils.decodeFileFixed(path, owner.avatarSize);
		return bitmapUtils.makeCircular(bitmap);
		
	}

}
