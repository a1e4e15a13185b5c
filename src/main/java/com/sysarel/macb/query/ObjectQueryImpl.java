/*
 * Builds a select statement for an entity class from its Entity, Id and Field annotations and runs
 * it through the mapped statement "common.select". Filter calls store condition fragments in map
 * and map2, order calls append to sortHql, and sql() reads all of this state to assemble the text.
 * The rows come back as maps keyed by column alias, and json-lib turns them into instances of
 * clazz, so each alias must match a bean property. A query object holds its state, so it serves
 * one chain.
 */
package com.sysarel.macb.query;

import com.sysarel.macb.comment.Entity;
import com.sysarel.macb.comment.FieldType;
import com.sysarel.macb.comment.Id;
import com.sysarel.macb.exception.DaoException;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import net.sf.ezmorph.object.DateMorpher;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

@Service
@Component
public class ObjectQueryImpl<T, ID extends Serializable> implements
		IObjectQuery<T> {

	private Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * Set to the Spring-managed instance by initialize. Every execution method uses its
	 * sqlSession, so a query created with new can run only after the container has built this
	 * bean; before that the call throws a NullPointerException.
	 */
	public static ObjectQueryImpl object;

	@PostConstruct
	public void initialize() {
		object = this;
	}

	@Autowired
	private SqlSessionTemplate sqlSession;

	/**
	 * Meant for a subclass such as UserQuery extends ObjectQueryImpl<User, Long>, where the first
	 * type argument User becomes clazz. When this class is created directly, the generic
	 * superclass is not parameterized, so the cast fails, a warning is logged and clazz stays null
	 * until set otherwise.
	 */
	public ObjectQueryImpl() {
		// entity type is taken from the generic superclass of a subclass
		try{
			@SuppressWarnings("unchecked")
			ParameterizedType type = (ParameterizedType) this.getClass()
			.getGenericSuperclass();
			Type typed = type.getActualTypeArguments()[0];
			clazz = (Class<T>) typed;
		}catch(Exception e){
			log.warn("init query object!");
		}
		
	}

	public ObjectQueryImpl(Class<T> clazz) {
		this.clazz = clazz;
	}

	public IObjectQuery<T> id(Object id) {
		this.id = id;
		return this;
	}

	public IObjectQuery<T> orderAsc(String fieldName) {
		String field = "";
		
		// The name "id" bypasses the annotation lookup because the key column is always PK_ID.
		if (fieldName.equals("id"))
			field = "PK_ID";
		else
			field = field(clazz, fieldName);
		
		// The first call writes "o.A asc "; each later call prefixes a comma, giving for example
		// "o.A asc ,o.B asc".
		sortHql.append(!sortHql.toString().equals("") ? "," + "o." + field
				+ " asc" : "o." + field + " asc ");
		return this;
	}

	public IObjectQuery<T> orderDesc(String fieldName) {
		String field = "";
		
		if (fieldName.equals("id"))
			field = "PK_ID";
		else
			field = field(clazz, fieldName);
			
		sortHql.append(!sortHql.toString().equals("") ? (",o." + field + " desc ")
				: ("o." + field + " desc "));
		return this;
	}

	public IObjectQuery<T> page(int start, int limit) {

		this.start = start;
		this.limit = limit;
		return this;
	}

	/**
	 * Example: the entity is mapped to table T_USER, has an Id field id and a Field name mapped to
	 * NAME, and the chain is equals("name","x"). The result is "select o.PK_ID  as id,o.NAME as
	 * name from T_USER o where 1=1 and o.NAME  = 'x' ".
	 */
	public String sql() {
		if (clazz == null)
			throw new DaoException("class type no found!");
		StringBuffer hql = new StringBuffer();
		if (!clazz.isAnnotationPresent(Entity.class)) {
			throw new DaoException("please point the entity annotion!");
		}
		hql.append("select ");
		// Only fields declared directly on clazz are selected; inherited fields are ignored, and
		// so are fields that carry neither annotation.
		Field[] fields = clazz.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equals("serialVersionUID")){
				continue;
			}
			if (fields[i].isAnnotationPresent(Id.class)) {
				hql.append("o.PK_ID ");
				hql.append(asMaping(fields[i].getName())+",");
			} else if (fields[i].isAnnotationPresent(com.sysarel.macb.comment.Field.class)) {
				com.sysarel.macb.comment.Field fieldAnnotion = fields[i]
						.getAnnotation(com.sysarel.macb.comment.Field.class);
				// DATE and DATETIME columns are formatted to text in SQL so the date morpher used
				// by the execution methods can parse them back into dates.
				if (fieldAnnotion.type().equals(FieldType.DATE)) {
					hql.append("date_format(o."
							+ field(clazz, fields[i].getName())
							+ ",'%Y-%m-%d')");

				} else if (fieldAnnotion.type().equals(FieldType.DATETIME)) {
					hql.append("date_format(o."
							+ field(clazz, fields[i].getName())
							+ ",'%Y-%m-%d %H:%i:%s')");
				} else {
					hql.append("o." + field(clazz, fields[i].getName()));
				}
				hql.append(asMaping(fields[i].getName())+",");
			}

		}
		// Each column ends with a comma, so the last one is removed before the from clause.
		if (hql.charAt(hql.length() - 1) == ',')
			hql.setLength(hql.length() - 1);

		hql.append(" from " + clazz.getAnnotation(Entity.class).tableName()
				+ " o ");
		hql.append("where 1=1 ");

		// The id stays an empty string until id() is called; toInt throws a DaoException for null
		// and NumberFormatException for non-numeric text.
		if (!id.equals(""))
			hql.append("and o.PK_ID=" + toInt(id) + " ");

		// A key that matches no annotated field, such as "id", resolves to "" and is therefore
		// compared against PK_ID.
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String property = field(clazz, entry.getKey());
			if (property.equals(""))
				property = "PK_ID";
			hql.append("and o." + property + " " + entry.getValue() + " ");
		}
		// map2 holds a second comparison on a field already present in map, so both bounds of a
		// range are emitted.
		for (Map.Entry<String, Object> entry : map2.entrySet()) {
			String property = field(clazz, entry.getKey());
			if (property.equals(""))
				property = "PK_ID";
			hql.append("and o." + property + " " + entry.getValue() + " ");
		}

		if (!sortHql.toString().equals(""))
			hql.append("order by " + sortHql.toString() + " ");
		return hql.toString();
	}
	
	public Map<String, Object> sqlMap() {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("sql", sql());
		return result;
	}

	public List<T> list() {
		List<T> result = new ArrayList<T>();
		List<Object> list = null;
			try{
				list = object.sqlSession.selectList("common.select",sqlMap());
				// The morpher is registered in json-lib's shared registry on each call, so
				// DATE_FORMAT must match the text produced by date_format in sql().
				JSONUtils.getMorpherRegistry().registerMorpher(
		                new DateMorpher(new String[] { DATE_FORMAT }), true);
				T[] ts = (T[])JSONArray.toArray(JSONArray.fromObject(list),clazz);
				Collections.addAll(result, ts);
				return result;
			}catch(Exception e){
				throw new DaoException(e.getMessage(), e);
			}
	}

	public T singleResult(){
		List<Object> list = ObjectQueryImpl.object.sqlSession.selectList("common.select",sqlMap());
		
		// Empty results give null; several rows are logged and only the first is converted.
		if (list.size() == 0){
			return null;
		} else if (list.size() > 1) {
			log.error("the query is not a single result, funciton will return the first result");
		}
		Object object = list.get(0);
		
		JSONUtils.getMorpherRegistry().registerMorpher(
                new DateMorpher(new String[] { DATE_FORMAT }), true);
		return (T)JSONObject.toBean(JSONObject.fromObject(object),clazz);
	}

	public Pager<T> listPage() {
		Pager<T> result = new Pager<T>();
		List<T> list = new ArrayList<T>();
		try{
			Map<String, Object> parameter = sqlMap();
			 // Paging is applied by MyBatis RowBounds from start and limit, which default to 0 and
			 // 20.
			 RowBounds rb = new RowBounds(this.start, this.limit);
			 List<Object> listObject = object.sqlSession.selectList("common.select",parameter,rb);
			 JSONUtils.getMorpherRegistry().registerMorpher(
		                new DateMorpher(new String[] { DATE_FORMAT }), true);
			 T[] ts = (T[])JSONArray.toArray(JSONArray.fromObject(listObject),clazz);
			 Collections.addAll(list, ts);
			 result.setList(list);
			 // The total is read from the "pageCount" entry of the parameter map after the select
			 // and cast to Integer, so it is null when nothing has stored that entry.
			 result.setTotalSize((Integer)parameter.get("pageCount"));
		 }catch(Exception e){
			 throw new DaoException(e.getMessage(), e);
		 }
		return result;
	}
	/**
	 * Returns " as " plus the alias given through as() for this property, or the property name
	 * itself when no alias map is set or it holds no entry for the property.
	 */
	public StringBuffer asMaping(String field){
		StringBuffer result = new StringBuffer("");
		if(asString==null){
			return result.append(" as "+field);
		}
		if(asString.get(field)==null){
			return result.append(" as "+field);
		}
		result.append(" as "+asString.get(field));
		return result;
	}
	private String quote(Object value) {
		// Doubles backslashes and single quotes inside a literal, so O'Brien becomes 'O''Brien'.
		return "'" + String.valueOf(value).replace("\\", "\\\\").replace("'", "''") + "'";
	}

	private String quoteList(Object value) {
		StringBuilder sb = new StringBuilder();
		for (String item : String.valueOf(value).split(",")) {
			String v = item.trim();
			// Items already wrapped in single quotes are unwrapped first so they are not quoted
			// twice; "a, 'b'" becomes 'a','b'.
			if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'"))
				v = v.substring(1, v.length() - 1);
			if (sb.length() > 0)
				sb.append(",");
			sb.append(quote(v));
		}
		return sb.toString();
	}

	public int toInt(Object string) {
		if (string == null || "".equals(string.toString()))
			throw new DaoException("a empty value can not cast to a int!");
		return Integer.parseInt(string.toString());
	}
	
	/**
	 * 根据对象属性获取，对应的字段
	 */
	public String field(Class<?> clazz, String property) {
		// The property name is matched case-insensitively against fields that carry the Field
		// annotation; when none matches, the method returns an empty string, which the callers
		// handle.
		String result = "";
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			if (field.getName().equalsIgnoreCase(property)
					&& field.isAnnotationPresent(com.sysarel.macb.comment.Field.class)) {
				com.sysarel.macb.comment.Field annotion = field.getAnnotation(com.sysarel.macb.comment.Field.class);
				result = annotion.field();
				break;
			}
		}
		return result;
	}
	
	private Class<T> clazz = null;
	protected Object id = "";
	/**
	 * Holds the order-by list without the keyword; sql() adds "order by" only when this is
	 * non-empty.
	 */
	protected StringBuffer sortHql = new StringBuffer();
	protected int limit = 20;
	protected int start = 0;
	/**
	 * Maps a property name to its condition fragment; a later call on the same property replaces
	 * the earlier one, except for the range calls described at more.
	 */
	protected Map<String, Object> map = new HashMap<String, Object>();
	protected Map<String, Object> map2 = new HashMap<String, Object>();
	protected Map<String, String> asString = null;
	public String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	@Override
	public IObjectQuery<T> fuzzy(String field, Object value) {
		if (value != null && !"".equals(value))
			map.put(field, " like " + quote("%" + String.valueOf(value) + "%"));
		return this;
	}

	@Override
	public IObjectQuery<T> leftFuzzy(String field, Object value) {
		if (value != null && !"".equals(value))
			map.put(field, " like " + quote("%" + String.valueOf(value)));
		return this;
	}

	@Override
	public IObjectQuery<T> rightFuzzy(String field, Object value) {
		if (value != null && !"".equals(value))
			map.put(field, " like " + quote(String.valueOf(value) + "%"));
		return this;
	}

	@Override
	public IObjectQuery<T> equals(String field, Object value) {
		if (value != null)
			map.put(field, " = " + quote(value));
		return this;
	}

	@Override
	public IObjectQuery<T> notEquals(String field, Object value) {
		if (value != null)
			map.put(field, " != " + quote(value));
		return this;
	}

	@Override
	public IObjectQuery<T> more(String field, Object value) {
		// Example: more("age",18) then less("age",60) puts " > '18'" in map and " < '60'" in map2;
		// a third comparison on age overwrites the map2 entry.
		if (value != null)
			(map.get(field) != null ? map2 : map).put(field, " > " + quote(value));
		return this;
	}

	@Override
	public IObjectQuery<T> moreEquals(String field, Object value) {
		if (value != null)
			(map.get(field) != null ? map2 : map).put(field, " >= " + quote(value));
		return this;
	}

	@Override
	public IObjectQuery<T> lessEquals(String field, Object value) {
		if (value != null)
			(map.get(field) != null ? map2 : map).put(field, " <= " + quote(value));
		return this;
	}

	@Override
	public IObjectQuery<T> less(String field, Object value) {
		if (value != null)
			(map.get(field) != null ? map2 : map).put(field, " < " + quote(value));
		return this;
	}

	@Override
	public IObjectQuery<T> in(String field, Object value) {
		if (value != null && !"".equals(value))
			map.put(field, " in (" + quoteList(value) + ")");
		return this;
	}

	@Override
	public IObjectQuery<T> delete(Object flag) {
		// Adds a condition on the property isDelete, which is resolved through its Field
		// annotation like any other property.
		if (flag != null)
			map.put("isDelete", " = " + quote(flag));
		return this;
	}
	
	@Override
	public IObjectQuery<T> as(Map<String, String> map) {
		// A null map is ignored, so an alias map set by an earlier call stays in effect.
		if (map != null)
			asString=map;
		return this;
	}
	@Override
	public IObjectQuery<T> setDateFormat(String date_format) {
		DATE_FORMAT=date_format;
		return this;
	}
	
	
	public void setSqlSession(SqlSessionTemplate sqlSession){
		this.sqlSession = sqlSession;
	}

	public SqlSessionTemplate getSqlSession() {
		return sqlSession;
	}

}
