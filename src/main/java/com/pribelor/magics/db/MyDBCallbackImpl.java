/*
 * Defines the app's local table layout for a database helper driven by DBCallback. create builds a
 * fixed set of shared tables, one per bean class, each under its default name. PostBean also gets
 * a second table under RCD_POST_TABLE_NAME. createVariableTable builds the tables whose names come
 * from each bean's getTableNameToUser, creating each one only when it is missing. update drops
 * tables and then calls create: for versions below 10 it drops every sqlite_master entry, and
 * otherwise it drops a fixed list of names.
 */
package com.pribelor.magics.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.ar.ArBean;
import com.pribelor.magics.entity.ActivitiesListTopBean;
import com.pribelor.magics.entity.ArGroupBean;
import com.pribelor.magics.entity.ArSceneTypeBean;
import com.pribelor.magics.entity.CategoryBean;
import com.pribelor.magics.entity.ChatHistoryBean;
import com.pribelor.magics.entity.ChatMessageBean;
import com.pribelor.magics.entity.ChatNotificationBean;
import com.pribelor.magics.entity.CircleHistoryBean;
import com.pribelor.magics.entity.CircleMessageBean;
import com.pribelor.magics.entity.FriendApplyBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.FriendMessageBean;
import com.pribelor.magics.entity.GroupChatHistoryBean;
import com.pribelor.magics.entity.GroupSettingsBean;
import com.pribelor.magics.entity.HotUserBean;
import com.pribelor.magics.entity.MyArBean;
import com.pribelor.magics.entity.MyCircleMessageBean;
import com.pribelor.magics.entity.MySubscribeLiveMessageBean;
import com.pribelor.magics.entity.OfficialActivitiesBean;
import com.pribelor.magics.entity.OftenPhotoBean;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.entity.PostBean;
import com.pribelor.magics.entity.PraiseMessageBean;
import com.pribelor.magics.entity.PublicCircleBean;
import com.pribelor.magics.entity.PublicCircleDetailsBean;
import com.pribelor.magics.entity.PublicCircleToHotBean;
import com.pribelor.magics.entity.ReleaseLiveListBean;
import com.dratatec.basic.db.DBCallback;
import com.dratatec.basic.db.TableHelper;
import com.dratatec.basic.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class MyDBCallbackImpl implements DBCallback {
    /**
     * Name of a second table with PostBean's columns, kept apart from PostBean's default table;
     * create builds it and update drops it.
     */
    public static final String RCD_POST_TABLE_NAME = "RCD_POST_TABLE";

    private void deleteTable(SQLiteDatabase database, String tableName) {
        try {
            // Without IF EXISTS, this throws for a missing table. The catch only prints the error,
            // so one missing name does not stop the drops that follow it.
            database.execSQL("DROP TABLE " + tableName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void create(SQLiteDatabase database) {

        // All statements share one try block, so if one throws, the CREATE statements after it in
        // this list are not run and the exception is only printed.
        try {
            // Same columns as the default PostBean table two lines below, but stored under the
            // separate name RCD_POST_TABLE.
            database.execSQL(DbHelper.createTableSql(PostBean.class, RCD_POST_TABLE_NAME));
            database.execSQL(DbHelper.createTableSql(Post.class));
            database.execSQL(DbHelper.createTableSql(PostBean.class));
            database.execSQL(DbHelper.createTableSql(OftenPhotoBean.class));
            database.execSQL(DbHelper.createTableSql(CategoryBean.class));
            database.execSQL(DbHelper.createTableSql(ArSceneTypeBean.class));
            database.execSQL(DbHelper.createTableSql(ArBean.class));
            database.execSQL(DbHelper.createTableSql(ArGroupBean.class));
            database.execSQL(DbHelper.createTableSql(HotUserBean.class));
            database.execSQL(DbHelper.createTableSql(GroupSettingsBean.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createVariableTable(SQLiteDatabase database) {
        String tableName;
        // Each block asks a bean class for its table name, passing the application instance.
        // MyArBean and ActivitiesListTopBean use a form with no argument. The name is computed at
        // call time, so the tables built depend on what those methods return at that moment.
        tableName = ChatHistoryBean.getTableNameToUser(PribeLorApplication.getInstance());
        // The existence check lets this method be called again without failing, and it leaves
        // existing tables and their rows in place.
        if (!DbHelper.tableExists(database, tableName)) {
            database.execSQL(DbHelper.createTableSql(ChatHistoryBean.class, tableName));
        }
        tableName = ChatMessageBean.getTableNameToUser(PribeLorApplication.getInstance());
        if (!DbHelper.tableExists(database, tableName)) {
            database.execSQL(DbHelper.createTableSql(ChatMessageBean.class, tableName));
        }
        tableName = FriendApplyBean.getTableNameToUser(PribeLorApplication.getInstance());
        if (!DbHelper.tableExists(database, tableName)) {
            database.execSQL(DbHelper.createTableSql(FriendApplyBean.class, tableName));
        }
        tableName = FriendBean.getTableNameToUser(PribeLorApplication.getInstance());
        if (!DbHelper.tableExists(database, tableName)) {
            database.execSQL(DbHelper.createTableSql(FriendBean.class, tableName));
        }
        tableName = FriendMessageBean.getTableNameToUser(PribeLorApplication.getInstance());
        if (!DbHelper.tableExists(database, tableName)) {
            database.execSQL(DbHelper.createTableSql(FriendMessageBean.class, tableName));
        }
        tableName = MyCircleMessageBean.getTableNameToUser(PribeLorApplication.getInstance());
        if (!DbHelper.tableExists(database, tableName)) {
            database.execSQL(DbHelper.createTableSql(MyCircleMessageBean.class, tableName));
        }
        tableName = CircleHistoryBean.getTableNameToUser(PribeLorApplication.getInstance());
        if (!DbHelper.tableExists(database, tableName)) {
            database.execSQL(DbHelper.createTableSql(CircleHistoryBean.class, tableName));
        }
        tableName = CircleMessageBean.getTableNameToUser(PribeLorApplication.getInstance());
        if (!DbHelper.tableExists(database, tableName)) {
            database.execSQL(DbHelper.createTableSql(CircleMessageBean.class, tableName));
        }
        tableName = MySubscribeLiveMessageBean.getTableNameToUser(PribeLorApplication.getInstance());
        if (!DbHelper.tableExists(database, tableName)) {
            database.execSQL(DbHelper.createTableSql(MySubscribeLiveMessageBean.class, tableName));
        }
        tableName = ChatNotificationBean.getTableNameToUser(PribeLorApplication.getInstance());
        if (!DbHelper.tableExists(database, tableName)) {
            database.execSQL(DbHelper.createTableSql(ChatNotificationBean.class, tableName));
        }
        tableName = ReleaseLiveListBean.getTableNameToUser(PribeLorApplication.getInstance());
        if (!DbHelper.tableExists(database, tableName)) {
            database.execSQL(DbHelper.createTableSql(ReleaseLiveListBean.class, tableName));
        }
        tableName = PraiseMessageBean.getTableNameToUser(PribeLorApplication.getInstance());
        if (!DbHelper.tableExists(database, tableName)) {
            database.execSQL(DbHelper.createTableSql(PraiseMessageBean.class, tableName));
        }
        tableName = PublicCircleBean.getTableNameToUser(PribeLorApplication.getInstance());
        if (!DbHelper.tableExists(database, tableName)) {
            database.execSQL(DbHelper.createTableSql(PublicCircleBean.class, tableName));
        }
        tableName = PublicCircleToHotBean.getTableNameToUser(PribeLorApplication.getInstance());
        if (!DbHelper.tableExists(database, tableName)) {
            database.execSQL(DbHelper.createTableSql(PublicCircleToHotBean.class, tableName));
        }
        tableName = PublicCircleDetailsBean.getTableNameToUser(PribeLorApplication.getInstance());
        if (!DbHelper.tableExists(database, tableName)) {
            database.execSQL(DbHelper.createTableSql(PublicCircleDetailsBean.class, tableName));
        }
        // Same check-then-create step, but the name comes from the no-argument getTableNameToUser.
        tableName = MyArBean.getTableNameToUser();
        if (!DbHelper.tableExists(database, tableName)) {
            database.execSQL(DbHelper.createTableSql(MyArBean.class, tableName));
        }
        tableName = OfficialActivitiesBean.getTableNameToUser(PribeLorApplication.getInstance());
        if (!DbHelper.tableExists(database, tableName)) {
            database.execSQL(DbHelper.createTableSql(OfficialActivitiesBean.class, tableName));
        }
        tableName = GroupChatHistoryBean.getTableNameToUser(PribeLorApplication.getInstance());
        if (!DbHelper.tableExists(database, tableName)) {
            database.execSQL(DbHelper.createTableSql(GroupChatHistoryBean.class, tableName));
        }
        tableName = ActivitiesListTopBean.getTableNameToUser();
        if (!DbHelper.tableExists(database, tableName)) {
            database.execSQL(DbHelper.createTableSql(ActivitiesListTopBean.class, tableName));
        }
    }

    @Override
    public void update(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Below version 10, the schema is rebuilt from nothing: every name in sqlite_master is
        // dropped, whatever class it belonged to. For example, an upgrade from 9 to 12 takes this
        // branch, while an upgrade from 10 to 12 takes the branch that drops named tables.
        if (oldVersion < 10) {
            // sqlite_master also lists indexes and internal entries. DROP TABLE on those throws,
            // and deleteTable only prints the error, so the loop still reaches every name.
            Cursor cursor = database.rawQuery("select name from sqlite_master", null);
            if (cursor != null) {
                List<String> listTables = new ArrayList<>();
                cursor.moveToFirst();
                do {
                    String tableName = cursor.getString(cursor.getColumnIndex("name"));
                    listTables.add(tableName);
                } while (cursor.moveToNext());
                // The cursor is closed before any drop runs, so no open cursor over sqlite_master
                // is read while the drops change it.
                cursor.close();
                if (listTables.size() > 0) {
                    for (String name : listTables) {
                        deleteTable(database, name);
                    }
                }
            }
        } else {
            // Drops the fixed tables that create builds, using the same names. It then drops each
            // table name the beans return at this moment, and tables under any other name keep
            // their data.
            deleteTable(database, RCD_POST_TABLE_NAME);
            deleteTable(database, TableHelper.getTableName(Post.class));
            deleteTable(database, TableHelper.getTableName(GroupSettingsBean.class));
            deleteTable(database, TableHelper.getTableName(HotUserBean.class));
            deleteTable(database, TableHelper.getTableName(PostBean.class));
            deleteTable(database, TableHelper.getTableName(OftenPhotoBean.class));
            deleteTable(database, TableHelper.getTableName(CategoryBean.class));
            deleteTable(database, TableHelper.getTableName(ArSceneTypeBean.class));
            deleteTable(database, TableHelper.getTableName(ArBean.class));
            deleteTable(database, TableHelper.getTableName(ArGroupBean.class));
            deleteTable(database, MyCircleMessageBean.getTableNameToUser(PribeLorApplication.getInstance()));
            deleteTable(database, ChatHistoryBean.getTableNameToUser(PribeLorApplication.getInstance()));
            deleteTable(database, ChatMessageBean.getTableNameToUser(PribeLorApplication.getInstance()));
            deleteTable(database, CircleHistoryBean.getTableNameToUser(PribeLorApplication.getInstance()));
            deleteTable(database, CircleMessageBean.getTableNameToUser(PribeLorApplication.getInstance()));
            deleteTable(database, FriendApplyBean.getTableNameToUser(PribeLorApplication.getInstance()));
            deleteTable(database, FriendBean.getTableNameToUser(PribeLorApplication.getInstance()));
            deleteTable(database, MySubscribeLiveMessageBean.getTableNameToUser(PribeLorApplication.getInstance()));
            deleteTable(database, ChatNotificationBean.getTableNameToUser(PribeLorApplication.getInstance()));
            deleteTable(database, ReleaseLiveListBean.getTableNameToUser(PribeLorApplication.getInstance()));
            deleteTable(database, PraiseMessageBean.getTableNameToUser(PribeLorApplication.getInstance()));
            deleteTable(database, FriendMessageBean.getTableNameToUser(PribeLorApplication.getInstance()));
            deleteTable(database, PublicCircleBean.getTableNameToUser(PribeLorApplication.getInstance()));
            deleteTable(database, PublicCircleToHotBean.getTableNameToUser(PribeLorApplication.getInstance()));
            deleteTable(database, PublicCircleDetailsBean.getTableNameToUser(PribeLorApplication.getInstance()));
            // These two names use the no-argument form, matching the calls in createVariableTable.
            deleteTable(database, MyArBean.getTableNameToUser());
            deleteTable(database, OfficialActivitiesBean.getTableNameToUser(PribeLorApplication.getInstance()));
            deleteTable(database, GroupChatHistoryBean.getTableNameToUser(PribeLorApplication.getInstance()));
            deleteTable(database, ActivitiesListTopBean.getTableNameToUser());
        }
        // Only create runs here, so the tables named by getTableNameToUser are not rebuilt in
        // update; they return only when createVariableTable is called again.
        create(database);
    }
}
