/*
 * One page of query results together with the total row count over all pages, as returned by
 * listPage.
 */
package com.sysarel.macb.query;

import java.util.List;

/**
 * 
 * @title:Pager
 * @descr:分页结果：当前页数据和总记录数
 * @param <T>
 *
 */
public class Pager<T> {

	private List<T> list;

	private int totalSize;

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

}
