/*
 * Column settings for an entity field, read at runtime by the dialect to build CREATE TABLE and
 * ADD COLUMN statements. Only the first fk entry is read.
 */
package com.sysarel.macb.comment;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段注解声明
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface Field {
	/**
	 * For DOUBLE columns the default 255 is replaced by 11 as total digits.
	 */
	public abstract int  length() default 255; //长度配置
	public abstract boolean nullable() default true; //是否可以为空
	public abstract boolean increment() default false; //是否自增
	public abstract String field();//字段名称
	public abstract FieldType type() default FieldType.VARCHAR;//字段类型
	public abstract int  precison() default 2;	//精度
	/**
	 * The default entry has an empty tableName, so no foreign key.
	 */
	public abstract FKey[] fk() default {@FKey(fieldName="",tableName="")};
}
