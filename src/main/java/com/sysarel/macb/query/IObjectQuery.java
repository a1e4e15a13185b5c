/*
 * Declares a fluent query over one entity type. The filter, ordering, paging, alias and
 * date-format calls return the same query so they can be chained. One of sql, sqlMap,
 * singleResult, list or listPage ends the chain. In ObjectQueryImpl, each filter call that gets a
 * null value, and for the like and in calls an empty one, adds no condition.
 */
package com.sysarel.macb.query;

import java.util.List;
import java.util.Map;

/**
 * 
 * @title:IObjectQuery
 * @descr:对象交换数据查询接口 
 * @param <T>
 *
 */
public interface IObjectQuery<T> {
	
	public IObjectQuery<T> id(Object id);
	
	public IObjectQuery<T> orderAsc(String fieldName);
	
	public IObjectQuery<T> orderDesc(String fieldName);
	
	public IObjectQuery<T>  page(int start, int limit);
	
	public String sql();
	
	public Map<String, Object> sqlMap();
	
	public T singleResult();
	
	public List<T> list();
	
	public Pager<T> listPage();
	
	public IObjectQuery<T> fuzzy(String field, Object value);
	
	public IObjectQuery<T> leftFuzzy(String field, Object value);
	
	public IObjectQuery<T> rightFuzzy(String field, Object value);
	
	public IObjectQuery<T> equals(String field, Object value);
	
	public IObjectQuery<T> notEquals(String field, Object value);
	
	public IObjectQuery<T> more(String field, Object value);
	
	public IObjectQuery<T> moreEquals(String field, Object value);
	
	public IObjectQuery<T> less(String field, Object value);
	
	public IObjectQuery<T> lessEquals(String field, Object value);
	
	public IObjectQuery<T> in(String field, Object value);
	
	public IObjectQuery<T> delete(Object flag);
	
	public IObjectQuery<T> as(Map<String, String> map);
	
	public IObjectQuery<T> setDateFormat(String date_format);

}
