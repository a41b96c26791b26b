package com.dratatec.basic.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Table set-up hooks of the application's database. create makes the fixed tables when the file is
 * new, createVariableTable the tables whose names depend on the signed-in user, and update runs
 * when the stored version is older than the current one.
 */
public interface DBCallback {
	void create(SQLiteDatabase database);

	void createVariableTable(SQLiteDatabase database);

	void update(SQLiteDatabase database, int oldVersion, int newVersion);
}
