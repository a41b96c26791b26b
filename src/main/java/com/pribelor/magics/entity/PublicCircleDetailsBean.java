/*
 * Detail-view variant of PublicCircleBean, with the same columns and PraiseInfo behaviour. Its
 * rows are stored in PUBLIC_CIRCLE_DETAILS_TABLE_ plus the user id, or
 * PUBLIC_CIRCLE_DETAILS_TABLE_default when there is no user.
 */
package com.pribelor.magics.entity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;

/**
 * 动评-消息详情实体
 */
public class PublicCircleDetailsBean extends PublicCircleBean {

    /**
     * This static method hides the parent's, so a call made through PublicCircleBean still returns
     * the parent's table name.
     */
    public static String getTableNameToUser() {
        return getTableNameToUser(PribeLorApplication.getInstance());
    }

    public static String getTableNameToUser(Context context) {
        return "PUBLIC_CIRCLE_DETAILS_TABLE_" + (PribeLorApplication.getUser(context) != null ?
                PribeLorApplication.getUser(context).getUserId() : "default");
    }
}
