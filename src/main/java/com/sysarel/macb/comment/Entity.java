/*
 * Marks a class as mapped to a database table; the dialect skips classes without it and rejects an
 * empty tableName.
 */
package com.sysarel.macb.comment;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public  @interface Entity {
	public abstract String tableName();

}
