/*
 * Replaces the whole contact table with a given list of users, using the single shared
 * DatabaseHelper.
 */
package com.pribelor.magics.callback;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pribelor.magics.entity.User;

import java.util.List;

/**
 * 好友用户数据信息处理类.
 */
public class ContactDao {
    private DatabaseHelper databaseHelper;

    public ContactDao(Context context) {
        databaseHelper = DatabaseHelper.getInstance(context);
    }

    public void saveUsers(List<User> users) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        if (db.isOpen()) {
            // All rows are deleted first, so the table ends up holding only the passed list.
            // Because username is the primary key, replace keeps the last entry of a duplicated
            // name. A null nick leaves that column unset.
            db.delete("uers", null, null);
            for (User user : users) {
                ContentValues values = new ContentValues();
                values.put("username", user.getUsername());
                if (user.getNick() != null)
                    values.put("nick", user.getNick());
                db.replace("uers", null, values);
            }
        }
    }
}
