package com.dratatec.basic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SQLite access for entities. Each entity class maps to a table: its fields marked with Column
 * are the columns (superclass fields included) and _id is the row id. A table is the class's
 * simple name unless a table name is passed. The static methods open the application's database
 * through SessionManager; SessionManager is the one open helper, so an instance of this class is
 * always that database.
 */
public class DbHelper extends SQLiteOpenHelper {

	private static final Map<Class<?>, List<Field>> COLUMNS = new ConcurrentHashMap<Class<?>, List<Field>>();

	private final DBCallback callback;

	protected DbHelper(Context context, String name, int version, DBCallback callback) {
		super(context, name, null, version);
		this.callback = callback;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		callback.create(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		callback.update(db, oldVersion, newVersion);
	}

	/**
	 * Makes the tables whose names depend on the signed-in user; tables that exist are kept.
	 */
	protected void createVariableTables() {
		callback.createVariableTable(getWritableDatabase());
	}

	public static DbHelper getInstance(Context context) {
		return SessionManager.getInstance(context);
	}

	// ---------------------------------------------------------------- statements on this database

	public void execSQL(String sql, Object... args) {
		if (args == null) {
			getWritableDatabase().execSQL(sql);
		} else {
			getWritableDatabase().execSQL(sql, args);
		}
	}

	public void execSql(String sql, Object[] args) {
		execSQL(sql, args);
	}

	public void execute(String sql, String[] args) {
		execSQL(sql, args);
	}

	/**
	 * Runs a whole delete statement, e.g. "delete from T where fromId = ?".
	 */
	public void delete(String sql, String[] args) {
		execSQL(sql, args);
	}

	/**
	 * Deletes the rows of table matching where (all rows when where is null); returns the count.
	 */
	public int delete(String table, String where, String[] args) {
		return getWritableDatabase().delete(table, where, args);
	}

	public int removeItem(String table, String where, String[] args) {
		return delete(table, where, args);
	}

	public int deleteBean(String table, DbEntity bean) {
		return delete(table, "_id = ?", new String[] { String.valueOf(bean.get_id()) });
	}

	/**
	 * Drops table and makes it again, empty, from the columns of clazz.
	 */
	public void clearTable(String table, Class<? extends DbEntity> clazz) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS " + table);
		db.execSQL(createTableSql(clazz, table));
	}

	public Cursor rawQuery(String sql, String[] args) {
		return getReadableDatabase().rawQuery(sql, args);
	}

	public Cursor query(String sql, String[] args) {
		return rawQuery(sql, args);
	}

	public <T extends DbEntity> List<T> queryList(String sql, Class<T> clazz, String... args) {
		return readCursor(rawQuery(sql, args), clazz);
	}

	/**
	 * Inserts each item into the default table of its class.
	 */
	public boolean insertAll(List<? extends DbEntity> items) {
		return insertAll(getWritableDatabase(), items.toArray(new DbEntity[items.size()]));
	}

	// ---------------------------------------------------------------- schema

	public static String getTableName(Class<?> clazz) {
		return TableHelper.getTableName(clazz);
	}

	public static String createTableSql(Class<? extends DbEntity> clazz) {
		return createTableSql(clazz, getTableName(clazz));
	}

