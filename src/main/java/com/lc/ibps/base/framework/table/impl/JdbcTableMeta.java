/*
 * Reads table, column and primary-key structure through JDBC DatabaseMetaData for the connection's
 * current catalog and schema. Every read goes through query, which opens a fresh connection from
 * the DataSource and hands its metadata, catalog and schema to a lambda. It then closes the
 * connection and wraps any SQLException in BaseException. Exact-name lookups are built on the
 * substring search: getTablesByName("") lists every table, and the result is then filtered.
 */
package com.lc.ibps.base.framework.table.impl;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.DataSource;

/**
 * <pre>
 * 描述：
 * 		通过JDBC元数据读取当前库和模式的表结构
 * </pre>
 */
public class JdbcTableMeta implements ITableMeta {
	private final DataSource dataSource;

	public JdbcTableMeta(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public Table getTableByName(String tableName) {
		// Only this one name can survive the exact filter. If it is found, its remark and its
		// columns, read by separate queries, form the Table; otherwise the result is null.
		Map<String, String> tables = getTablesByName(List.of(tableName));
		return tables.isEmpty() ? null : new Table(tableName, tables.get(tableName), getColumnsByTableName(tableName));
	}

	@Override
	public Map<String, String> getTablesByName(String tableName) {
		return query((metaData, catalog, schema) -> {
			Map<String, String> tables = new LinkedHashMap<>();
			try (ResultSet rs = metaData.getTables(catalog, schema, "%", new String[] { "TABLE" })) {
				while (rs.next()) {
					String name = rs.getString("TABLE_NAME");
					// Case-sensitive substring match, and the empty string matches every name.
					// Entries keep the driver's order because the map is a LinkedHashMap.
					if (name.contains(tableName)) {
						tables.put(name, rs.getString("REMARKS"));
					}
				}
			}
			return tables;
		});
	}

	@Override
	public List<Table> getTableModelByName(String tableName) {
		// Page 1 with a size of Integer.MAX_VALUE holds every matching table.
		return getTableModelByName(tableName, new Page(1, Integer.MAX_VALUE));
	}

	/**
	 * pageNo is 1-based, so page 2 of size 1 skips one entry and takes one. The product is
	 * computed as a long so a large page number times the size cannot overflow int.
	 */
	@Override
	public List<Table> getTableModelByName(String tableName, Page page) {
		// Columns are read only for the tables on the page.
		return getTablesByName(tableName).entrySet().stream().skip((long) (page.pageNo() - 1) * page.pageSize()).limit(page.pageSize())
				.map(e -> new Table(e.getKey(), e.getValue(), getColumnsByTableName(e.getKey()))).toList();
	}

	@Override
	public Map<String, String> getTablesByName(List<String> tableNames) {
		// retainAll keeps only the exact names asked for. A listed name that is not a table is
		// simply absent from the result, and the driver's order is kept.
		Map<String, String> tables = getTablesByName("");
		tables.keySet().retainAll(tableNames);
		return tables;
	}

	@Override
	public List<Column> getColumnsByTableName(String tableName) {
		// Keys are read first over their own connection, so each call opens two connections.
		List<String> keys = getPKColumns(tableName);
		return query((metaData, catalog, schema) -> {
			List<Column> columns = new ArrayList<>();
			try (ResultSet rs = metaData.getColumns(catalog, schema, tableName, "%")) {
				while (rs.next()) {
					String name = rs.getString("COLUMN_NAME");
					// nullable is true only for columnNullable, so columnNullableUnknown counts as
					// not null. primaryKey is set when the name is in the key list.
					columns.add(new Column(name, rs.getString("REMARKS"), rs.getString("TYPE_NAME"), rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"),
							rs.getInt("NULLABLE") == DatabaseMetaData.columnNullable, keys.contains(name)));
				}
			}
			return columns;
		});
	}

	@Override
	public String getColumnType(Column column) {
		// The uppercase copy is used only for matching, and the declared case is kept in the
		// output. For example, VARCHAR with length 40 gives VARCHAR(40), and DECIMAL with length
		// 10 and scale 2 gives DECIMAL(10,2).
		String type = column.typeName().toUpperCase();
		if (type.contains("CHAR")) {
			return column.typeName() + "(" + column.length() + ")";
		}
		if (type.equals("DECIMAL") || type.equals("NUMERIC")) {
			return column.typeName() + "(" + column.length() + "," + column.scale() + ")";
		}
		return column.typeName();
	}

	@Override
	public boolean isTableExist(String tableName) {
		return !getTablesByName(List.of(tableName)).isEmpty();
	}

	@Override
	public boolean isEmpty() {
		return getTablesByName("").isEmpty();
	}

	@Override
	public List<String> getPKColumns(String tableName) {
		return query((metaData, catalog, schema) -> {
			// The driver lists key columns by name, so they are put back in key order.
			Map<Short, String> keys = new TreeMap<>();
			try (ResultSet rs = metaData.getPrimaryKeys(catalog, schema, tableName)) {
				while (rs.next()) {
					// The TreeMap sorts on the 1-based KEY_SEQ. A key declared as (line, id)
					// therefore comes back as [line, id] whatever the column order.
					keys.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME"));
				}
			}
			return new ArrayList<>(keys.values());
		});
	}

	@Override
	public Map<String, List<String>> getPKColumns(List<String> tableNames) {
		// Keeps the order of the input list; a repeated name collapses into one entry.
		Map<String, List<String>> keys = new LinkedHashMap<>();
		for (String name : tableNames) {
			keys.put(name, getPKColumns(name));
		}
		return keys;
	}

	private <T> T query(MetaQuery<T> query) {
		try (Connection connection = dataSource.getConnection()) {
			// Under JDBC, a null catalog or schema does not narrow the metadata search.
			return query.run(connection.getMetaData(), connection.getCatalog(), connection.getSchema());
		} catch (SQLException e) {
			throw new BaseException(e);
		}
	}

	private interface MetaQuery<T> {
		T run(DatabaseMetaData metaData, String catalog, String schema) throws SQLException;
	}
}
