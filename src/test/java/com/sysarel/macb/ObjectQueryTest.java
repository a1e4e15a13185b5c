/*
 * Tests ObjectQueryImpl against four books by one author, inserted once per class into tables
 * freshly built in create mode, so ids start at 1. Each test builds a new query and compares the
 * titles in result order, or expects a DaoException.
 */
package com.sysarel.macb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.sysarel.macb.entity.Book;
import com.sysarel.macb.exception.DaoException;
import com.sysarel.macb.query.ObjectQueryImpl;
import com.sysarel.macb.query.Pager;

public class ObjectQueryTest {

	private static Server server;

	@BeforeClass
	public static void startWithBooks() throws Exception {
		server = SchemaTest.start("create", "com.sysarel.macb.entity");
		JdbcTemplate jdbc = SchemaTest.jdbc(server);
		jdbc.update("insert into test_author(name) values (?)", "Lu Xun");
		// The data lets filters split rows: 'l' matches every title but Wandering, and the range
		// 12 to 25 keeps only Wandering (15.25) and Wild Grass (20).
		Object[][] books = { { "Call to Arms", 10.5, "1923-08-01 00:00:00" }, { "Wandering", 15.25, "1926-08-01 12:30:00" },
				{ "Wild Grass", 20, "1927-07-01 00:00:00" }, { "Old Tales Retold", 30, "1936-01-01 00:00:00" } };
		for (Object[] book : books) {
			// author_id 1 relies on the author above getting id 1 in the new table.
			jdbc.update("insert into test_book(title, price, published, author_id) values (?, ?, ?, 1)", book);
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static ObjectQueryImpl<Book, Integer> books() {
		return new ObjectQueryImpl<Book, Integer>(Book.class);
	}

	private static List<String> titles(List<Book> books) {
		List<String> titles = new ArrayList<String>();
		for (Book book : books) {
			titles.add(book.getTitle());
		}
		return titles;
	}

	@Test
	public void listFiltersAndOrders() {
		assertEquals(List.of("Old Tales Retold", "Wild Grass", "Call to Arms"),
				titles(books().fuzzy("title", "l").orderDesc("price").list()));
	}

	@Test
	public void singleResultById() {
		Book book = books().id(2).singleResult();
		assertEquals("Wandering", book.getTitle());
		assertEquals(15.25, book.getPrice(), 0);
		assertEquals("1926-08-01 12:30:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(book.getPublished()));
		assertEquals(Integer.valueOf(1), book.getAuthorId());
	}

	@Test
	public void listPageGivesOnePageAndTheFilteredTotal() {
		// The filter keeps three books, in ascending price order Call to Arms, Wild Grass and Old
		// Tales Retold. page(1, 2) is expected to skip the first row and return the next two,
		// while the total still counts all three.
		Pager<Book> pager = books().fuzzy("title", "l").orderAsc("price").page(1, 2).listPage();
		assertEquals(3, pager.getTotalSize());
		assertEquals(List.of("Wild Grass", "Old Tales Retold"), titles(pager.getList()));
	}

	@Test
	public void rangeKeepsBothBounds() {
		assertEquals(List.of("Wandering", "Wild Grass"), titles(books().more("price", 12).less("price", 25).orderAsc("price").list()));
		// The null upper bound is expected to be dropped, leaving prices 15.25, 20 and 30.
		assertEquals(3, books().more("price", 12).less("price", null).list().size());
	}

	@Test
	public void setDateFormatHoldsAfterAnotherFormat() {
		// A query with the default format runs first, so the test checks that a format set later
		// still applies. With yyyy-MM-dd, the stored 12:30 comes back as midnight.
		books().id(2).singleResult();
		Book book = books().id(2).setDateFormat("yyyy-MM-dd").singleResult();
		assertEquals("1926-08-01 00:00:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(book.getPublished()));
	}

	@Test
	public void queryFailuresAreThrown() {
		assertThrows(DaoException.class, () -> books().orderAsc("nosuch").list());
		assertThrows(DaoException.class, () -> books().orderAsc("nosuch").listPage());
	}

	@Test
	public void sqlRefusesClassWithoutEntity() {
		// String has no @Entity annotation.
		assertThrows(DaoException.class, () -> new ObjectQueryImpl<String, Integer>(String.class).sql());
	}
}
