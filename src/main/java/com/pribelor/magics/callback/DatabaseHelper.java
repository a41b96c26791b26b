/*
 * Owns one SQLite file per user that holds the contact table and the new-friend message table. The
 * file name is taken from the ChatSession user name when the singleton is first built. closeDB
 * must run to drop the instance before another user's file can be opened.
 */
package com.pribelor.magics.callback;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, getDbName(), null, VERSION);
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold on to an activity.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private static String getDbName() {
        // For example, the user name alice gives alice_demo.db. ChatSession must already exist
        // here, and a null name gives null_demo.db.
        return ChatSession.getInstance().getUserName() + "_demo.db";
    }

    public void closeDB() {
        if (instance != null) {
            try {
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The instance is cleared even when closing failed, so the next getInstance builds a
            // new helper.
            instance = null;
        }
    }

    /**
     * Deletes every row of both tables.
     */
    public void clear() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("uers", null, null);
        db.delete("new_friends_msgs", null, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        final String EMUserTable = "CREATE TABLE uers (nick TEXT, username TEXT PRIMARY KEY);";
        db.execSQL(EMUserTable);
        // create table for new friends message
        final String CREATE_NEW_FRIENDS_MSG_TABLE = "CREATE TABLE new_friends_msgs (" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "username" + " TEXT, " + "groupid" + " TEXT, " + "groupname" + " TEXT, " + "reason" + " TEXT, " + "status" + " INTEGER, " + "isInviteFromMe" + " INTEGER, " + "time" + " TEXT); ";

        db.execSQL(CREATE_NEW_FRIENDS_MSG_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
