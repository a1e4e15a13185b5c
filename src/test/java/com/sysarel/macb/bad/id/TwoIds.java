/*
 * Entity with two @Id fields, which SchemaTest expects init to reject.
 */
package com.sysarel.macb.bad.id;

import com.sysarel.macb.comment.Entity;
import com.sysarel.macb.comment.Id;

@Entity(tableName = "test_two_ids")
public class TwoIds {
	@Id
	private Integer id;
	@Id
	private Integer otherId;
}
