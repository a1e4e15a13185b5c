/*
 * Key generation modes; only AUTO_INCREMENT adds that keyword in create.
 */
package com.sysarel.macb.comment;

/**
 * 主键生成
 *
 */
public enum GeneratedType {
	AUTO_INCREMENT, //自增
	SEQUENCE;
}
