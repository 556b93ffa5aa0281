/*
 * Runs JdbcTableMeta against in-memory H2 databases. One shared database with order_line and
 * customer is built once, alongside an empty database and one that cannot be opened. The tests
 * cover substring and exact table lookup, column types, nullability, key order, missing tables,
 * error wrapping and paging.
 */
package com.lc.ibps.base.framework.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.framework.table.impl.JdbcTableMeta;
import com.lc.ibps.base.framework.table.model.Table;

import java.sql.Connection;
import java.util.List;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

public class JdbcTableMetaTest {
	private static ITableMeta meta;

	@BeforeClass
	public static void createTables() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the named database after the setup connection closes. Without
		// it, each connection JdbcTableMeta opens would find a new, empty database.
		JdbcDataSource dataSource = dataSource("meta;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
		try (Connection connection = dataSource.getConnection()) {
			// The key is declared as (line, id), the reverse of the column order, so the key check
			// shows that KEY_SEQ order is followed.
			connection.createStatement().execute("create table order_line (id int, line int, item varchar(9) not null, price decimal(9,2), primary key (line, id));"
					+ "comment on table order_line is 'Lines'; create table customer (id int primary key)");
		}
		meta = new JdbcTableMeta(dataSource);
	}

	@Test
	public void findsTables() {
		assertEquals("{order_line=Lines}", meta.getTablesByName("order").toString());
		// "none" is dropped, and customer has no comment, so its remark reads null.
		assertEquals("{customer=null}", meta.getTablesByName(List.of("customer", "none")).toString());
		assertTrue(meta.isTableExist("customer"));
		assertFalse(meta.isEmpty());
	}

	@Test
	public void readsStructureAndKeys() {
		Table table = meta.getTableByName("order_line");
		assertEquals("Lines", table.comment());
		assertEquals(List.of("id INTEGER false true", "line INTEGER false true", "item CHARACTER VARYING(9) false false", "price DECIMAL(9,2) true false"),
				table.columns().stream().map(c -> c.name() + " " + meta.getColumnType(c) + " " + c.nullable() + " " + c.primaryKey()).toList());
		assertEquals("{order_line=[line, id], customer=[id]}", meta.getPKColumns(List.of("order_line", "customer")).toString());
	}

	@Test
	public void missingTablesAndErrors() {
		assertNull(meta.getTableByName("none"));
		assertTrue(new JdbcTableMeta(dataSource("empty")).isEmpty());
		// IFEXISTS=TRUE makes H2 refuse a database that does not yet exist. getConnection fails,
		// and the SQLException surfaces as BaseException.
		assertThrows(BaseException.class, () -> new JdbcTableMeta(dataSource("gone;IFEXISTS=TRUE")).isEmpty());
	}

	@Test
	public void pages() {
		// Page 2 of size 1 is the second table in driver order; customer comes first, so that
		// second table is order_line.
		assertEquals("order_line", meta.getTableModelByName("", new Page(2, 1)).get(0).name());
		// An empty filter with the default page returns both tables.
		assertEquals(2, meta.getTableModelByName("").size());
	}

	private static JdbcDataSource dataSource(String name) {
		JdbcDataSource dataSource = new JdbcDataSource();
		dataSource.setURL("jdbc:h2:mem:" + name);
		return dataSource;
	}
}
