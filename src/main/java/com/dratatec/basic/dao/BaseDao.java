package com.dratatec.basic.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;

import java.util.List;

/**
 * Common table access of the DAOs. Methods without a table name use the default table of the
 * entity class (DbEntity.getTableName).
 */
public class BaseDao {

	protected Context context;

	public BaseDao(Context context) {
		this.context = context;
	}

	protected SQLiteDatabase getDatabase() {
		return SessionManager.getInstance(context).getWritableDatabase();
	}

	public <T extends DbEntity> boolean insert(T item) {
		return insert(item, DbEntity.getTableName(item.getClass()));
	}

	public <T extends DbEntity> boolean insert(T item, String table) {
		return DbHelper.insert(getDatabase(), table, item);
	}

	public <T extends DbEntity> boolean update(T item) {
		return update(item, DbEntity.getTableName(item.getClass()));
	}

	public <T extends DbEntity> boolean update(T item, String table) {
		return DbHelper.update(context, table, item);
	}

	/**
	 * Updates the stored row of item, or inserts item when it has none.
	 */
	public <T extends DbEntity> boolean save(T item) {
		return update(item) || insert(item);
	}

	public <T extends DbEntity> boolean save(T item, String table) {
		return update(item, table) || insert(item, table);
	}

	public <T extends DbEntity> boolean saveAll(List<T> items) {
		boolean saved = true;
		for (T item : items) {
			saved &= save(item);
		}
		return saved;
	}

	/**
	 * True when at least one row was deleted.
	 */
	public boolean delete(String table, String where, String... args) {
		return SessionManager.getInstance(context).delete(table, where, args) > 0;
	}

	public boolean deleteById(String table, int id) {
		return delete(table, "_id = ?", String.valueOf(id));
	}

	/**
	 * Deletes the row that was inserted first.
	 */
	public boolean deleteOldest(String table) {
		return delete(table, "_id = (SELECT min(_id) FROM " + table + ")");
	}

	public boolean clearTable(String table) {
		return delete(table, null);
	}

	public boolean exists(String table, String where, String... args) {
		return DbHelper.count(context, table, where, args) > 0;
	}

	public <T extends DbEntity> int count(Class<T> clazz) {
		return count(clazz, DbEntity.getTableName(clazz), null, null);
	}

	public <T extends DbEntity> int count(Class<T> clazz, String table, String where, String[] args) {
		return DbHelper.count(context, table, where, args);
	}

	/**
	 * The first row of table matching where, or null.
	 */
	public <T extends DbEntity> T findOne(String table, String where, Class<T> clazz, String... args) {
		return DbHelper.queryFirst(context, table, clazz, where, args);
	}

	public <T extends DbEntity> T findFirst(String table, String where, Class<T> clazz, String... args) {
		return findOne(table, where, clazz, args);
	}

	public <T extends DbEntity> T queryFirst(String table, String where, Class<T> clazz, String... args) {
		return findOne(table, where, clazz, args);
	}

	/**
	 * The first row of the default table of clazz matching where (the first row at all when where
	 * is null), or null.
	 */
	public <T extends DbEntity> T queryOne(Class<T> clazz, String where, String[] args) {
		return DbHelper.queryFirst(context, clazz, where, args);
	}

	public <T extends DbEntity> T query(Class<T> clazz, String where, String[] args) {
		return queryOne(clazz, where, args);
	}

	/**
	 * The rows of clazz that this DAO lists; here all rows of its default table. DAOs whose lists
	 * are filtered by args override it.
	 */
	public <T extends DbEntity> List<T> query(Class<T> clazz, String... args) {
		return DbHelper.queryAll(context, clazz);
	}

	public <T extends DbEntity> List<T> queryList(Class<T> clazz, String... args) {
		return query(clazz, args);
	}

	public <T extends DbEntity> List<T> findAll(Class<T> clazz, String... args) {
		return query(clazz, args);
	}
}
