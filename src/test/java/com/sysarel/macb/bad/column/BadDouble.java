/*
 * Entity whose amount column MySQL rejects. SchemaTest uses it to expect an SQLException from
 * init.
 */
package com.sysarel.macb.bad.column;

import com.sysarel.macb.comment.Entity;
import com.sysarel.macb.comment.Field;
import com.sysarel.macb.comment.FieldType;
import com.sysarel.macb.comment.Id;

@Entity(tableName = "test_bad_double")
public class BadDouble {
	@Id
	private Integer id;
	// DOUBLE(2,4): MySQL refuses a scale above the length
	@Field(field = "amount", type = FieldType.DOUBLE, length = 2, precison = 4)
	private Double amount;
}
