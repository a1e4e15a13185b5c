/*
 * Entity with no @Id field; the schema tests still expect its table.
 */
package com.sysarel.macb.entity;

import com.sysarel.macb.comment.Entity;
import com.sysarel.macb.comment.Field;

@Entity(tableName = "test_note")
public class Note {
	@Field(field = "text")
	private String text;
}
