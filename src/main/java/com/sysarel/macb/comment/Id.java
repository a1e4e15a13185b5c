/*
 * Marks the field mapped to the PK_ID primary-key column; the dialect rejects a second @Id field,
 * and the field's own name never becomes the column name.
 */
package com.sysarel.macb.comment;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 主键生成注解
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface Id {
	public abstract GeneratedType  Generated() default GeneratedType.AUTO_INCREMENT;
}
