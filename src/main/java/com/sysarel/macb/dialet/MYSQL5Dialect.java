/*
 * Turns entity classes found in the configured packages into MySQL DDL and runs it in one JDBC
 * batch. init scans the packages, opens a connection and calls create, which drops and rebuilds
 * every table, or update, which creates missing tables and adds missing columns and foreign keys.
 * Both only append strings to the shared lists sql, alterUpdates and foreigns, which init then
 * runs in that order. The lists are not cleared, so a second init on the same instance also
 * re-runs the earlier statements.
 */
package com.sysarel.macb.dialet;

import com.sysarel.macb.analysis.ScanPackage;
import com.sysarel.macb.comment.Entity;
import com.sysarel.macb.comment.FKey;
import com.sysarel.macb.comment.GeneratedType;
import com.sysarel.macb.comment.Id;
import com.sysarel.macb.exception.DaoException;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class MYSQL5Dialect   {
	private Logger log = Logger.getLogger(getClass()); 
	/**
	 * Statements run in order by init: table DDL first, then alterUpdates and foreigns appended
	 * after it.
	 */
	private List<String> sql = new ArrayList<String>();
	/**
	 * ALTER TABLE ... ADD CONSTRAINT statements, held back until every table has been built.
	 */
	private  List<String> foreigns = new ArrayList<String>();
	/**
	 * ALTER TABLE ... ADD COLUMN statements queued by update for columns missing from tables that
	 * already exist.
	 */
	private  List<String> alterUpdates = new ArrayList<String>();
	public String[] packages ;
	/**
	 * Mode string, "create" or "update" with case ignored; any other value makes init do nothing.
	 */
	public String auto ;
	/**
	 * When true, init logs each statement before adding it to the batch.
	 */
	public boolean showsql ;
	public DataSource dataSource ;
	/**
	 * Opened by init and used by update's schema queries; closed at the end of init.
	 */
	public Connection connect;
	/**
	 * 类映射数据库，创建表
	 * @param clazzs 类型集合
	 * @throws DaoException
	 */
	public void create(List<Class<?>> clazzs) {
		// Turns off MySQL foreign-key checks for the session so the DROP TABLE statements succeed
		// even while other tables still reference them.
		sql.add("SET FOREIGN_KEY_CHECKS=0;");
		for (Class<?> clazz : clazzs) {
			//单一表创建sql
			StringBuffer sqls = new StringBuffer("");
			//主键字段
			String idField = "";
			if (!clazz.isAnnotationPresent(Entity.class)) {
				continue;
			}
			if (clazz.getAnnotation(Entity.class).tableName().equals("")) {
				log.error("类：["+clazz.getName()+"]未指定正确的表名!");
				throw new DaoException("");
			}
			// The existing table is dropped, so create discards all of its data.
			sql.add("DROP TABLE IF EXISTS "+clazz.getAnnotation(Entity.class).tableName()+";");
			sqls.append("CREATE TABLE "+clazz.getAnnotation(Entity.class).tableName()+"(\n");
			// Only fields declared on this class are read; inherited fields are not mapped.
			Field[] thisFields = clazz.getDeclaredFields();
			for (Field field : thisFields) {
				// The @Id field always becomes column PK_ID of type int(11), whatever the field's
				// name or Java type.
				if (field.isAnnotationPresent(Id.class)) {
					if (!idField.equals("")) {
						log.error("类："+clazz.getName()+"主键指定重复："+idField+"和"+	field.getName());
						throw new DaoException("");
					}
					idField = field.getName();
					// Example: the default Generated gives "PK_ID int(11) NOT NULL
					// AUTO_INCREMENT,", while SEQUENCE leaves out AUTO_INCREMENT.
					String genType=field.getAnnotation(Id.class).Generated().toString();
					if (genType.equals(GeneratedType.AUTO_INCREMENT.toString())) {
						sqls.append("	PK_ID int(11) NOT NULL AUTO_INCREMENT,\n");
					}else {
						sqls.append("	PK_ID int(11) NOT NULL,\n");
					}
					
					
				}else if(field.isAnnotationPresent(com.sysarel.macb.comment.Field.class)){
					com.sysarel.macb.comment.Field fieldAnnotion = field.getAnnotation(com.sysarel.macb.comment.Field.class);
					if (fieldAnnotion.field().equals("")) {
						log.error("类："+clazz.getName()+"的属性["+field.getName()+"]未指定正确的字段名!");
						throw new DaoException("");
					}
			
					// Only the first fk entry is checked; the default entry has an empty
					// tableName, so a plain column is written.
					FKey fk = fieldAnnotion.fk()[0];
					if (!fk.tableName().equals("")) {
						// Name example: table orders with field user_id gives FK_orders_user_id;
						// update looks up this same name.
						String foreign_key_name = new StringBuilder("FK_").append(clazz.getAnnotation(Entity.class).tableName()).append("_").
							append(fieldAnnotion.field()).toString();
						StringBuffer foreign = new StringBuffer("");
						foreign.append(new StringBuilder("ALTER TABLE ").append(clazz.getAnnotation(Entity.class).tableName()).append(" ").toString());
						foreign.append(new StringBuilder("ADD CONSTRAINT ").append(foreign_key_name).append(" FOREIGN KEY(")
								.append(fieldAnnotion.field()).append(") REFERENCES ").append(fk.tableName()).append("(")
								.append(fk.fieldName()).append(");\n").toString());
						// Queued in foreigns rather than sql, so init runs it after every CREATE
						// TABLE.
						foreigns.add(foreign.toString());
						// Foreign-key columns are always int(11) and nullable here; type, length
						// and nullable are ignored.
						sqls.append("	"+fieldAnnotion.field()+" int(11),\n");
					}else {
						// VARCHAR gets (length), DOUBLE gets (length,precison), and every other
						// type is written without a size.
						sqls.append("	"+fieldAnnotion.field()+" "+fieldAnnotion.type().toString());
						if (fieldAnnotion.type().toString().equalsIgnoreCase("VARCHAR")) {
							sqls.append(new StringBuilder("(").append(fieldAnnotion.length()).append(")").toString());
						}else if (fieldAnnotion.type().toString().equalsIgnoreCase("DOUBLE")) {
							// Defaults give DOUBLE(11,2); length 8 with precison 3 gives
							// DOUBLE(8,3).
							sqls.append(new StringBuilder("(").append(fieldAnnotion.length()==255?11:fieldAnnotion.length()).
									append(",").append(fieldAnnotion.precison()).append(")").toString());
						}
						sqls.append(fieldAnnotion.nullable()?",\n":" NOT NULL,\n");	
					}
				}
			}
			// With an @Id field the last comma is followed by the PRIMARY KEY clause; otherwise
			// the trailing ",\n" is cut off so the column list stays valid.
			if (!idField.equals("")) {
				sqls.append("	PRIMARY KEY (PK_ID)");
			}else if (sqls.toString().endsWith(",\n")) {
				sqls.setLength(sqls.length() - 2);
			}
			sqls.append("\n);\n");
			sql.add(sqls.toString());
		}
	}
	
	/**
	 * 更新字段结构，如果字段缺失则在创建，否则不操作
	 * @param clazzs
	 * @throws DaoException
	 */
	public void update(List<Class<?>> clazzs) throws DaoException{
		// For each entity, builds CREATE TABLE IF NOT EXISTS and queues ADD COLUMN for columns the
		// live table lacks; existing columns are never altered or dropped.
		for (Class<?> clazz : clazzs) {
			//单一表创建sql
			StringBuffer sqls = new StringBuffer("");
			String idField = "";
			if (!clazz.isAnnotationPresent(Entity.class)) {
				continue;
			}
			if (clazz.getAnnotation(Entity.class).tableName().equals("")) {
				log.error("类:["+clazz.getName()+"]未指明正确的表名!");
				throw new DaoException("");
			}
			// IF NOT EXISTS leaves an existing table untouched, so changes to it come only from
			// alterUpdates and foreigns.
			sqls.append("CREATE TABLE IF NOT EXISTS "+clazz.getAnnotation(Entity.class).tableName()+"(\n");
			Field[] thisFields = clazz.getDeclaredFields();
			for (Field field : thisFields) {
				if (field.isAnnotationPresent(Id.class)) {
					if (!idField.equals("")) {
						log.error("类："+clazz.getName()+"主键指定错误：字段"+idField+"和"+field.getName()+"主键指定重复!");
						throw new DaoException("");
					}
					
					idField = field.getName();
					// Unlike create, update always declares PK_ID AUTO_INCREMENT, whatever
					// Generated is set to.
					sqls.append("	PK_ID INT(11) NOT NULL AUTO_INCREMENT,\n");
					
				}else if(field.isAnnotationPresent(com.sysarel.macb.comment.Field.class)){
					com.sysarel.macb.comment.Field fieldAnnotion = field.getAnnotation(com.sysarel.macb.comment.Field.class);
					if (fieldAnnotion.field().equals("")) {
						log.error("类："+clazz.getName()+"的属性["+field.getName()+"]未指定正确的字段名!");
						throw new DaoException("");
					}
			
					FKey fk = fieldAnnotion.fk()[0];
					if (!fk.tableName().equals("")) {
						String foreign_key_name = new StringBuilder("FK_").append(clazz.getAnnotation(Entity.class).tableName()).append("_").
							append(fieldAnnotion.field()).toString();
						try {
							// A scrollable result lets last() and getRow() count matches; zero
							// rows means no constraint of that name exists yet, so one is queued.
							PreparedStatement ps = connect.prepareStatement("SELECT COLUMN_NAME FROM information_schema.KEY_COLUMN_USAGE where constraint_name=?",
							ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
							ps.setString(1, foreign_key_name);
							ResultSet rs = ps.executeQuery();
							rs.last();
							if (rs.getRow() == 0) {
								StringBuffer foreign = new StringBuffer("");
								foreign.append(new StringBuilder("ALTER TABLE ").append(clazz.getAnnotation(Entity.class).tableName()).append(" ").toString());
								foreign.append(new StringBuilder("ADD CONSTRAINT ").append(foreign_key_name).append(" FOREIGN KEY(")
										.append(fieldAnnotion.field()).append(") REFERENCES ").append(fk.tableName()).append("(")
										.append(fk.fieldName()).append(");\n").toString());
								foreigns.add(foreign.toString());
							}
							ps.close();
							sqls.append("	"+fieldAnnotion.field()+" INT(11)");
							// Unlike create, the foreign-key column here honours nullable.
							sqls.append(fieldAnnotion.nullable()?"":" NOT NULL");
							sqls.append(",\n");
						} catch (Exception e) {
							// A failed lookup is only printed: that field's column text is left
							// out, and the DESCRIBE check below still runs.
							e.printStackTrace();
						}
					}else {
						sqls.append("	"+fieldAnnotion.field()+" "+fieldAnnotion.type().toString());
						if (fieldAnnotion.type().toString().equalsIgnoreCase("VARCHAR")) {
							sqls.append(new StringBuilder("(").append(fieldAnnotion.length()).append(")").toString());
						}else if (fieldAnnotion.type().toString().equalsIgnoreCase("DOUBLE")) {
							sqls.append(new StringBuilder("(").append(fieldAnnotion.length()==255?11:fieldAnnotion.length()).
									append(",").append(fieldAnnotion.precison()).append(")").toString());
						}
						sqls.append(fieldAnnotion.nullable()?"":" NOT NULL");	
						sqls.append(",\n");

					}
					try {
							// DESCRIBE on a table and column returns one row when the column
							// exists. If the table does not exist yet, the query fails and is
							// logged, and the CREATE TABLE above supplies the column.
							String assertField = "DESCRIBE "+clazz.getAnnotation(Entity.class).tableName()+" "+fieldAnnotion.field();
							PreparedStatement ps = connect.prepareStatement(assertField, 
									ResultSet.TYPE_SCROLL_INSENSITIVE,
									ResultSet.CONCUR_READ_ONLY);
							ResultSet resultSet = ps.executeQuery();
							resultSet.last();
						    if (resultSet.getRow()==0) {
						    	String type = fieldAnnotion.type().toString();
								int length = fieldAnnotion.length();
								int precision = fieldAnnotion.precison();
								String typeSql = "";
								// Type text follows the CREATE TABLE rules: foreign keys as
								// INT(11), VARCHAR(length), DOUBLE with 255 mapped to 11, other
								// types bare.
								if (!fk.tableName().equals("")) {
									typeSql = "INT(11) ";
								}else if (type.equalsIgnoreCase("VARCHAR")) {
									typeSql = "VARCHAR("+length+") ";
								}else if (type.equalsIgnoreCase("DOUBLE")) {
									typeSql = "DOUBLE("+(length==255?11:length)+","+precision+") ";
								}else {
									typeSql = fieldAnnotion.type().toString()+" ";
								}
								// Example: table user, field age, type INT, nullable false gives
								// "ALTER TABLE user ADD COLUMN age INT NOT NULL".
								alterUpdates.add("ALTER TABLE "+clazz.getAnnotation(Entity.class).tableName()+
										" ADD COLUMN "+fieldAnnotion.field()+" "+typeSql+(fieldAnnotion.nullable()?"":"NOT NULL"));
							}
							ps.close();
					} catch (Exception e) {
						log.error(e.getMessage());
						e.printStackTrace();
					}
				}
			}
			// Same comma trimming and primary-key clause as in create.
			if (!idField.equals("")) {
				sqls.append("	PRIMARY KEY (PK_ID)");
			}else if (sqls.toString().endsWith(",\n")) {
				sqls.setLength(sqls.length() - 2);
			}
			sqls.append("\n);\n");
			sql.add(sqls.toString());
		}
		
	}
	
	/**
	 * packages, auto and dataSource must be set before this runs, since init reads them directly.
	 */
	public void init() throws SQLException, DaoException {
		// Returns before scanning or connecting when auto is neither create nor update, so no
		// statement runs.
		if (!(auto.equalsIgnoreCase("create")||auto.equalsIgnoreCase("update"))) return ;
		List<Class<?>> clazzs = new ArrayList<Class<?>>();
		// Classes from every configured package go into one list before the connection is opened.
		for (String ps : packages) {
			clazzs.addAll(ScanPackage.getClassesByPackageName(ps));
		}
		// The connection has to be open before update runs, because update queries the live schema
		// through it.
		connect = dataSource.getConnection();
		try {
			if(auto.equalsIgnoreCase("create")){
				log.info("开始初使化数据库，初使化类型为：CREATE");
				create(clazzs);
			}else if (auto.equalsIgnoreCase("update")) {
				log.info("开始初使化数据库，初使化类型为：UPDATE");
				update(clazzs);
			}
			// Order matters: table DDL first, then added columns, then foreign keys, which need
			// both their tables and their columns to exist.
			sql.addAll(alterUpdates);
			sql.addAll(foreigns);
			// Every statement goes into one batch on a single Statement, so the foreign-key
			// setting from create applies to the whole batch.
			Statement statement = connect.createStatement(); 
			for (String obj : sql) {
				if (showsql) {
					log.info(obj);
				}
				statement.addBatch(obj);
			}
			// A failed statement is thrown to the caller; the connection is closed either way.
			statement.executeBatch();
		} finally {
			connect.close();
		}
		// Reached only when the batch succeeds; an exception skips this message.
		log.info("数据库初使化成功.....");
	}

	/**
	 * Plain accessors for the configuration fields that init reads.
	 */
	public String[] getPackages() {
		return packages;
	}
	public void setPackages(String[] packages) {
		this.packages = packages;
	}
	public String getAuto() {
		return auto;
	}
	public void setAuto(String auto) {
		this.auto = auto;
	}
	public boolean isShowsql() {
		return showsql;
	}
	public void setShowsql(boolean showsql) {
		this.showsql = showsql;
	}
	public DataSource getDataSource() {
		return dataSource;
	}
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	
}
