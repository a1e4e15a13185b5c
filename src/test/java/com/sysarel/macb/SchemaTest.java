/*
 * Checks the MySQL tables built from the test entities by starting a real web context and reading
 * information_schema back. start and jdbc are shared with ObjectQueryTest. column and foreignKey
 * reduce one column or constraint to a short string that each test compares with what the entities
 * declare. Every test stops each server it starts, so the next one can start.
 */
package com.sysarel.macb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.WebApplicationContextUtils;

import com.sysarel.macb.dialet.MYSQL5Dialect;
import com.sysarel.macb.exception.DaoException;
import com.sysarel.macb.lisenner.MacbListeners;

public class SchemaTest {

	/**
	 * Starts a web application as a servlet container does: Spring's root context, then MacbListeners.
	 */
	static Server start(String auto, String packages) throws Exception {
		Server server = new Server();
		ServletContextHandler context = new ServletContextHandler();
		context.setInitParameter("contextConfigLocation", "classpath:test-context.xml");
		// The tests pass 'create', 'update' or 'none' as macb.auto, and one entity package as
		// macb.packages.
		context.setInitParameter("macb.auto", auto);
		context.setInitParameter("macb.packages", packages);
		context.addEventListener(new ContextLoaderListener());
		context.addEventListener(new MacbListeners());
		server.setHandler(context);
		server.start();
		return server;
	}

	static JdbcTemplate jdbc(Server server) {
		ServletContextHandler context = (ServletContextHandler) server.getHandler();
		// The DataSource comes from the Spring root context held in the servlet context, so it
		// exists only after start(). getBean by type needs exactly one DataSource bean.
		return new JdbcTemplate(WebApplicationContextUtils.getWebApplicationContext(context.getServletContext())
				.getBean(DataSource.class));
	}

	private static String column(JdbcTemplate jdbc, String table, String column) {
		// concat_ws skips NULLs and joins the rest with spaces. Empty COLUMN_KEY and EXTRA values
		// leave trailing spaces, so 'varchar(255) NO  ' is trimmed to 'varchar(255) NO'. An absent
		// column gives null.
		List<String> found = jdbc.queryForList("select concat_ws(' ', COLUMN_TYPE, IS_NULLABLE, COLUMN_KEY, EXTRA) "
				+ "from information_schema.COLUMNS where TABLE_SCHEMA=database() and TABLE_NAME=? and COLUMN_NAME=?",
				String.class, table, column);
		return found.isEmpty() ? null : found.get(0).trim();
	}

	private static String foreignKey(JdbcTemplate jdbc, String name) {
		// Gives 'table.column -> table.column' for the named constraint in the current schema, or
		// null when there is none.
		List<String> found = jdbc.queryForList("select concat(TABLE_NAME, '.', COLUMN_NAME, ' -> ', REFERENCED_TABLE_NAME, '.', "
				+ "REFERENCED_COLUMN_NAME) from information_schema.KEY_COLUMN_USAGE where TABLE_SCHEMA=database() "
				+ "and CONSTRAINT_NAME=?", String.class, name);
		return found.isEmpty() ? null : found.get(0);
	}

	@Test
	public void createDropsAndCreatesTablesWithKeys() throws Exception {
		Server server = start("create", "com.sysarel.macb.entity");
		// This row must be gone after the restart, which shows that create dropped and rebuilt the
		// table.
		jdbc(server).update("insert into test_book(title) values (?)", "old");
		server.stop();
		server = start("create", "com.sysarel.macb.entity");
		JdbcTemplate jdbc = jdbc(server);
		try {
			assertEquals(0, (int) jdbc.queryForObject("select count(*) from test_book", Integer.class));
			assertEquals("int(11) NO PRI auto_increment", column(jdbc, "test_author", "PK_ID"));
			// name sets no length, so the test expects varchar(255) for such fields. NO comes from
			// nullable = false.
			assertEquals("varchar(255) NO", column(jdbc, "test_author", "name"));
			assertEquals("int(11) NO PRI auto_increment", column(jdbc, "test_book", "PK_ID"));
			assertEquals("varchar(100) YES", column(jdbc, "test_book", "title"));
			assertEquals("double(11,2) YES", column(jdbc, "test_book", "price"));
			assertEquals("datetime YES", column(jdbc, "test_book", "published"));
			// MUL appears because MySQL indexes a foreign key column.
			assertEquals("int(11) YES MUL", column(jdbc, "test_book", "author_id"));
			assertEquals("test_book.author_id -> test_author.PK_ID", foreignKey(jdbc, "FK_test_book_author_id"));
			// test_note is expected even though Note declares no @Id.
			assertEquals("varchar(255) YES", column(jdbc, "test_note", "text"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void updateCreatesMissingTableAndAddsMissingColumns() throws Exception {
		Server server = start("create", "com.sysarel.macb.entity");
		JdbcTemplate jdbc = jdbc(server);
		// The constraint is dropped first because MySQL refuses to drop author_id or test_author
		// while the constraint uses them.
		jdbc.execute("alter table test_book drop foreign key FK_test_book_author_id");
		jdbc.execute("alter table test_book drop column author_id, drop column price");
		jdbc.execute("drop table test_author, test_note");
		// The row must survive update. queryForObject below also fails unless exactly one row
		// exists.
		jdbc.update("insert into test_book(title) values (?)", "kept");
		server.stop();
		server = start("update", "com.sysarel.macb.entity");
		jdbc = jdbc(server);
		try {
			assertEquals("int(11) NO PRI auto_increment", column(jdbc, "test_author", "PK_ID"));
			assertEquals("double(11,2) YES", column(jdbc, "test_book", "price"));
			assertEquals("int(11) YES MUL", column(jdbc, "test_book", "author_id"));
			assertEquals("test_book.author_id -> test_author.PK_ID", foreignKey(jdbc, "FK_test_book_author_id"));
			assertEquals("varchar(255) YES", column(jdbc, "test_note", "text"));
			assertEquals("kept", jdbc.queryForObject("select title from test_book", String.class));
		} finally {
			server.stop();
		}
	}

	private static MYSQL5Dialect dialect(Server server, String auto, String packages) {
		// Built by hand rather than by the listener, so each bad package reaches init alone and
		// its exception can be caught.
		MYSQL5Dialect dialect = new MYSQL5Dialect();
		dialect.setAuto(auto);
		dialect.setPackages(new String[] { packages });
		dialect.setDataSource(jdbc(server).getDataSource());
		return dialect;
	}

	@Test
	public void initStopsOnEmptyTableNameDoubleIdAndFailedStatement() throws Exception {
		Server server = start("none", "");
		try {
			// Each dialect is built when the method reference is evaluated, before assertThrows
			// runs, so only init is expected to throw. BadDouble is expected to raise SQLException
			// rather than DaoException.
			assertThrows(DaoException.class, dialect(server, "update", "com.sysarel.macb.bad.table")::init);
			assertThrows(DaoException.class, dialect(server, "create", "com.sysarel.macb.bad.id")::init);
			assertThrows(SQLException.class, dialect(server, "create", "com.sysarel.macb.bad.column")::init);
		} finally {
			server.stop();
		}
	}
}
