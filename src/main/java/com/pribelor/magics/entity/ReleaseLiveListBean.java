/*
 * A channel entry with an id and a name, whose list of group ids is stored as one comma-joined
 * text column. list_imGroup is the in-memory list. getListImGroup joins it into listImGroup, and
 * setListImGroup splits text back into a new list, so the two stay in step only through these
 * methods.
 */
package com.pribelor.magics.entity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.Column;
import com.dratatec.basic.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 动评圈直播发布、频道列表实体
 */
public class ReleaseLiveListBean extends DbEntity {

    public static String getTableNameToUser() {
        return getTableNameToUser(PribeLorApplication.getInstance());
    }

    public static String getTableNameToUser(Context context) {
        return "RELEASE_LIVE_LIST_" + (PribeLorApplication.getUser(context) != null ? PribeLorApplication.getUser(context).getUserId() : "default");
    }

    @Column(type = "integer")
    private int id;
    @Column
    private String name;
    @Column
    private String listImGroup;
    /**
     * Not a column; setList_imGroup replaces it without touching listImGroup.
     */
    private List<Long> list_imGroup;

    public ReleaseLiveListBean() {
    }

    public int getId() {
        return id;
    }


    /**
     * Example: [5, 7] becomes "5,7," with a trailing comma. A null or empty list returns null and
     * leaves listImGroup as it was.
     */
    public String getListImGroup() {
        if (list_imGroup != null && list_imGroup.size() > 0) {
            listImGroup = "";
            for (Long l : list_imGroup) {
                listImGroup += l + ",";
            }
            return listImGroup;
        }
        return null;
    }

    public List<Long> getList_imGroup() {
        return list_imGroup;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * String.split drops trailing empty parts, so "5,7," splits back into "5" and "7", and an
     * empty string gives one part and a one-item list. A null argument leaves list_imGroup
     * unchanged.
     */
    public void setListImGroup(String listImGroup) {
        this.listImGroup = listImGroup;
        if (listImGroup != null) {
            String[] longs = listImGroup.split(",");
            if (longs.length > 0) {
                list_imGroup = new ArrayList<>();
                for (String aLong : longs) {
                    list_imGroup.add(StringUtils.parseLong(aLong, 0L));
                }
            }
        }
    }

    public void setList_imGroup(List<Long> list_imGroup) {
        this.list_imGroup = list_imGroup;
    }

    public void setName(String name) {
        this.name = name;
    }

}
