/*
 * Describes a foreign key: tableName and fieldName name the referenced table and column, and an
 * empty tableName means no constraint is generated.
 */
package com.sysarel.macb.comment;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface FKey {
	public abstract String tableName();
	public abstract String  fieldName();
}