	public static String createTableSql(Class<? extends DbEntity> clazz, String table) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
				.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : columns(clazz)) {
			Column column = field.getAnnotation(Column.class);
			sql.append(", ").append(field.getName()).append(' ').append(column.type());
			if (column.defaultValue().length() > 0) {
				sql.append(" DEFAULT '").append(column.defaultValue().replace("'", "''")).append('\'');
			}
		}
		return sql.append(')').toString();
	}

	public static boolean tableExists(SQLiteDatabase db, String table) {
		Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = ? AND name = ?",
				new String[] { "table", table });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Runs sqls[i] with args[i] in one transaction; a failing statement rolls all of them back.
	 */
	public static boolean execBatch(SQLiteDatabase db, String[] sqls, String[][] args) {
		db.beginTransaction();
		try {
			for (int i = 0; i < sqls.length; i++) {
				if (args == null || args[i] == null) {
					db.execSQL(sqls[i]);
				} else {
					db.execSQL(sqls[i], args[i]);
				}
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	public static boolean executeBatch(SQLiteDatabase db, String[] sqls, String[][] args) {
		return execBatch(db, sqls, args);
	}

	// ---------------------------------------------------------------- writing

	/**
	 * Inserts items into table in one transaction and gives each its new _id. Null fields are left
	 * out so the columns' defaults apply. False when any insert fails (nothing is kept then).
	 */
	public static boolean insert(SQLiteDatabase db, String table, DbEntity... items) {
		return insertRows(db, table, items);
	}

	public static boolean insertAll(SQLiteDatabase db, String table, DbEntity[] items) {
		return insertRows(db, table, items);
	}

	public static boolean insertIntoTable(SQLiteDatabase db, String table, DbEntity[] items) {
		return insertRows(db, table, items);
	}

	/**
	 * Inserts each item into the default table of its own class.
	 */
	public static boolean insertAll(SQLiteDatabase db, DbEntity[] items) {
		return insertRows(db, null, items);
	}

	private static boolean insertRows(SQLiteDatabase db, String table, DbEntity[] items) {
		db.beginTransaction();
		try {
			long[] ids = new long[items.length];
			for (int i = 0; i < items.length; i++) {
				String name = table != null ? table : getTableName(items[i].getClass());
				ids[i] = db.insertOrThrow(name, null, toValues(items[i], true));
			}
			db.setTransactionSuccessful();
			for (int i = 0; i < items.length; i++) {
				items[i].set_id((int) ids[i]);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Writes the row of bean by its _id; false when no such row exists.
	 */
	public static boolean update(SQLiteDatabase db, String table, DbEntity bean) {
		if (bean.get_id() <= 0) {
			return false;
		}
		return db.update(table, toValues(bean, false), "_id = ?",
				new String[] { String.valueOf(bean.get_id()) }) > 0;
	}

	public static boolean update(Context context, String table, DbEntity bean) {
		try {
			return update(database(context), table, bean);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Updates the stored row of bean, or inserts bean when it has none.
	 */
	public static boolean save(SQLiteDatabase db, String table, DbEntity bean) {
		return update(db, table, bean) || insertRows(db, table, new DbEntity[] { bean });
	}

	public static boolean save(Context context, String table, DbEntity bean) {
		try {
			return save(database(context), table, bean);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Saves every bean in one transaction.
	 */
	public static boolean save(SQLiteDatabase db, String table, DbEntity[] beans) {
		db.beginTransaction();
		try {
			for (DbEntity bean : beans) {
				if (!save(db, table, bean)) {
					return false;
				}
			}
			db.setTransactionSuccessful();
			return true;
		} finally {
			db.endTransaction();
		}
	}

	// ---------------------------------------------------------------- reading

	/**
	 * Rows of table matching where (all rows when where is null), in orderBy order.
	 */
	public static <T extends DbEntity> List<T> queryTableWhere(Context context, String table, Class<T> clazz,
			String where, String[] args, String orderBy) {
		return select(database(context), table, clazz, where, args, orderBy, null);
	}

	public static <T extends DbEntity> List<T> query(Context context, String table, Class<T> clazz, String where,
			String[] args, String orderBy) {
		return queryTableWhere(context, table, clazz, where, args, orderBy);
	}

	public static <T extends DbEntity> List<T> queryList(Context context, String table, Class<T> clazz,
			String where, String[] args, String orderBy) {
		return queryTableWhere(context, table, clazz, where, args, orderBy);
	}

	public static <T extends DbEntity> List<T> query(Context context, String table, Class<T> clazz, String orderBy) {
		return queryTableWhere(context, table, clazz, null, null, orderBy);
	}

	public static <T extends DbEntity> List<T> queryAll(Context context, String table, Class<T> clazz,
			String orderBy) {
		return queryTableWhere(context, table, clazz, null, null, orderBy);
	}

	public static <T extends DbEntity> List<T> queryList(Context context, String table, Class<T> clazz,
			String orderBy) {
		return queryTableWhere(context, table, clazz, null, null, orderBy);
	}

	public static <T extends DbEntity> List<T> queryOrderBy(Context context, String table, Class<T> clazz,
			String orderBy) {
		return queryTableWhere(context, table, clazz, null, null, orderBy);
	}

	public static <T extends DbEntity> List<T> queryTableOrdered(Context context, String table, Class<T> clazz,
			String orderBy) {
		return queryTableWhere(context, table, clazz, null, null, orderBy);
	}

	public static <T extends DbEntity> List<T> findAll(Context context, String table, Class<T> clazz,
			String orderBy) {
		return queryTableWhere(context, table, clazz, null, null, orderBy);
	}

	public static <T extends DbEntity> List<T> query(Context context, String table, Class<T> clazz) {
		return queryTableWhere(context, table, clazz, null, null, null);
	}

	public static <T extends DbEntity> List<T> queryAll(Context context, String table, Class<T> clazz) {
		return queryTableWhere(context, table, clazz, null, null, null);
	}

	public static <T extends DbEntity> List<T> queryList(Context context, String table, Class<T> clazz) {
		return queryTableWhere(context, table, clazz, null, null, null);
	}

	public static <T extends DbEntity> List<T> queryTable(Context context, String table, Class<T> clazz) {
		return queryTableWhere(context, table, clazz, null, null, null);
	}

	public static <T extends DbEntity> List<T> findAll(Context context, String table, Class<T> clazz) {
		return queryTableWhere(context, table, clazz, null, null, null);
	}

	/**
	 * Rows of the default table of clazz.
	 */
	public static <T extends DbEntity> List<T> queryAll(Context context, Class<T> clazz) {
		return queryTableWhere(context, getTableName(clazz), clazz, null, null, null);
	}

	public static <T extends DbEntity> List<T> queryList(Context context, Class<T> clazz) {
		return queryTableWhere(context, getTableName(clazz), clazz, null, null, null);
	}

	public static <T extends DbEntity> List<T> queryAllOrdered(Context context, Class<T> clazz, String orderBy) {
		return queryTableWhere(context, getTableName(clazz), clazz, null, null, orderBy);
	}

	public static <T extends DbEntity> List<T> queryWhere(Context context, Class<T> clazz, String where,
			String[] args) {
		return queryTableWhere(context, getTableName(clazz), clazz, where, args, null);
	}

	public static <T extends DbEntity> List<T> queryList(Context context, Class<T> clazz, String where,
			String[] args) {
		return queryTableWhere(context, getTableName(clazz), clazz, where, args, null);
	}

	/**
	 * The first matching row of table in stored order, or null.
	 */
	public static <T extends DbEntity> T queryFirst(Context context, String table, Class<T> clazz, String where,
			String... args) {
		List<T> rows = select(database(context), table, clazz, where, args, null, "1");
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static <T extends DbEntity> T queryFirst(Context context, Class<T> clazz, String where, String[] args) {
		return queryFirst(context, getTableName(clazz), clazz, where, args);
	}

	public static <T extends DbEntity> T query(Context context, String table, Class<T> clazz, String where,
			String[] args) {
		return queryFirst(context, table, clazz, where, args);
	}

	public static <T extends DbEntity> T queryOne(Context context, String table, Class<T> clazz, String where,
			String[] args) {
		return queryFirst(context, table, clazz, where, args);
	}

	public static <T extends DbEntity> T findOne(Context context, String table, Class<T> clazz, String where,
			String[] args) {
		return queryFirst(context, table, clazz, where, args);
	}

	public static <T extends DbEntity> T queryForObject(Context context, String table, Class<T> clazz,
			String where, String... args) {
		return queryFirst(context, table, clazz, where, args);
	}

	/**
	 * Number of rows of table matching where (all rows when where is null).
	 */
	public static int count(Context context, String table, String where, String[] args) {
		Cursor cursor = database(context).query(table, new String[] { "count(*)" }, where, args, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public static int count(Context context, String table) {
		return count(context, table, null, null);
	}

	public static int queryCount(Context context, String table) {
		return count(context, table, null, null);
	}

	/**
	 * The values of one column over all rows of cursor; the cursor is closed.
	 */
	public static List<String> getColumnValues(Cursor cursor, String column) {
		List<String> values = new ArrayList<String>();
		if (cursor == null) {
			return values;
		}
		try {
			int index = cursor.getColumnIndexOrThrow(column);
			while (cursor.moveToNext()) {
				values.add(cursor.getString(index));
			}
		} finally {
			cursor.close();
		}
		return values;
	}

	/**
	 * One entity per row of cursor, filled from the columns that the cursor has; the cursor is
	 * closed.
	 */
	public static <T extends DbEntity> List<T> readCursor(Cursor cursor, Class<T> clazz) {
		List<T> items = new ArrayList<T>();
		if (cursor == null) {
			return items;
		}
		try {
			List<Field> fields = columns(clazz);
			int idIndex = cursor.getColumnIndex("_id");
			while (cursor.moveToNext()) {
				T item = clazz.newInstance();
				if (idIndex >= 0) {
					item.set_id(cursor.getInt(idIndex));
				}
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					Object value = index >= 0 && !cursor.isNull(index) ? readValue(cursor, index, field.getType()) : null;
					if (value != null) {
						setColumn(item, field, value);
					}
				}
				items.add(item);
			}
		} catch (InstantiationException e) {
			throw new IllegalArgumentException(clazz + " needs a public no-argument constructor", e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(clazz + " needs a public no-argument constructor", e);
		} finally {
			cursor.close();
		}
		return items;
	}

	// ---------------------------------------------------------------- internals

	private static SQLiteDatabase database(Context context) {
		return SessionManager.getInstance(context).getWritableDatabase();
	}

	private static <T extends DbEntity> List<T> select(SQLiteDatabase db, String table, Class<T> clazz,
			String where, String[] args, String orderBy, String limit) {
		if (args != null && args.length == 0) {
			args = null;
		}
		return readCursor(db.query(table, null, where, args, null, null, orderBy, limit), clazz);
	}

	/**
	 * The Column fields of clazz and its superclasses; a field hidden by a subclass field of the
	 * same name is left out.
	 */
	static List<Field> columns(Class<?> clazz) {
		List<Field> fields = COLUMNS.get(clazz);
		if (fields == null) {
			fields = new ArrayList<Field>();
			List<String> names = new ArrayList<String>();
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())
							&& !names.contains(field.getName())) {
						field.setAccessible(true);
						fields.add(field);
						names.add(field.getName());
					}
				}
			}
			COLUMNS.put(clazz, fields);
		}
		return fields;
	}

	static ContentValues toValues(DbEntity item, boolean skipNull) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(item.getClass())) {
				Object value = columnValue(item, field);
				String name = field.getName();
				if (value == null) {
					if (!skipNull) {
						values.putNull(name);
					}
				} else if (value instanceof String) {
					values.put(name, (String) value);
				} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
					values.put(name, ((Number) value).intValue());
				} else if (value instanceof Long) {
					values.put(name, (Long) value);
				} else if (value instanceof Float) {
					values.put(name, (Float) value);
				} else if (value instanceof Double) {
					values.put(name, (Double) value);
				} else if (value instanceof Boolean) {
					values.put(name, ((Boolean) value) ? 1 : 0);
				} else if (value instanceof byte[]) {
					values.put(name, (byte[]) value);
				} else {
					values.put(name, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	/**
	 * A column is written as its getter (get + the capitalized field name, of the field's type)
	 * returns it, so an entity can keep a column computed from other members (e.g. JSON text of a
	 * list); without such a getter the field itself.
	 */
	private static Object columnValue(DbEntity item, Field field) throws IllegalAccessException {
		String name = field.getName();
		try {
			Method getter = item.getClass().getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
			if (getter.getReturnType() == field.getType()) {
				return getter.invoke(item);
			}
		} catch (NoSuchMethodException e) {
			// no getter: the field
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
		return field.get(item);
	}

	/**
	 * A column is read back through the entity's setter (set + the capitalized field name, taking
	 * the field's type), the mirror of columnValue; without such a setter into the field itself.
	 */
	private static void setColumn(DbEntity item, Field field, Object value) throws IllegalAccessException {
		String name = field.getName();
		try {
			item.getClass().getMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), field.getType())
					.invoke(item, value);
			return;
		} catch (NoSuchMethodException e) {
			// no setter: the field
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
		field.set(item, value);
	}

	private static Object readValue(Cursor cursor, int index, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(index);
		} else if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		} else if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		} else if (type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		} else if (type == short.class || type == Short.class) {
			return cursor.getShort(index);
		} else if (type == byte.class || type == Byte.class) {
			return (byte) cursor.getInt(index);
		} else if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		} else if (type == byte[].class) {
			return cursor.getBlob(index);
		}
		return null;
	}
}
