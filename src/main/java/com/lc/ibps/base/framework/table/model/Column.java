package com.lc.ibps.base.framework.table.model;

/**
 * <pre>
 * 描述：
 * 		列结构
 * </pre>
 */
public record Column(String name, String comment, String typeName, int length, int scale, boolean nullable, boolean primaryKey) {
}
