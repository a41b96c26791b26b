/*
 * Groups one day's circle message items into a per-user DbEntity record. The items live in memory
 * as a list and are stored as a JSON string in the dbData column through the shared Gson from
 * AppUtils. getData parses dbData the first time it is needed, and getDbData serializes the list
 * again whenever one is present. setIndexDay also fills the month and day columns.
 */
package com.pribelor.magics.entity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.google.gson.reflect.TypeToken;
import com.dratatec.basic.db.Column;
import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.util.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyCircleMessageBean extends DbEntity {
    /**
     * Not a column; it reaches storage only through getDbData.
     */
    private List<MyCircleMessageItemBean> data;
    @Column
    private String day;
    @Column
    private String dbData;
    @Column
    private String id;
    @Column
    private String indexDay;
    @Column
    private String month;
    @Column
    private String userId;

    public static String getTableNameToUser() {
        return getTableNameToUser(PribeLorApplication.getInstance());
    }

    public static String getTableNameToUser(Context context) {
        return "MY_CIRCLE_MESSAGE_TABLE_" + (PribeLorApplication.getUser(context) != null ?
                PribeLorApplication.getUser(context).getUserId() : "default");
    }

    public List<MyCircleMessageItemBean> getData() {
        if (data == null) {
            if (dbData != null) {
                Type type = new TypeToken<List<MyCircleMessageItemBean>>() {
                }.getType();
                try {
                    // A parse error is printed and swallowed, leaving data null. This call then
                    // returns null, and the next call tries to parse again.
                    data = AppUtils.getGson().fromJson(dbData, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With nothing stored the list starts empty, so items added to it are written out
                // by the next getDbData.
                data = new ArrayList<>();
            }
        }

        return data;
    }

    public String getDay() {
        return day;
    }

    public String getDbData() {
        if (data != null) {
            // Rewrites dbData from the live list on each call. If neither getData nor setData has
            // supplied a list, the stored string is returned unchanged.
            dbData = AppUtils.getGson().toJson(data);
        }
        return dbData;
    }

    public String getId() {
        return id;
    }

    public String getIndexDay() {
        return indexDay;
    }

    public String getMonth() {
        return month;
    }

    public String getUserId() {
        return userId;
    }

    public void setData(List<MyCircleMessageItemBean> data) {
        this.data = data;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setDbData(String dbData) {
        this.dbData = dbData;
    }

    public void setId(String id) {
        this.id = id;
    }

    // Takes the month and day from a date such as yyyy-MM-dd
    public void setIndexDay(String indexDay) {
        // No format check is made. Any string of ten or more characters has characters 5–6 taken
        // as the month and 8–9 as the day; a shorter or null value is stored without touching day
        // or month.
        if (indexDay != null && indexDay.length() >= 10) {
            setDay(indexDay.substring(8, 10));
            setMonth(indexDay.substring(5, 7));
        }
        this.indexDay = indexDay;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
