package com.dratatec.basic.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an entity field as a table column. type is the SQLite column type; defaultValue, when not
 * empty, becomes the column's DEFAULT.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	String type() default "text";

	String defaultValue() default "";
}
