/*
 * Starts an embedded Jetty server with a servlet context whose listeners set up Spring and the
 * tables when the server starts. It then runs one book query from plain Java, prints the total and
 * each row, and stops the server.
 */
package com.sysarel.macb.example;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.springframework.web.context.ContextLoaderListener;

import com.sysarel.macb.example.entity.Book;
import com.sysarel.macb.lisenner.MacbListeners;
import com.sysarel.macb.query.ObjectQueryImpl;
import com.sysarel.macb.query.Pager;

/**
 * 
 * @title:Main
 * @descr:嵌入式 Jetty 作为宿主启动 Web 应用（Spring 根上下文，然后 MacbListeners 建表），按书名模糊查询一页书
 *
 */
public class Main {

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		ServletContextHandler context = new ServletContextHandler();
		context.setInitParameter("contextConfigLocation", "classpath:applicationContext.xml");
		context.addEventListener(new ContextLoaderListener());
		// Listeners are notified in registration order, so this one runs after the Spring root
		// context exists.
		context.addEventListener(new MacbListeners());
		server.setHandler(context);
		server.start();
		// With no argument the title value is null. The tests expect page(1, 2) to skip one row,
		// so page(0, 3) gives the three highest-priced matches.
		Pager<Book> pager = new ObjectQueryImpl<Book, Integer>(Book.class).fuzzy("title", args.length > 0 ? args[0] : null)
				.orderDesc("price").page(0, 3).listPage();
		System.out.println("total: " + pager.getTotalSize());
		for (Book book : pager.getList()) {
			System.out.println(book.getId() + "\t" + book.getTitle() + "\t" + book.getPrice() + "\t" + book.getPublished()
					+ "\tauthor " + book.getAuthorId());
		}
		server.stop();
	}

}
