/*
 * MyBatis plugin around Executor.query. For a paged query whose parameter is a Map, it first
 * counts the rows of the same statement, stores the count in that map under pageCount, and then
 * lets the real query proceed. The count uses the executor's own transaction connection and binds
 * the same parameters.
 */
package com.sysarel.macb.query;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

/**
 * 
 * @title:PageCountInterceptor
 * @descr:分页查询（RowBounds 非默认、参数为 Map）前统计同一语句的总记录数，放入参数的 "pageCount"
 *
 */
@Intercepts(@Signature(type = Executor.class, method = "query", args = { MappedStatement.class, Object.class,
		RowBounds.class, ResultHandler.class }))
public class PageCountInterceptor implements Interceptor {

	@SuppressWarnings("unchecked")
	public Object intercept(Invocation invocation) throws Throwable {
		Object[] args = invocation.getArgs();
		// RowBounds.DEFAULT is compared by identity, so any other instance counts as paged.
		// Parameters that are not a Map skip the count.
		if (args[2] != RowBounds.DEFAULT && args[1] instanceof Map) {
			MappedStatement ms = (MappedStatement) args[0];
			BoundSql boundSql = ms.getBoundSql(args[1]);
			// For example, select ... where title like ? becomes select count(*) from (select ...
			// where title like ?) o_count. MySQL requires the alias, and the kept parameter
			// mappings bind the ? placeholders as before.
			BoundSql countSql = new BoundSql(ms.getConfiguration(), "select count(*) from (" + boundSql.getSql() + ") o_count",
					boundSql.getParameterMappings(), args[1]);
			Executor executor = (Executor) invocation.getTarget();
			PreparedStatement ps = executor.getTransaction().getConnection().prepareStatement(countSql.getSql());
			try {
				new DefaultParameterHandler(ms, args[1], countSql).setParameters(ps);
				ResultSet rs = ps.executeQuery();
				rs.next();
				((Map<String, Object>) args[1]).put("pageCount", rs.getInt(1));
			} finally {
				ps.close();
			}
		}
		return invocation.proceed();
	}

}
