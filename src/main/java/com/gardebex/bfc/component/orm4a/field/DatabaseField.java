/*
 * Runtime-retained so code can read, by reflection, each marked field's default value, whether it
 * may be null and whether it is the id column.
 */
package com.gardebex.bfc.component.orm4a.field;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field stored as a column of its table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseField {
	String defaultValue() default "";

	boolean canBeNull() default true;

	boolean id() default false;
}
