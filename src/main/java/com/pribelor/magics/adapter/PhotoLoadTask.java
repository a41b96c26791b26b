/*
 * Decodes one photo at the adapter's photoSize and posts it to the adapter's handler.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;

import com.dratatec.basic.util.Task;

class PhotoLoadTask  extends Task{
    final OftenPhotoAdapter owner;
    PhotoLoadTask(OftenPhotoAdapter owner, Object... param) {
        super(param);
        this.owner=owner;
    }
    @Override
    public void execute(Object... params) {
    	// bindPhoto passes the view, then the path. A null decode sends no message, so the view
    	// stays blank.
    	Bitmap  bitmap=owner.imageLoader.decodeFileScaled(String.valueOf(params[1]), owner.photoSize);
    	if (bitmap!=null) {
    		owner.bitmaps.add(bitmap);
    		if (owner.handler!=null) {
    			owner.handler.sendMessage(owner.handler.obtainMessage(10, new Object[]{params[0],bitmap}));
			}
		}
    }
}
