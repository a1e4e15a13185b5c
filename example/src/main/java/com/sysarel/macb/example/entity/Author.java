/*
 * Example entity for table t_author. id is the @Id key, and name is a required column limited to
 * 100 characters.
 */
package com.sysarel.macb.example.entity;

import com.sysarel.macb.comment.Entity;
import com.sysarel.macb.comment.Field;
import com.sysarel.macb.comment.Id;

@Entity(tableName = "t_author")
public class Author {
	@Id
	private Integer id;
	@Field(field = "name", length = 100, nullable = false)
	private String name;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
