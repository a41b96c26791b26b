/*
 * Hot-list variant of PublicCircleBean, with the same columns and PraiseInfo behaviour. Its rows
 * are stored in PUBLIC_CIRCLE_TO_HOT_TABLE_ plus the user id, or
 * PUBLIC_CIRCLE_TO_HOT_TABLE_default when there is no user.
 */
package com.pribelor.magics.entity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;

/**
 * 圈子列表数据-热门
 */
public class PublicCircleToHotBean extends PublicCircleBean {

    public static String getTableNameToUser() {
        return getTableNameToUser(PribeLorApplication.getInstance());
    }

    public static String getTableNameToUser(Context context) {
        return "PUBLIC_CIRCLE_TO_HOT_TABLE_" + (PribeLorApplication.getUser(context) != null ?
                PribeLorApplication.getUser(context).getUserId() : "default");
    }


}
