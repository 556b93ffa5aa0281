/*
 * Runnable demo in two parts. It first starts a Spring context so AppUtil and CurrentContext
 * exist, and sets a tenant ID and an MDC trace ID on the main thread. It then runs three named
 * tasks on a MultiTaskExecutor, one of which throws, and prints the overall outcome, the per-task
 * results and the failure cause. Finally it builds an in-memory H2 database with two tables and
 * prints what JdbcTableMeta finds: tables whose names contain "order", the column types of
 * order_line and the keys of both tables.
 */
package com.lc.ibps.base.framework;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.impl.JdbcTableMeta;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.saas.context.TenantContext;

import java.sql.Connection;
import java.util.List;

import org.h2.jdbcx.JdbcDataSource;
import org.slf4j.MDC;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * <pre>
 * 描述：
 * 		示例：多任务执行器与表元数据
 * </pre>
 */
public class Example {
	public static void main(String[] args) throws Exception {
		// The caller's part: AppUtil and CurrentContext are beans of its Spring context.
		new AnnotationConfigApplicationContext(AppUtil.class, CurrentContext.class);
		TenantContext.setTenantId("tenant-1");
		MDC.put("traceId", "trace-42");

		MultiTaskExecutor executor = new MultiTaskExecutor("example");
		executor.addTask("sum", () -> 1 + 2);
		// Reads the tenant and trace values inside the task, showing what reaches the task thread.
		executor.addTask("context", () -> "tenant " + TenantContext.getCurrentTenantId() + ", traceId " + MDC.get("traceId"));
		executor.addTask("broken", () -> {
			throw new IllegalStateException("out of stock");
		});
		executor.start();
		System.out.println("all ok: " + executor.waitForTasks());
		System.out.println("results: " + executor.getResults());
		System.out.println("broken ok: " + executor.isOk("broken") + ", cause: " + executor.getCause("broken").getMessage());

		JdbcDataSource dataSource = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes,
		// so the connections JdbcTableMeta opens see the tables. DATABASE_TO_LOWER stores names in
		// lowercase so they match the lowercase names passed below.
		dataSource.setURL("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
		try (Connection connection = dataSource.getConnection()) {
			connection.createStatement().execute("create table order_line (order_id int, line_no int, item varchar(40) not null, price decimal(10,2), primary key (order_id, line_no));"
					+ "comment on table order_line is 'Lines of an order'; create table customer (id int primary key, name varchar(60))");
		}
		ITableMeta tableMeta = new JdbcTableMeta(dataSource);
		System.out.println("tables with 'order': " + tableMeta.getTablesByName("order"));
		for (Column column : tableMeta.getColumnsByTableName("order_line")) {
			System.out.println("  " + column.name() + " " + tableMeta.getColumnType(column) + (column.nullable() ? "" : " not null"));
		}
		System.out.println("keys: " + tableMeta.getPKColumns(List.of("order_line", "customer")));
	}
}
