/*
 * Reads AR entity lists, choosing the table, filter and sort order from the requested class, and
 * deletes AR rows by parent id. If a query throws, the error is printed and null is returned.
 */
package com.pribelor.magics.dao;

import android.content.Context;

import com.pribelor.magics.ar.ArBean;
import com.pribelor.magics.entity.ArGroupBean;
import com.pribelor.magics.entity.MyArBean;
import com.dratatec.basic.dao.BaseDao;
import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.DbHelper;

import java.util.List;

public class ArDao extends BaseDao {

    public ArDao(Context context) {
        super(context);
    }

    /**
     * ArGroupBean rows come newest orderTime first, and MyArBean rows come from the per-user table
     * newest createTime first. Any other class is filtered by pid, with path supplying the
     * argument for that placeholder. path is ignored for the first two classes.
     */
    @SuppressWarnings("unchecked")
    public <T extends DbEntity> List<T> query(Class<T> clazz,
                                            String... path) {
        List<T> items = null;
        try {
            if (ArGroupBean.class == clazz) {
                items = DbHelper.queryAllOrdered(context, clazz, "orderTime desc");
            }else if(MyArBean.class == clazz){
                items = DbHelper.queryTableOrdered(context, MyArBean.getTableNameToUser(), clazz, "createTime desc");
            } else {
                items = DbHelper.queryWhere(context, clazz, "pid = ?", path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Returns BaseDao.delete's result for the ArBean table rows whose pid equals the given value.
     */
    public boolean deleteByPid(String pid){
        return delete(DbEntity.getTableName(ArBean.class), "pid = ?", new String[]{pid});
    }
}
