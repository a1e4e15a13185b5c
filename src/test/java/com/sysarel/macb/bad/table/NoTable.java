/*
 * Entity with an empty table name, which SchemaTest expects init to reject.
 */
package com.sysarel.macb.bad.table;

import com.sysarel.macb.comment.Entity;

@Entity(tableName = "")
public class NoTable {
}
