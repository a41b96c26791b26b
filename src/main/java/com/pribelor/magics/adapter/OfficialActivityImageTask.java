/*
 * Image request for official activity covers. It keeps a reference to its adapter and overrides
 * applyTo only to call the base version, so display behaves as in ImageRequest.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.view.View;

import com.dratatec.basic.util.ImageRequest;

class OfficialActivityImageTask extends ImageRequest  {

    final OfficialActivityAdapter adapter;
    
    OfficialActivityImageTask(OfficialActivityAdapter adapter, String tag, String url, View target, String diskFileName, int extra) {
        super(tag, url, target, diskFileName, extra);
        this.adapter = adapter;
    }

    @Override
    public void applyTo(Context c) {
        super.applyTo(c);
    }
    
}
