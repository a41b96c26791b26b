/*
 * Image request that decodes a downloaded file at the request width and crops it into a circle;
 * OfficialActivitiesAdapter.loadAvatar uses it for sender avatars.
 */
package com.pribelor.magics.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class AvatarTask2 extends ImageRequest {
    final OfficialActivitiesAdapter owner;
    AvatarTask2(OfficialActivitiesAdapter owner, String key, String url, View target,String fileName,int index) {
        super(key, url, target,fileName,index);
        this.owner=owner;
    }
    @Override
    public Bitmap decodeBitmap(String file, BitmapUtils bitmapUtils) {
        Bitmap src=bitmapUtils.decodeFileFixed(file, width);
        // A failed decode returns null unchanged, so makeCircular never receives null.
        if(src!=null){
            Bitmap dst=bitmapUtils.makeCircular(src);
            return dst;
        }else{
            return src;
        }
        
    }
}
