/*
 * One composite-key part: a field name and whether it is enabled.
 */
package com.sysarel.macb.comment;

/**
 * 复合主键生成配置
 *
 */
public @interface UniteKey {
	public abstract boolean  enable() default false ;
	public abstract String field() default "";
}
