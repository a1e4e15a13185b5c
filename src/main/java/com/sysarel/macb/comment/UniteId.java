/*
 * Holds composite primary-key settings for a type as an array of UniteKey entries; by default it
 * holds one disabled entry with an empty field.
 */
package com.sysarel.macb.comment;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * 复合主键生成注解
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public  @interface UniteId {
	public abstract UniteKey[] uniteKey() default {@UniteKey(enable=false,field="")};
}
