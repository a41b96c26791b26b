package com.dratatec.basic.db;

import java.io.Serializable;

/**
 * Base of every stored entity. _id is the row id of the table the entity was read from or last
 * inserted into; -1 means not stored.
 */
public class DbEntity implements Serializable {

	protected int _id = -1;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public static String getTableName(Class<?> clazz) {
		return TableHelper.getTableName(clazz);
	}
}
