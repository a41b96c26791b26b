package com.dratatec.basic.db;

/**
 * Default table name of an entity class: its simple class name.
 */
public class TableHelper {

	public static String getTableName(Class<?> clazz) {
		return clazz.getSimpleName();
	}
}
