/*
 * Column types; each constant's name is written verbatim into generated SQL.
 */
package com.sysarel.macb.comment;

/**
 * 字段类型
 *
 */
public enum FieldType {
	VARCHAR,
	INT,
	TINYINT,
	SMALLINT,
	DOUBLE,
	TEXT,
	DATE,
	DATETIME
	;
}
