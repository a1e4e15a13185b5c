/*
 * Author table for the tests. The schema test expects name, declared without a length, as
 * varchar(255) NOT NULL.
 */
package com.sysarel.macb.entity;

import com.sysarel.macb.comment.Entity;
import com.sysarel.macb.comment.Field;
import com.sysarel.macb.comment.Id;

@Entity(tableName = "test_author")
public class Author {
	@Id
	private Integer id;
	@Field(field = "name", nullable = false)
	private String name;
}
