package com.lc.ibps.base.framework.table.model;

import java.util.List;

/**
 * <pre>
 * 描述：
 * 		表结构
 * </pre>
 */
public record Table(String name, String comment, List<Column> columns) {
}
