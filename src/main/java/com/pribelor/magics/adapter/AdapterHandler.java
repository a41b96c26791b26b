/*
 * Delivers decoded photos back to an OftenPhotoAdapter. Each message carries an Object[] of an
 * ImageView and its Bitmap, and the weak reference lets the adapter be collected while messages
 * wait in the queue.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public  class AdapterHandler<T extends OftenPhotoAdapter> extends Handler {
	WeakReference<T> adapterRef;
	AdapterHandler(T adapter){
		adapterRef=new WeakReference<T>(adapter);
	}
	@Override
	public void handleMessage(Message msg) {
		if (adapterRef!=null) {
			OftenPhotoAdapter adapter = adapterRef.get();
			if (adapter!=null) {
				Object[] obj=(Object[]) msg.obj;
				adapter.setBitmap((ImageView)obj[0], (Bitmap)obj[1]);
			}
		}
	}
}
