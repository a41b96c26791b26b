/*
 * Runs background jobs for ArSceneItemActivity, chosen by tag. Tag 10 downloads one item's image
 * into the image cache, and tag 11 loads the items of the current scene by its id. Any other tag,
 * or null data for tag 10, returns null.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.app.Constant;
import com.pribelor.magics.ar.ArBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.util.Downloader;

class ArSceneItemAsyncLoader implements AsyncCallback {
    final ArSceneItemActivity activity;

    ArSceneItemAsyncLoader(ArSceneItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object async(int tag, Object data) {
        if (tag == 10) {
            Downloader downloader = new Downloader();
            ArBean ar = (ArBean) data;
            if (ar != null) {
                String url = ar.getImage();
                // The file name is the name derived from the URL plus the item id, so items that
                // share a URL still get separate files.
                return downloader.download(url, Constant.IMAGE_CACHE_PATH, FileNameUtil.toFileName(url) + ar.getId());
            }
        } else if (tag == 11) {
            return this.activity.loadArsByTag("" + this.activity.sceneType.getId());
        }
        return null;
    }
}
