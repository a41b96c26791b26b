/*
 * Stores recently used photo paths, dropping entries whose files no longer exist and capping the
 * table at 12 rows. queryList prunes missing files as it reads, and insert evicts one row before
 * adding once the cap is reached.
 */
package com.pribelor.magics.dao;

import android.app.Activity;

import com.pribelor.magics.entity.OftenPhotoBean;
import com.dratatec.basic.dao.BaseDao;
import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.DbHelper;

import java.io.File;
import java.util.List;

public class OftenPhotoDao extends BaseDao {

    public OftenPhotoDao(Activity context) {
        super(context);
    }

    /**
     * Each row is cast to OftenPhotoBean, so cls must be that type. Any failure, including a bad
     * cast, returns null rather than a partial list.
     */
    public <T extends DbEntity> List<T> queryList(Class<T> cls, String... selectionArgs) {
        List<T> oftenPhotoBeans = null;
        try {
            oftenPhotoBeans = (List<T>) DbHelper.queryList(context, cls);
            if (oftenPhotoBeans != null) {
                // Iterating from the end keeps indices valid while rows are removed.
                for (int i = oftenPhotoBeans.size() - 1; i >= 0 ; i--) {
                    OftenPhotoBean oftenPhotoBean = (OftenPhotoBean) oftenPhotoBeans.get(i);
                    File photoFile = new File(oftenPhotoBean.getPath());
                    if (!photoFile.exists()) {
                        deleteById(cls.getSimpleName(), oftenPhotoBean.get_id());
                        oftenPhotoBeans.remove(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            oftenPhotoBeans = null;
        }
        return oftenPhotoBeans;
    }

    @Override
    public <T extends DbEntity> boolean insert(T t) {
        // At 12 rows, the row that queryOne returns with no selection is deleted first, so the
        // count stays at 12 after the insert.
        if (count(t.getClass()) >= 12) {
            DbEntity value = queryOne(t.getClass(), null, new String[0]);
            if (value != null) {
                delete(t.getClass().getSimpleName(), "_id = ?",
                        new String[] {value.get_id() + ""});
            }
        }
        return super.insert(t);
    }
}
