/*
 * Gives ArBean records a table name per signed-in user: "MY_AR_TABLE_" followed by the current
 * user's id, or "default" when PribeLorApplication reports no user.
 */
package com.pribelor.magics.entity;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.ar.ArBean;

public class MyArBean extends ArBean {

    public static String getTableNameToUser() {
        return "MY_AR_TABLE_" + (PribeLorApplication.getUser(PribeLorApplication.getInstance()) != null ?
                PribeLorApplication.getUser(PribeLorApplication.getInstance()).getUserId() : "default");
    }
}
