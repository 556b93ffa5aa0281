/*
 * Declares the lookups a table metadata reader must offer: tables by name, either all at once or
 * paged, their columns and column types, primary-key columns and table existence.
 */
package com.lc.ibps.base.framework.table;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

import java.util.List;
import java.util.Map;

public interface ITableMeta {
	public abstract Table getTableByName(String tableName);

	public abstract Map<String, String> getTablesByName(String tableName);

	public abstract List<Table> getTableModelByName(String tableName);

	/**
	 * 分页过滤
	 * 
	 * @param tableName
	 *            表名
	 * @param page
	 *            分页对象
	 */
	public abstract List<Table> getTableModelByName(String tableName, Page page);

	/**
	 * Batch form of getTablesByName, taking several table names in one call.
	 */
	public abstract Map<String, String> getTablesByName(List<String> tableNames);

	public abstract List<Column> getColumnsByTableName(String tableName);

	public abstract String getColumnType(Column column);

	public abstract boolean isTableExist(String tableName);

	public abstract boolean isEmpty();

	public abstract List<String> getPKColumns(String tableName);

	/**
	 * Batch form of getPKColumns, returning a list of key column names for each map key.
	 */
	public abstract Map<String, List<String>> getPKColumns(List<String> tableNames);
}
