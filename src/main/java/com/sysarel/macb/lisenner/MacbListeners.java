/*
 * At servlet startup, looks up the "macb" bean in the Spring web application context and calls its
 * public no-argument init method by reflection. Every failure is logged and swallowed, so a failed
 * init never stops the web application from starting.
 */
package com.sysarel.macb.lisenner;

import com.sysarel.macb.exception.DaoException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 
 * @title:MacbListeners
 * @descr:启动时调用 "macb" bean 的 init 方法初始化数据库
 *
 */
public class MacbListeners implements ServletContextListener {
	
	Logger log = Logger.getLogger(this.getClass());
	
	public void contextDestroyed(ServletContextEvent event) {
	}

	public void contextInitialized(ServletContextEvent event)  {
		
		try {
			     //监听器不能实现依赖注入，所以要手动去bean 容器里取对象
                WebApplicationContext springContext= WebApplicationContextUtils.getWebApplicationContext(event.getServletContext());  
                Object object= springContext.getBean("macb");
                Method method = object.getClass().getMethod("init");
                method.invoke(object);
		}catch (InvocationTargetException e) {
			log.error("数据库初使化异常.....");
			try {
				// When init threw a DaoException, only its message key is logged; any other target
				// type fails this cast and is logged with its stack trace instead.
				DaoException de = DaoException.class.cast(e.getTargetException());
	            log.error(de.getMessageKey());
			}catch (ClassCastException e2) {
				log.error(e.getTargetException().getMessage(),e.getTargetException());
			}
        }catch(Exception e){
			log.error("数据库初使化异常.....");
			log.error(e.getMessage(),e.getCause());
		}
		
	}
	
	
	

}
