/*
 * Image request for the two-column photo grid. decodeBitmap sizes the bitmap and may round its
 * corners, and applyTo picks a scale type from the same height-to-width ratio before handing off
 * to the base class. onProgress swaps in an error image on a 404.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class BigPhotoTask extends ImageRequest {
     final OfficialActivitiesAdapter owner;
	    BigPhotoTask(OfficialActivitiesAdapter owner, String key, String url, View target, String fileName, int index) {
	        super(key, url, target, fileName, index);
	        this.owner = owner;
	    }

	    
	    @Override
	    public Bitmap decodeBitmap(String file,BitmapUtils bitmapUtils) {
	        Bitmap src= bitmapUtils.decodeFileFixed(file,width);
	        if (src != null) {
	            // Height over width: 300x600 gives 2.0, which rounds the corners with the
	            // adapter's 3 dp spacing; 300x400 gives about 1.33 and keeps square corners.
	            float scale = src.getHeight()*1.0f/src.getWidth();
	            if (scale > 1.6f) {
	                src=bitmapUtils.roundCorners(src, owner.spacing);
	            }
	        }
	        return src;
	    }
	    
	   
	    @Override
	    public void applyTo(Context context) {
	        // With no bitmap nothing is applied, and the base applyTo is skipped too.
	        if (bitmap != null ) {
	            ImageView imageView = (ImageView) target;
	            float scale = bitmap.getHeight()*1.0f/bitmap.getWidth();
	            if (scale <= 1.6f) {
	                imageView.setScaleType(ImageView.ScaleType.CENTER);
	            } else {
	                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	            }
	            super.applyTo(context);
	        }
	    }

	    @Override
	    public void onProgress(Context context, int p) {
	    	ImageView imageView=(ImageView)target;
	        if (p == 404) {
	        	imageView.setImageResource(R.drawable.download_error_image);
	        }
	    }
	}
