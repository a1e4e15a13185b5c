/*
 * Book entity for table test_book, used by ObjectQueryTest and by the schema tests. author_id has
 * a foreign key to test_author.PK_ID. Unlike the schema-only entities it has getters and setters,
 * because ObjectQueryTest reads query results through them.
 */
package com.sysarel.macb.entity;

import java.util.Date;

import com.sysarel.macb.comment.Entity;
import com.sysarel.macb.comment.FKey;
import com.sysarel.macb.comment.Field;
import com.sysarel.macb.comment.FieldType;
import com.sysarel.macb.comment.Id;

@Entity(tableName = "test_book")
public class Book {
	@Field(field = "title", length = 100)
	private String title;
	/**
	 * No length or precision is given, and the schema test expects double(11,2).
	 */
	@Field(field = "price", type = FieldType.DOUBLE)
	private Double price;
	@Field(field = "published", type = FieldType.DATETIME)
	private Date published;
	@Field(field = "author_id", fk = @FKey(tableName = "test_author", fieldName = "PK_ID"))
	private Integer authorId;
	// declared last: the select list must not end with a comma
	@Id
	private Integer id;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public Date getPublished() {
		return published;
	}
	public void setPublished(Date published) {
		this.published = published;
	}
	public Integer getAuthorId() {
		return authorId;
	}
	public void setAuthorId(Integer authorId) {
		this.authorId = authorId;
	}
}
